/*
 * Replaces the locally stored user profile with the one passed in, on a background thread. It
 * deletes the existing user records first, then inserts params[0], and then tells an optional
 * listener the outcome on the UI thread. The outcome is kept in a field, because this task's
 * result type is Void.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistUserProfileAsync extends AsyncTask<UserProfile, Void, Void> {

    // Member Variables
    private Context context;
    /**
     * Written on the background thread and read in onPostExecute, which runs only after
     * doInBackground has returned.
     */
    private boolean error = false;
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistUserProfileAsync(Context context) {
        this.context = context;
    }

    public PersistUserProfileAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Void doInBackground(UserProfile... params) {
        try {
            // Retrieve Database
            DatabaseHelper databaseHelper = new DatabaseHelper(context);

            // The inner finally closes the database even when delete or insert throws. The outer
            // catch then turns that exception into an error.
            try {
                // Delete existing records if any
                databaseHelper.deleteUsers();

                // Insert Profile
                databaseHelper.createUserProfile(params[0]);
            } finally {
                // Close database
                databaseHelper.closeDB();
            }
            // Reached only if deleteUsers, createUserProfile and closeDB all returned normally.
            error = false;
        } catch (Exception e) {
            error = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        if (databaseTransactionListener != null) {
            if (error) {
                databaseTransactionListener.onTransactionError();
            } else {
                // On success the listener receives the Boolean false as its payload, not the
                // profile.
                databaseTransactionListener.onTransactionSuccess(error);
            }
        }
    }
}
