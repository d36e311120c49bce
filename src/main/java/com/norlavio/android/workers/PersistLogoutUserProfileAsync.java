/*
 * Logs a user out locally and removes that user's stored profile pictures in the background. Both
 * calls use the first UserProfile's user name and run in order; if the logout throws, the picture
 * delete is skipped and the error flag is set. The helper is closed afterwards, and onPostExecute
 * reports the flag to the optional listener.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistLogoutUserProfileAsync extends AsyncTask<UserProfile, Void, Boolean> {

    private Context context;
    /**
     * Null when built with the one-argument constructor; the task then works without any report.
     */
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistLogoutUserProfileAsync(Context context) {
        this.context = context;
    }

    public PersistLogoutUserProfileAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(UserProfile... params) {
        boolean error = false;
        // Read before the try, so an empty argument list throws out of doInBackground rather than
        // setting the flag.
        UserProfile userProfile = params[0];
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try {
            databaseHelper.logoutUserProfile(userProfile.getUserName());
            databaseHelper.deleteAllS3ProfilePic(userProfile.getUserName());
        } catch (Exception e) {
            error = true;
        }

        if (databaseHelper != null) {
            databaseHelper.closeDB();
        } else {
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {

        if (databaseTransactionListener != null) {
            if (error) {
                databaseTransactionListener.onTransactionError();
            } else {
                // Reached only with error false, so the success callback receives false.
                databaseTransactionListener.onTransactionSuccess(error);
            }
        }
    }
}
