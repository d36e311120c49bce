package com.norlavio.android.gallery.pictures;

import android.content.Context;

import com.norlavio.android.models.S3ProfilePic;

/**
 * Loads, uploads and stores the current user's photos; results go to the MyPicturesPresenter the
 * worker was built with.
 */
public interface MyPicturesWorker {

    void downloadS3Photos(Context context);

    void persistPhotoToDB(Context context, S3ProfilePic s3ProfilePic);

    void uploadPhotoToS3(Context context, S3ProfilePic s3ProfilePic);
}
