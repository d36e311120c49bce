/*
 * Background work behind the presenter: fetching a user's stored photos and checking for a newer
 * profile photo.
 */
package com.norlavio.android.people.details;

import android.content.Context;

public interface DisplayProfileWorker {

    void downloadS3Photos(Context context, String username, String bucketName, String photoPrefix);

    void checkForUpdatedProfilePhoto(Context context, String username, String bucketName, String photoPrefix);
}
