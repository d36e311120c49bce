/*
 * Downloads a user's profile thumbnail from S3 on a background thread, decodes it, and puts it
 * into the shared BitmapCache on the UI thread. doInBackground takes username, bucket and prefix,
 * and lists the objects under that prefix. It downloads the first object whose key contains
 * "thumbnail" and turns its bytes into a Bitmap. The username is kept in a field as the cache key
 * for onPostExecute. Any failure in listing, download or decoding yields a null bitmap, which the
 * listener receives as onTaskError.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RefreshS3ProfilePicTask extends AsyncTask < String, Void, Bitmap > {
    // Member Variables
    private Context context;
    private AsyncTaskListener asyncTaskListener;
    private String username;

    public RefreshS3ProfilePicTask(Context context, AsyncTaskListener asyncTaskListener) {
        this.context = context;
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected Bitmap doInBackground(String...params) {
        Bitmap bitmap = null;
        byte[] byteArray = null;
        try {
            // Retrieve parameters
            username = params[0];
            String bucketName = params[1];
            String prefix = params[2];

            // Load resources from S3
            AmazonS3Client mClient = AuthenticationUtils.getS3Client(context);
            List < S3ObjectSummary > objectSummaryList;
            // Only the single listing response is read; truncated listings are not followed to
            // further pages.
            objectSummaryList = mClient.listObjects(bucketName, prefix).getObjectSummaries();
            List < String > keys = new ArrayList<String>();
            for (S3ObjectSummary objectSummary: objectSummaryList) {
                if(objectSummary.getKey().contains("thumbnail")) {
                    keys.add(objectSummary.getKey());
                }
            }

            // The loop breaks after the first download, so with several thumbnails under the
            // prefix the first listed one is used.
            for (String key: keys) {
                // Retrieve only the thumbnail resources
                if(key.contains("thumbnail")) {
                    // Retrieve object from the given bucket
                    S3Object s3Object = mClient.getObject(bucketName, key);

                    // Fetch resource's byte array
                    InputStream content = s3Object.getObjectContent();
                    try {
                        byteArray = IOUtils.toByteArray(content);
                    } finally {
                        // Closed in finally so the object stream is released even when reading
                        // throws.
                        IOUtils.closeQuietly(content);
                    }
                    break;
                }
            }

            // Convert byte array to a bitmap
            if (byteArray != null) {
                // Stays null when no key matched, which onPostExecute reports as an error.
                bitmap = BitmapLoader.getProfileThumbnail(context, byteArray);
            }

        } catch (Exception e) {
            // Do nothing
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // Add to cache
                BitmapCache bitmapCache = BitmapCache.getInstance();
                // Any existing entry for this username is removed first, so the new bitmap
                // replaces it.
                if (bitmapCache.isBitmapCached(username)) {
                    bitmapCache.removeBitmapFromCache(username);
                }

                bitmapCache.addBitmapToCache(username, bitmap);
                // asyncTaskListener is called without a null check, so the constructor must be
                // given one.
                asyncTaskListener.onTaskSuccess();
            } catch (IOException e) {
                asyncTaskListener.onTaskError();
            }
        } else {
            asyncTaskListener.onTaskError();
        }
    }
}
