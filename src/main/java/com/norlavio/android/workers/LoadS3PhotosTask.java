/*
 * Reads the S3 profile picture records stored for one owner from the local database in the
 * background and reports them on the UI thread. doInBackground keeps the list in a field and
 * returns an error flag. onPostExecute hands the list to the listener on success or signals an
 * error otherwise.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.utils.DatabaseHelper;

import java.util.List;

/**
 * AsyncTask to retrieve the stored S3 profile photos of an owner
 */
public class LoadS3PhotosTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private List<S3ProfilePic> s3PhotosList;
    private DatabaseTransactionListener databaseTransactionListener;

    public LoadS3PhotosTask(Context c, DatabaseTransactionListener databaseTransactionListener) {
        context = c;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean error = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // The owner name is the first execute argument.
        String owner = params[0];
        try {
            // Any exception from the query sets the error flag and leaves s3PhotosList null.
            s3PhotosList = databaseHelper.listS3ProfilePics(owner);
        } catch (Exception e) {
            error = true;
        }
        if (databaseHelper != null) {
            // The database is closed whether or not the query failed.
            databaseHelper.closeDB();
        } else {
            error = true;
        }
        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        if (!error) {
            // The listener is called without a null check, so the constructor must be given one.
            databaseTransactionListener.onTransactionSuccess(s3PhotosList);
        } else {
            databaseTransactionListener.onTransactionError();
        }
    }
}
