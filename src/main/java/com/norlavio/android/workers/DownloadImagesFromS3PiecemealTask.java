/*
 * Streams a user's full-size photos from S3 one at a time, handing each decoded bitmap to a
 * listener as soon as it is ready. params are bucket, prefix and username, in that order.
 * doInBackground lists the keys under the prefix, drops folder entries and thumbnails, and sorts
 * the rest so the current profile picture comes first. It then downloads and decodes each key; the
 * current profile picture also replaces the user's entry in the shared BitmapCache. onPostExecute
 * makes one final completion or error call after every key has been tried.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.BitmapLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DownloadImagesFromS3PiecemealTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = DownloadImagesFromS3Task.class.getSimpleName();
    private Context context;
    /**
     * Required: it is called without a null check, both from the worker thread for each image and
     * from the UI thread for the final result.
     */
    private DownloadListener downloadListener;

    public DownloadImagesFromS3PiecemealTask(Context context, DownloadListener downloadListener){

        this.context = context;
        this.downloadListener = downloadListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        boolean error;

        try{

            error = false;

            AmazonS3Client amazonS3Client = AuthenticationUtils.getS3Client(this.context);
            String bucketName = params[0];
            String prefix = params[1];
            String username = params[2];
            Bitmap bitmap;

            List<String> keys = getKeys(amazonS3Client, bucketName, prefix);

            for (String key : keys) {

                S3Object s3Object = amazonS3Client.getObject(bucketName, key);
                byte[] byteArray;
                try {
                    byteArray = IOUtils.toByteArray(s3Object.getObjectContent());
                } finally {
                    IOUtils.closeQuietly(s3Object.getObjectContent());
                }

                try {

                    // A failure while decoding or delivering one image marks the task as failed
                    // but does not stop the remaining keys.
                    bitmap = BitmapLoader.getProfileThumbnail(this.context, byteArray);

                    if (bitmap != null) {

                        if (key.contains("currentProfile")) {

                            this.downloadListener.onCurrentProfilePicLoaded(bitmap);
                            BitmapCache bitmapCache = BitmapCache.getInstance();
                            // Removing before adding makes the fresh bitmap replace any bitmap
                            // already cached for this username.
                            bitmapCache.removeBitmapFromCache(username);
                            bitmapCache.addBitmapToCache(username, bitmap);
                        }
                        else{

                            this.downloadListener.onImageDownloaded(bitmap);
                        }
                    }
                }
                catch (Exception ex) {

                    System.gc();
                    error = true;
                }

            }
        }
        catch (Exception ex){

            // A listing or download failure ends the whole loop at once and is reported as an
            // error.
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {

        if (error) {

            this.downloadListener.onErrorEncountered();
        }
        else{

            this.downloadListener.onDownloadComplete();
        }
    }

    private List<String> getKeys(AmazonS3Client amazonS3Client, String bucketName, String prefix) {

        List<String> keys = new ArrayList<>();

        List<S3ObjectSummary> objectSummaryList = amazonS3Client.listObjects(bucketName, prefix).getObjectSummaries();

        for (S3ObjectSummary objectSummary : objectSummaryList) {

            // Keys ending in "/" are folder placeholders. Thumbnail copies are skipped, so only
            // full images are decoded.
            if (!objectSummary.getKey().endsWith("/")
                &&  !objectSummary.getKey().contains("thumbnail") ) {

                keys.add(objectSummary.getKey());
            }
        }

        if (!keys.isEmpty()) {
            Collections.sort(keys, new S3ProfilePicKeyComparator());
        }

        return keys;
    }

    /**
     * Puts keys containing "currentProfile" before all others and orders everything else in
     * reverse string order. For example, "u/1", "u/currentProfile", "u/2" sorts to
     * "u/currentProfile", "u/2", "u/1". Two keys that both contain "currentProfile" are also
     * compared in reverse order.
     */
    private class S3ProfilePicKeyComparator implements Comparator<String> {

        @Override
        public int compare(String first, String second) {

            if (first.contains("currentProfile") && !second.contains("currentProfile")) {

                return -1;
            }
            else if (second.contains("currentProfile") && !first.contains("currentProfile")) {

                return 1;
            }
            else {

                return second.compareTo(first);
            }

        }
    }

    /**
     * onCurrentProfilePicLoaded and onImageDownloaded are called from doInBackground, so they run
     * on the background thread, and implementations that touch views need to switch to the UI
     * thread. onDownloadComplete and onErrorEncountered run on the UI thread.
     */
    public interface DownloadListener {

        void onCurrentProfilePicLoaded(Bitmap bitmap);
        void onImageDownloaded(Bitmap bitmap);
        void onDownloadComplete();
        void onErrorEncountered();
    }

}
