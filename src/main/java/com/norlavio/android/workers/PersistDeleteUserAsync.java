/*
 * Blocks a user on the server and then clears that user's local data. The UserProfile is
 * serialized with Gson and sent to the block-user path. Only if that request returns without
 * throwing are the profile logged out and deleted, and the user's conversations and stored profile
 * pictures removed, in that order. Any exception stops the remaining steps and sets the error
 * flag, which reaches the required listener on the main thread.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.HttpHelper;
import com.google.gson.Gson;

public class PersistDeleteUserAsync extends AsyncTask<UserProfile, Void, Boolean> {

    private Context context;
    /**
     * Used in onPostExecute without a null check, so the constructor must receive a non-null
     * listener.
     */
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistDeleteUserAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    protected Boolean doInBackground(UserProfile... params) {
        boolean error = false;
        // Raises the priority of the worker thread running this task for the network call and the
        // deletes.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        Gson gson = new Gson();
        UserProfile request = params[0];
        String data = gson.toJson(request);

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            // Runs first, so a network failure leaves all local data for the user untouched.
            HttpHelper.makeRequest(HttpHelper.getBlockUserPath(), data);
            databaseHelper.logoutUserProfile(request.getUserName());
            databaseHelper.deleteUserProfile(request.getUserName());
            // Conversations and pictures are removed by the same user name used for the profile
            // rows above.
            databaseHelper.deleteConversationsByOwner(request.getUserName());
            databaseHelper.deleteAllS3ProfilePic(request.getUserName());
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
        if (error) {
            databaseTransactionListener.onTransactionError();
        } else {
            // Reached only with error false, so the success callback receives false.
            databaseTransactionListener.onTransactionSuccess(error);
        }
    }
}
