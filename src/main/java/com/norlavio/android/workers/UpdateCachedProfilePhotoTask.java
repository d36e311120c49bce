/*
 * Finds an object whose key contains "thumbnail" under a folder prefix in an S3 bucket and
 * downloads it. It then replaces the user's entry in the shared BitmapCache with the decoded
 * thumbnail. The parameters are username, bucket name and folder, in that order. The key and bytes
 * come back as an S3ProfilePic. onPostExecute hands them to the listener as a list of zero or one
 * item, or reports an error when any exception was caught.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class UpdateCachedProfilePhotoTask  extends AsyncTask<String, Void, S3ProfilePic> {
    /**
     * Starts false in both constructors and is set at the end of doInBackground.
     */
    private boolean error;
    private Context context;
    private AsyncTaskListener asyncTaskListener;

    public UpdateCachedProfilePhotoTask(Context context){
        this.error = false;
        this.context = context;
    }
    /**
     * The single-argument constructor leaves the listener null; the cache is still updated, but
     * nothing is reported.
     */
    public UpdateCachedProfilePhotoTask(Context context, AsyncTaskListener asyncTaskListener){
        this.error = false;
        this.context = context;
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected S3ProfilePic doInBackground(String... params) {
        S3ProfilePic s3ProfilePic = null;
        try {
            AmazonS3Client mClient = AuthenticationUtils.getS3Client(this.context);
            new TransferManager(AuthenticationUtils.getS3Client(this.context));

            String username = params[0];
            String bucketName = params[1];
            String folder = params[2];

            // The object listing for the bucket and prefix is scanned in the order S3 returns it.
            List<S3ObjectSummary> objectSummaryList = mClient.listObjects(bucketName, folder).getObjectSummaries();
            List<String> imagesList = new ArrayList<>();
            for(S3ObjectSummary obj : objectSummaryList) {
                // This is a substring match anywhere in the key, for example
                // "folder/thumbnail_1.jpg". The break keeps at most one key, so the loop below
                // runs at most once.
                if(obj.getKey().contains("thumbnail")){
                    imagesList.add(obj.getKey());
                    break;
                }
            }

            for(String key : imagesList) {
                s3ProfilePic = new S3ProfilePic();
                InputStream content = mClient.getObject(bucketName, key).getObjectContent();
                byte[] byteImage;
                try {
                    byteImage = IOUtils.toByteArray(content);
                } finally {
                    // Closing in finally releases the object stream even when reading it fails.
                    content.close();
                }
                s3ProfilePic.setKey(key);
                s3ProfilePic.setImageByte(byteImage);

            }
            // With no matching key s3ProfilePic stays null and the cache is left as it was.
            if(s3ProfilePic != null && s3ProfilePic.getKey().contains("thumbnail")) {
                BitmapCache bitmapCache = BitmapCache.getInstance();
                try {
                    // The old entry is removed before decoding, so a failed or null decode leaves
                    // no stale bitmap for this user.
                    bitmapCache.removeBitmapFromCache(username);
                    Bitmap bitmap = BitmapLoader.getProfileThumbnail(s3ProfilePic.getImageByte());
                    if (bitmap != null) {
                        bitmapCache.addBitmapToCache(username, bitmap);
                    }
                } catch (IOException ex) {
                }
            }

            error = false;

        } catch(Exception e) {
            error = true;
        }

        return s3ProfilePic;
    }

    @Override
    protected void onPostExecute(S3ProfilePic s3ProfilePic) {
        if(this.asyncTaskListener != null){
            if(error){
                this.asyncTaskListener.onTaskError();
            } else{
                // Success without a thumbnail still calls onTaskSuccess, with an empty list.
                List<S3ProfilePic> photoList = new ArrayList<S3ProfilePic>();
                if(s3ProfilePic != null) {
                    photoList.add(s3ProfilePic);
                    this.asyncTaskListener.onTaskSuccess(photoList);
                } else {
                    this.asyncTaskListener.onTaskSuccess(photoList);
                }
            }
        }
    }
}
