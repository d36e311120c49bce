/*
 * Deletes every conversation owned by one user from the local database in the background and
 * reports the outcome to a listener. doInBackground returns an error flag, and onPostExecute maps
 * it to onTransactionError or onTransactionSuccess.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;

/**
 * AsyncTask to initiate async work for deleting the conversations of a user
 */
public class PersistDeleteConversationsAsync extends AsyncTask<UserProfile, Void, Boolean> {

    private Context context;
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistDeleteConversationsAsync(Context c,
                                           DatabaseTransactionListener databaseTransactionListener) {
        context = c;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(UserProfile... params) {
        // Only the first execute argument is used. A null profile makes getUserName throw inside
        // the try, which is then reported as an error.
        UserProfile profile = params[0];
        // Starts as true and is cleared only once deleting and closing have both finished.
        boolean error = true;
        try {
            // Creating the helper sits inside the outer try, so a failure there is reported as an
            // error too.
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            try {
                databaseHelper.deleteConversationsByOwner(profile.getUserName());
            } finally {
                // closeDB is reached whether or not the delete returns normally.
                databaseHelper.closeDB();
            }
            // Reached only when both the delete and closeDB return normally; an exception from
            // closeDB also counts as failure.
            error = false;
        } catch (Exception e) {
            // Do nothing
        }
        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        // The listener is called without a null check, so the constructor must be given one.
        if (error) {
            databaseTransactionListener.onTransactionError();
        } else {
            databaseTransactionListener.onTransactionSuccess(error);
        }
    }
}
