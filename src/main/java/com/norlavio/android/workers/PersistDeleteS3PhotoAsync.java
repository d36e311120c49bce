/*
 * Deletes one stored profile picture, identified by its key string, in the background and reports
 * the result to a required listener. doInBackground closes the helper in either case and returns
 * true when deleteS3ProfilePic threw. onPostExecute maps that flag onto the listener's success or
 * error callback.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistDeleteS3PhotoAsync extends AsyncTask<String, Void, Boolean> {

    private Context context;
    /**
     * Set by the only constructor and used in onPostExecute without a null check, so callers must
     * pass a non-null listener.
     */
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistDeleteS3PhotoAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;

    }

    @Override
    protected Boolean doInBackground(String... params) {

        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // The first argument is the picture key; any further arguments are ignored.
        String key = params[0];

        try {
            databaseHelper.deleteS3ProfilePic(key);
        } catch (Exception e) {
            error = true;
        }

        if (databaseHelper != null) {
            databaseHelper.closeDB();
        } else { //If databaseHelper is null
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        if (!error) {
            // On this branch error is false, so the success callback receives false.
            databaseTransactionListener.onTransactionSuccess(error);
        } else { //If transaction fail
            databaseTransactionListener.onTransactionError();
        }
    }
}
