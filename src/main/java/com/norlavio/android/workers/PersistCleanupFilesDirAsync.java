/*
 * Empties a directory in the background and reports the outcome to a listener. Commons IO
 * cleanDirectory deletes everything inside the directory but keeps the directory itself.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.utils.AsyncTaskListener;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * AsyncTask to initiate async work for cleaning up a files directory
 */
public class PersistCleanupFilesDirAsync extends AsyncTask<File, Void, Boolean> {

    private Context context;
    private AsyncTaskListener asyncTaskListener;

    public PersistCleanupFilesDirAsync(Context c, AsyncTaskListener asyncTaskListener) {
        context = c;
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected Boolean doInBackground(File... params) {
        File dir = params[0];
        // True here means failure. It is cleared only after cleanDirectory returns, so any
        // IOException leaves it set.
        boolean status = true;
        try {
            FileUtils.cleanDirectory(dir);
            status = false;
        } catch (IOException e) {
            // Do nothing
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        // A true status goes to onTaskError; the listener must be non-null.
        if (status) {
            asyncTaskListener.onTaskError();
        } else {
            asyncTaskListener.onTaskSuccess();
        }
    }
}
