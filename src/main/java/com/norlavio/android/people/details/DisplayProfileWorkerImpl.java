/*
 * Starts tasks on AsyncTask's shared thread pool to fetch a user's photos or refresh their profile
 * photo, and turns each task callback into a presenter call. The context and username passed to
 * either start method are kept in fields because later callbacks need them: onTaskSuccess decodes
 * thumbnails with the context and re-caches the current profile photo under the username. A later
 * start overwrites both fields, so the latest start decides what pending callbacks use. Per-image
 * callbacks forward each bitmap at once, while onTaskSuccess builds a whole list and hands it over
 * in one call.
 */
package com.norlavio.android.people.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norlavio.android.Constants;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.workers.DownloadImagesFromS3PiecemealTask;
import com.norlavio.android.workers.UpdateCachedProfilePhotoTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class DisplayProfileWorkerImpl implements DisplayProfileWorker, AsyncTaskListener, DownloadImagesFromS3PiecemealTask.DownloadListener {

    private DisplayProfilePresenter displayProfilePresenter;
    private Context context;
    private String username;

    /**
     * Leaves context and username null until a start method stores them.
     */
    public DisplayProfileWorkerImpl(DisplayProfilePresenter displayProfilePresenter) {
        this.displayProfilePresenter = displayProfilePresenter;
    }

    public DisplayProfileWorkerImpl(DisplayProfilePresenter displayProfilePresenter, Context context, String username) {
        this.displayProfilePresenter = displayProfilePresenter;
        this.context = context;
        this.username = username;
    }

    @Override
    public void downloadS3Photos(Context context, String username, String bucketName, String photoPrefix) {
        this.context = context;
        this.username = username;

        // Up to five submit attempts, sleeping 150 ms after each failure, so the calling thread
        // can block for 750 ms; after five failures nothing runs and the failure is reported.
        for (int i = 0; i < 5; i++) {
            // A new task is built on each try because an AsyncTask instance may be executed only
            // once.
            DownloadImagesFromS3PiecemealTask task = new DownloadImagesFromS3PiecemealTask(context, this);
            try {
                // Arguments go as bucket, prefix, username; the update task below takes username
                // first.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucketName, photoPrefix, username);
                // Returning skips the failure report after the loop.
                return;
            } catch (RejectedExecutionException e) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException i1) {
                }
            } catch (Exception ex) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException i2) {
                }
            }
        }
        // Reached only after five failed submits; through the presenter this hides the loading
        // indicator.
        onTaskError();
    }

    @Override
    public void checkForUpdatedProfilePhoto(Context context, String username, String bucketName, String photoPrefix) {
        this.context = context;
        this.username = username;

        // Same retry loop as downloadS3Photos, but it exits with break and nothing is reported
        // after five failed submits.
        for (int i = 0; i < 5; i++) {
            UpdateCachedProfilePhotoTask task = new UpdateCachedProfilePhotoTask(context, this);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, bucketName, photoPrefix);
                break;
            } catch (RejectedExecutionException e) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException i1) {
                }
            } catch (Exception ex) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException i2) {
                }
            }
        }
    }

    /**
     * Ignored; only the overload carrying a result reaches the presenter.
     */
    @Override
    public void onTaskSuccess() {

    }

    @Override
    public void onTaskSuccess(Object success) {
        List<Bitmap> profilePicList = new ArrayList<>();
        // success must be a List whose elements are S3ProfilePic; a null list throws at the loop.
        List<S3ProfilePic> s3PhotosList = (List<S3ProfilePic>) success;
        for (S3ProfilePic s3Photo : s3PhotosList) {
            // A key containing currentProfile marks the main photo: its cache entry under the
            // username is dropped and refilled with a new thumbnail, so the nearby grid, which
            // reads the cache by username, picks it up. If decoding yields null, the entry stays
            // removed.
            if (s3Photo.getKey().contains("currentProfile")) {
                BitmapCache bitmapCache = BitmapCache.getInstance();
                try {
                    bitmapCache.removeBitmapFromCache(username);
                    Bitmap profilePhoto = BitmapLoader.getProfileThumbnail(s3Photo.getImageByte());
                    if (profilePhoto != null) {
                        bitmapCache.addBitmapToCache(username, profilePhoto);
                    }
                } catch (IOException e) {
                }
            }
            try {
                // Every photo, the current one included, is decoded again with the context for the
                // list; null results are skipped.
                Bitmap profileImage = BitmapLoader.getProfileThumbnail(context, s3Photo.getImageByte());
                if (profileImage != null) {
                    profilePicList.add(profileImage);
                }
            }catch(Exception exception){
                System.gc();
            }

        }
        // Called even for an empty list, which still hides the loading indicator.
        displayProfilePresenter.updateProfilePicList(profilePicList);
    }

    @Override
    public void onTaskError() {
        displayProfilePresenter.onS3DownloadFailed();
    }

    @Override
    public void onCurrentProfilePicLoaded(Bitmap image) {
        displayProfilePresenter.addCurrentProfileImageToProfilePicList(image);
    }

    @Override
    public void onImageDownloaded(Bitmap bitmap) {
        displayProfilePresenter.addImageToProfilePicList(bitmap);
    }

    @Override
    public void onDownloadComplete() {
        displayProfilePresenter.onS3DownloadFinished();
    }

    @Override
    public void onErrorEncountered() {

    }
}
