/*
 * Contract between the profile screen and its background photo work: two calls start downloads,
 * and the rest hand finished bitmaps, a whole list, or the end or failure of a download back
 * toward the view.
 */
package com.norlavio.android.people.details;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public interface DisplayProfilePresenter {

    void downloadS3Photos(Context context, String username, String bucketName, String photoPrefix);

    void checkForUpdatedProfilePhoto(Context context, String username, String bucketName, String photoPrefix);

    void updateProfilePicList(List<Bitmap> profilePicList);

    void addCurrentProfileImageToProfilePicList(Bitmap image);

    void addImageToProfilePicList(Bitmap image);

    void onS3DownloadFailed();

    void onS3DownloadFinished();
}
