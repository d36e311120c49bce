/*
 * Saves one profile picture's key and image bytes under a fixed owner in the background. The owner
 * comes from the constructor, and the key and bytes come from the first S3ProfilePic argument.
 * insertS3ProfilePic writes them, the helper is closed afterwards, and a thrown exception makes
 * the returned error flag true. onPostExecute reports that flag to the listener when the
 * three-argument constructor supplied one.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistS3PhotoAsync extends AsyncTask<S3ProfilePic, Void, Boolean> {

    private Context context;
    /**
     * The owner name every picture saved by this instance is stored under.
     */
    private String owner;
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistS3PhotoAsync(Context context, String owner) {
        this.context = context;
        this.owner = owner;
    }

    public PersistS3PhotoAsync(Context context, String owner, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.owner = owner;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(S3ProfilePic... params) {
        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Read before the try, so a missing argument throws out of doInBackground instead of
        // setting the flag.
        S3ProfilePic s3ProfilePic = params[0];
        try {
            databaseHelper.insertS3ProfilePic(owner, s3ProfilePic.getKey(), s3ProfilePic.getImageByte());
        } catch(Exception ex) {
            error = true;
        }

        // Closing follows the catch, so it happens whether or not the insert threw.
        if (databaseHelper != null) {
            databaseHelper.closeDB();
        } else { //If databaseHelper is null
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        if (databaseTransactionListener != null) {
            if (!error) {
                // Reached only when error is false, so the success callback receives false.
                databaseTransactionListener.onTransactionSuccess(error);
            } else {
                databaseTransactionListener.onTransactionError();
            }
        }
    }
}
