/*
 * Deletes one object from S3 on a background thread and reports the outcome to an optional
 * listener. doInBackground builds a client from the stored context and deletes the object named by
 * params[0] (bucket) and params[1] (key). onPostExecute maps the returned flag to onTaskError or
 * onTaskSuccess.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.utils.AsyncTaskListener;

public class DeletePhotoFromS3Async extends AsyncTask<String, Void, Boolean>{

    private Context context;
    private AsyncTaskListener asyncTaskListener;

    /**
     * With this constructor the delete still runs, but no one is told the result.
     */
    public DeletePhotoFromS3Async(Context context){

        this.context = context;
    }

    public DeletePhotoFromS3Async(Context context, AsyncTaskListener asyncTaskListener){

        this.context = context;
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        boolean error;

        try {
            AmazonS3Client mClient = AuthenticationUtils.getS3Client(context);

            String bucketName = params[0];
            String key = params[1];
            mClient.deleteObject(bucketName, key);
            error = false;
        }
        catch (Exception ex){
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {

        if (this.asyncTaskListener != null) {
            if (error)
                this.asyncTaskListener.onTaskError();
            else
                this.asyncTaskListener.onTaskSuccess();
        }
    }
}
