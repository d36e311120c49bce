/*
 * Relays between a DisplayProfileView and a DisplayProfileWorkerImpl that it builds itself,
 * passing itself in so the worker's results come back here. It shows the loading indicator before
 * a photo download starts. It hides it when a whole list arrives or a download fails or finishes.
 * Single-image additions leave the indicator as it is.
 */
package com.norlavio.android.people.details;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class DisplayProfilePresenterImpl implements DisplayProfilePresenter{

    DisplayProfileView displayProfileView;
    DisplayProfileWorker displayProfileWorker;

    public DisplayProfilePresenterImpl(DisplayProfileView displayProfileView) {
        this.displayProfileView = displayProfileView;
        displayProfileWorker = new DisplayProfileWorkerImpl(this);
    }

    @Override
    public void downloadS3Photos(Context context, String username, String bucketName, String photoPrefixFormat) {
        // Shown before the worker starts because, after five failed submits, the worker reports
        // failure synchronously within this same call, and that report must find the indicator
        // already on to hide it.
        displayProfileView.showLoading();
        displayProfileWorker.downloadS3Photos(context, username, bucketName, photoPrefixFormat);
    }

    @Override
    public void checkForUpdatedProfilePhoto(Context context, String username, String bucketName, String prefixFormat) {
        // Unlike downloadS3Photos, this shows no loading indicator first.
        displayProfileWorker.checkForUpdatedProfilePhoto(context, username, bucketName, prefixFormat);
    }

    @Override
    public void updateProfilePicList(List<Bitmap> profilePicList) {
        displayProfileView.hideLoading();
        displayProfileView.updateProfilePicList(profilePicList);
    }

    @Override
    public void addCurrentProfileImageToProfilePicList(Bitmap image) {
        displayProfileView.addCurrentProfilePicToList(image);
    }

    @Override
    public void addImageToProfilePicList(Bitmap image) {
        displayProfileView.addImageToProfilePicList(image);
    }

    @Override
    public void onS3DownloadFailed() {
        displayProfileView.hideLoading();
    }

    @Override
    public void onS3DownloadFinished() {
        displayProfileView.hideLoading();
    }
}
