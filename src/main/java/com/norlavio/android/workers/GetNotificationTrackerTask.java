/*
 * Looks up the notification tracker for a given user name on a background thread and returns it
 * through a listener on the UI thread. The error flag starts true and is cleared only after the
 * lookup returns; an exception skips that step and is swallowed. The helper is then closed outside
 * the try, and onPostExecute picks the error or success callback from the flag.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.NotificationTracker;
import com.norlavio.android.utils.DatabaseHelper;

public class GetNotificationTrackerTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private DatabaseTransactionListener databaseTransactionListener;
    private NotificationTracker notificationTracker;

    public GetNotificationTrackerTask(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean error = true;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        try {
            // The user name must be the first execute argument. If none is given, the exception is
            // caught and the task reports an error.
            String username = params[0];
            this.notificationTracker = databaseHelper.getNotificationTrackerByUser(username);
            // A lookup that returns without throwing counts as success, even if the tracker it
            // returned is null.
            error = false;

        }
        catch (Exception e) { }

        if(databaseHelper != null) {
            databaseHelper.closeDB();
        }
        else {
            error = true;
        }

        return error;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        // With a null listener the task completes silently.
        if (this.databaseTransactionListener != null) {
            if (result) {
                this.databaseTransactionListener.onTransactionError();
            }
            else {
                this.databaseTransactionListener.onTransactionSuccess(this.notificationTracker);
            }
        }

    }

}
