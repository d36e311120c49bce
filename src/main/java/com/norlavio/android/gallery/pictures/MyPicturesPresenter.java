package com.norlavio.android.gallery.pictures;

import com.norlavio.android.models.S3ProfilePic;

import java.util.List;

/**
 * Receives the outcome of MyPicturesWorker's photo loading.
 */
public interface MyPicturesPresenter {

    void showError();

    /**
     * Hands over the loaded photos, each with its decoded thumbnail when decoding succeeded.
     */
    void appendToList(List<S3ProfilePic> s3ProfilePics);
}
