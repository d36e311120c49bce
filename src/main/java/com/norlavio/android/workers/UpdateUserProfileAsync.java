/*
 * Saves a user profile to the local database and then posts it as JSON to the profile update path
 * through HttpHelper. The outcome goes to an optional DatabaseTransactionListener. doInBackground
 * returns true on failure and false on success, and onPostExecute turns that into the listener
 * call.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.HttpHelper;
import com.google.gson.Gson;

public class UpdateUserProfileAsync extends AsyncTask<UserProfile, Void, Boolean> {
    private Context context;
    private DatabaseTransactionListener databaseTransactionListener;

    public UpdateUserProfileAsync(Context context) {
        this.context = context;
    }

    public UpdateUserProfileAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(UserProfile... params) {
        /* Prepare data for task */
        Gson gson = new Gson();
        UserProfile userProfile = params[0];
        // The profile is serialized with Gson before any database work, from the object exactly as
        // it was passed in.
        String out = gson.toJson(userProfile);
        /* Start task */
        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);
        boolean error = true;
        try {
            // The database is written first. If it throws, no HTTP request is made. If the request
            // throws afterward, the local change stays and an error is still reported.
            databaseHelper.updateUserProfile(userProfile);
            HttpHelper.makeRequest(HttpHelper.getUserProfileUpdatePath(), out);
            error = false;
        } catch (Exception e) {
            error = true;
        }
        if (databaseHelper != null) {
            // Closed after both steps, whatever their outcome.
            databaseHelper.closeDB();
        } else {
            error = true;
        }
        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        // The single-argument constructor leaves this null, so nothing is reported.
        if (databaseTransactionListener != null) {
            if (error) {
                this.databaseTransactionListener.onTransactionError();
            } else {
                // The flag passed here is always false.
                this.databaseTransactionListener.onTransactionSuccess(error);
            }
        }
    }
}
