/*
 * Removes the stored notification tracker for one user and cancels the system notification it
 * points to. The tracker is looked up first, because its id is the notification id handed to
 * NotificationManager.cancel; only then is the tracker row deleted. A missing tracker or a failed
 * cancel is ignored, so the delete still runs. A failure in the delete sets the returned error
 * flag.
 */
package com.norlavio.android.workers;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.api.NotificationTracker;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistDeleteNotificationTrackerTask extends AsyncTask<String, Void, Boolean> {

    private Context context;

    public PersistDeleteNotificationTrackerTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean error = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try {
            // The single argument is the user name whose tracker is cancelled and deleted.
            String user = params[0];

            // Get notification tracker and cancel notification
            try {
                // Any exception from the lookup, the service cast or the cancel is swallowed here,
                // so a user with no tracker still reaches the delete below.
                NotificationTracker tracker = databaseHelper.getNotificationTrackerByUser(user);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(tracker.getId());
            } catch (Exception e) {
                // No notification tracker
            }

            // Delete notification tracker
            databaseHelper.deleteNotificationTracker(user);
        } catch (Exception e) {
            error = true;
        }

        // The helper is closed after both steps, whichever of them failed.
        if (databaseHelper != null) {
            databaseHelper.closeDB();
        } else { //If databaseHelper is null
            error = true;
        }

        return error;
    }
}
