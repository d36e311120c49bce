/*
 * Deletes one stored notification by its id on a background thread and reports the result. The
 * worker builds a DatabaseHelper, removes the row for the first Notification's id, closes the
 * helper, and returns true if the delete threw. onPostExecute passes that flag to the listener
 * when one was supplied.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.Notification;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistDeleteNotificationAsync extends AsyncTask<Notification, Void, Boolean> {

    private DatabaseTransactionListener databaseTransactionListener;
    private Context context;

    public PersistDeleteNotificationAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    /**
     * With this constructor the listener stays null, so onPostExecute reports nothing.
     */
    public PersistDeleteNotificationAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Notification... params) {
        boolean error = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Only the first notification is deleted. It is read before the try, so its absence is not
        // turned into an error flag.
        Notification notification = params[0];
        try {
            databaseHelper.deleteNotification(notification.getId());
        } catch (Exception e) {
            error = true;
        }

        // Closing runs after the catch, so the helper is closed whether or not the delete
        // succeeded.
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
            if (error) {
                databaseTransactionListener.onTransactionError();
            } else {
                // Reached only when error is false, so the success callback receives false.
                databaseTransactionListener.onTransactionSuccess(error);
            }
        }
    }
}
