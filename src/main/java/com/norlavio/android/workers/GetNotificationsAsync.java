/*
 * Loads all stored notifications on a background thread, publishes them to the shared
 * NotificationProvider singleton, then reports them to an optional listener on the UI thread. The
 * provider is updated inside doInBackground, before onPostExecute runs, so other readers of the
 * singleton can see the new list before the listener is called. The Boolean result is an error
 * flag. It starts true and is cleared only after the list is stored and marked loaded.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.Notification;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.data.NotificationProvider;

import java.util.List;

public class GetNotificationsAsync extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private List<Notification> notificationList;
    private DatabaseTransactionListener databaseTransactionListener;

    /**
     * Used when only the provider update matters; no callback is made.
     */
    public GetNotificationsAsync(Context context) {
        this.context = context;
    }

    public GetNotificationsAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        NotificationProvider notificationProvider = NotificationProvider.getInstance();
        boolean error = true;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        try {
            this.notificationList = databaseHelper.getNotifications();
            // The provider is updated only when getNotifications returns. On an exception it keeps
            // its previous list and loaded state.
            notificationProvider.setNotificationList(this.notificationList);
            notificationProvider.setLoaded(true);
            error = false;

        }
        catch (Exception e) { }

        // Runs after the swallowed exception, so the helper is closed in both outcomes.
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
        if (this.databaseTransactionListener != null) {
            // true means an error occurred, and the listener then gets no list.
            if (result) {
                this.databaseTransactionListener.onTransactionError();
            }
            else {
                this.databaseTransactionListener.onTransactionSuccess(this.notificationList);
            }
        }

    }

}
