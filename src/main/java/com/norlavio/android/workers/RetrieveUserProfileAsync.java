/*
 * Loads the logged-in user's profile from the local database on a background thread and passes it
 * to a listener on the UI thread. The string parameters are accepted but never read. The profile
 * stays in a field from doInBackground until onPostExecute, and the returned Boolean is true on
 * failure.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;

public class RetrieveUserProfileAsync extends AsyncTask<String, Void, Boolean> {

    // Member Variables
    private Context context;
    DatabaseTransactionListener databaseTransactionListener;
    private UserProfile userProfile;

    public RetrieveUserProfileAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Retrieve Database
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        boolean error = true;

        try {
            userProfile = databaseHelper.getLoggedInUserProfile();
            // Cleared once the query returns, so a null profile still counts as success and
            // reaches the listener as null.
            error = false;
        } catch (Exception e) {
            // Do nothing
        }

        if (databaseHelper != null) {
            // Close Database
            databaseHelper.closeDB();
        } else {
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {

        // The listener is used without a null check, so the constructor's listener must not be
        // null.
        if (error) {
            databaseTransactionListener.onTransactionError();
        } else {
            databaseTransactionListener.onTransactionSuccess(userProfile);
        }
    }
}
