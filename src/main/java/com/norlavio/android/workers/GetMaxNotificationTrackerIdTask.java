/*
 * Reads the highest notification tracker id from the database on a background thread and passes it
 * to a listener on the UI thread. The error flag starts true and is cleared only once getLastId
 * returns, so any exception leaves it set.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.utils.DatabaseHelper;

public class GetMaxNotificationTrackerIdTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private DatabaseTransactionListener databaseTransactionListener;
    /**
     * Holds the id read in the background until onPostExecute delivers it. It stays 0 if the read
     * fails.
     */
    private int maxNotificationTrackerCount;

    public GetMaxNotificationTrackerIdTask(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean error = true;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        try {
            this.maxNotificationTrackerCount = databaseHelper.getLastId();
            error = false;

        }
        catch (Exception e) { }

        // Placed after a catch that swallows every Exception, so the helper is closed whether or
        // not the read succeeded.
        databaseHelper.closeDB();

        return error;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        if (this.databaseTransactionListener != null) {
            // true means failure: the error callback fires and the stored count is not delivered.
            if (result) {
                this.databaseTransactionListener.onTransactionError();
            }
            else {
                this.databaseTransactionListener.onTransactionSuccess(this.maxNotificationTrackerCount);
            }
        }

    }

}
