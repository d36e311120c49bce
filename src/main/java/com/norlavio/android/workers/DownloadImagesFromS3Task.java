/*
 * Downloads every full-size image under an S3 prefix into memory and hands them to a listener as
 * one sorted list. doInBackground collects the keys that are neither folder placeholders nor
 * thumbnails. It reads each object fully into an S3ProfilePic carrying its key, then sorts the
 * list with S3ProfilePicComparator. doInBackground returns null; the data travels to onPostExecute
 * through the photoList and error fields.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.data.S3ProfilePicComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DownloadImagesFromS3Task extends AsyncTask<String, Void, List<S3ObjectSummary>> {

    private static final String TAG = DownloadImagesFromS3Task.class.getSimpleName();

    private Context context;
    private AsyncTaskListener asyncTaskListener;
    private boolean error = false;
    /**
     * Filled on the worker thread and read in onPostExecute. If a download fails midway, earlier
     * images stay in the list, but the listener then only receives onTaskError.
     */
    private List<S3ProfilePic> photoList;

    /**
     * Without a listener the images are still downloaded and sorted but never delivered.
     */
    public DownloadImagesFromS3Task(Context context) {
        this.context = context;
        this.photoList = new ArrayList<>();
    }

    public DownloadImagesFromS3Task(Context context, AsyncTaskListener listener) {
        this.context = context;
        this.asyncTaskListener = listener;
        this.photoList = new ArrayList<>();
    }

    @Override
    protected List<S3ObjectSummary> doInBackground(String... params) {
        // params[0] is the bucket and params[1] the prefix. Too few params throw and are reported
        // as an error.
        try {

            AmazonS3Client amazonS3Client = AuthenticationUtils.getS3Client(this.context);
            String bucketName = params[0];
            String prefix = params[1];

            List<String> keys = getKeys(amazonS3Client, bucketName, prefix);

            for (String key : keys) {
                S3Object s3Object = amazonS3Client.getObject(bucketName, key);
                byte[] byteArray;
                try {
                    byteArray = IOUtils.toByteArray(s3Object.getObjectContent());
                } finally {
                    // Closing in finally releases the response stream even when the read fails.
                    IOUtils.closeQuietly(s3Object.getObjectContent());
                }

                S3ProfilePic pic = new S3ProfilePic();
                pic.setKey(key);
                pic.setImageByte(byteArray);

                photoList.add(pic);
            }

            if (!photoList.isEmpty()){

                Collections.sort(photoList, new S3ProfilePicComparator());
            }

            error = false;

        } catch (Exception e) {
            error = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<S3ObjectSummary> s3ObjectSummaries) {
        if (this.asyncTaskListener != null) {
            if (error)
                this.asyncTaskListener.onTaskError();
            else
                this.asyncTaskListener.onTaskSuccess(photoList);
        }
    }

    private List<String> getKeys(AmazonS3Client amazonS3Client, String bucketName, String prefix) {
        List<String> keys = new ArrayList<>();

        List<S3ObjectSummary> objectSummaryList = amazonS3Client.listObjects(bucketName, prefix).getObjectSummaries();

        for (S3ObjectSummary objectSummary : objectSummaryList) {
            // Skips folder placeholders ending in "/" and thumbnail copies.
            if (!objectSummary.getKey().endsWith("/") && !objectSummary.getKey().contains("thumbnail")) {
                keys.add(objectSummary.getKey());
            }
        }
        return keys;
    }

}
