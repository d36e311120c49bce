/*
 * Finds or creates a stored notification and returns the stored copy to an optional listener.
 * doInBackground first looks for an existing row with the same owner, profile name, type name and
 * message. Only when none is found does it insert the argument and read the new row back by its
 * id. The result and the error flag are kept in fields, so onPostExecute, running afterwards on
 * the main thread, can pass the notification on or report the failure.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.Notification;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistNotificationAsync extends AsyncTask<Notification, Void, Void> {

    private final String TAG = PersistNotificationAsync.class.getName();
    /**
     * Set by doInBackground; it also turns true if closing the helper fails after a successful
     * lookup.
     */
    private boolean error;
    private Context context;
    private DatabaseTransactionListener databaseTransactionListener;
    private Notification notification;

    public PersistNotificationAsync(Context context) {
        this.context = context;
        this.error = false;
    }

    public PersistNotificationAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
        this.error = false;
    }

    @Override
    protected Void doInBackground(Notification... params) {
        DatabaseHelper notifDb = null;
        try {
            notifDb = new DatabaseHelper(context);
            // Single quotes in the message are doubled for the lookup only, for example it's
            // becomes it''s; createNotification below receives the unmodified argument.
            notification = notifDb.getNotification(params[0].getOwner(), params[0].getProfileName(),
                    params[0].getNotificationType().getName(), params[0].getMessage().replaceAll("'", "''"));

            if (notification == null){//If null, then notification does not exist
                long id = notifDb.createNotification(params[0]);
                // Re-reads the inserted row by the returned id, so the listener gets the stored
                // notification rather than the argument object.
                notification = notifDb.getNotification(id);
            }

            this.error = false;
        } catch (Exception e) {
            this.error = true;
        } finally {
            // notifDb stays null only if the DatabaseHelper constructor itself threw.
            if (notifDb != null) {
                try {
                    notifDb.closeDB();
                } catch (Exception e) {
                    // A close failure overrides the false set after a successful lookup or insert.
                    this.error = true;
                }
            }
        }

        return null;
    }

    protected void onPostExecute(Void result) {
        if (databaseTransactionListener != null) {
            if (this.error) {
                databaseTransactionListener.onTransactionError();
            } else {
                databaseTransactionListener.onTransactionSuccess(notification); // return notification object
            }
        }
    }
}
