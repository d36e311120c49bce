/*
 * Fetches the signed-in user's thumbnail images from S3 and saves them as the local profile
 * picture. doInBackground reads the user profile and lists the bucket under "<userName>/uploaded".
 * It downloads every key containing "thumbnail", writes each to a timestamped JPEG in app-private
 * storage and points the profile at that file. onPostExecute turns the result into a listener
 * callback, and the listener is null-checked even though the only constructor takes one.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DownloadAvatarAsync extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private AsyncTaskListener asyncTaskListener;
    /**
     * Written on the worker thread and also returned from doInBackground; onPostExecute reads the
     * returned value.
     */
    private boolean error;

    public DownloadAvatarAsync(Context context, AsyncTaskListener asyncTaskListener){

        this.context = context;
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Starts as an error, and only reaching the end of a non-null listing clears it. A null
        // client, a null listing or an S3 exception swallowed below therefore all end as an error.
        error = true;

        UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
        UserProfile userProfile;

        try {
            userProfile = userProfileProvider.getUserProfile();
            String bucketName = StringHelper.getBucketName();
            // For a user named bob the listing prefix is "bob/uploaded". A null profile throws
            // NullPointerException here, which the outer catch reports as an error.
            String prefix = userProfile.getUserName() + "/uploaded";

            AmazonS3Client mClient = AuthenticationUtils.getS3Client(context);

            if (mClient != null) {

                // S3 service and client exceptions are caught and swallowed below, leaving error
                // at true.
                try {
                    ObjectListing objectListing = mClient.listObjects(bucketName, prefix);

                    if (objectListing != null) {
                        List<S3ObjectSummary> objectSummaryList = objectListing.getObjectSummaries();

                        List<String> keys = new ArrayList<>();
                        for (S3ObjectSummary objectSummary : objectSummaryList) {

                            // Only keys containing "thumbnail" are kept. A listing with no such
                            // key still counts as success and leaves the profile unchanged.
                            if (objectSummary.getKey().contains("thumbnail")) {

                                keys.add(objectSummary.getKey());
                            }
                        }

                        for (String key : keys) {

                            S3Object s3Object = mClient.getObject(bucketName, key);
                            byte[] byteArray;
                            try {
                                byteArray = IOUtils.toByteArray(s3Object.getObjectContent());
                            } finally {
                                // Closing in finally releases the response stream even when the
                                // read fails.
                                IOUtils.closeQuietly(s3Object.getObjectContent());
                            }

                            //save the profile picture
                            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                            // The name uses a day-month-year_hour-minute-second timestamp, so it
                            // changes at most once per second.
                            String mImageName = "PI_" + timeStamp + ".jpg";
                            File profilePicFile = new File(this.context.getFilesDir().getPath() + File.separator + mImageName);
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(profilePicFile));
                            try {
                                bufferedOutputStream.write(byteArray);
                                bufferedOutputStream.flush();
                            } finally {
                                bufferedOutputStream.close();
                            }
                            // Keys are handled in listing order and each one overwrites the same
                            // profile path, so the last matching key decides the stored picture.
                            userProfile.setProfilePicPath(profilePicFile.getPath());
                            userProfile.setIsProfilePicUpdated(1);
                        }

                        error = false;
                    }
                } catch (AmazonServiceException ase) {

                } catch (AmazonClientException ace) {

                }
            }

        }catch (NullPointerException npe){
            error = true;
        }catch (IOException e) {
            error = true;
        }catch (RuntimeException re){
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {

        if (this.asyncTaskListener != null) {
            if (error)
                asyncTaskListener.onTaskError();
            else
                asyncTaskListener.onTaskSuccess();
        }
    }
}
