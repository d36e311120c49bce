/*
 * Deletes one contact from the local database in the background and reports the outcome to an
 * optional listener. doInBackground runs the delete, closes the database and returns an error
 * flag, which onPostExecute maps to a success or error callback.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.DatabaseHelper;

/**
 * AsyncTask to initiate async work for deleting a contact
 */
public class PersistDeleteBaseUserAsync extends AsyncTask<BaseUser, Void, Boolean> {

    private Context context;
    private DatabaseTransactionListener databaseTransactionListener;

    /**
     * Without a listener the delete still runs, but no one is told the result.
     */
    public PersistDeleteBaseUserAsync(Context c) {
        context = c;
    }

    public PersistDeleteBaseUserAsync(Context c, DatabaseTransactionListener databaseTransactionListener) {
        context = c;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(BaseUser... params) {
        // Only the first execute argument is deleted.
        BaseUser baseUser = params[0];
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Starts as true and is cleared only after deleteContact returns, so any exception from
        // the delete reports an error.
        boolean error = true;
        try {
            databaseHelper.deleteContact(baseUser);
            error = false;
        } catch (Exception e) {
            // Do nothing
        }
        if (databaseHelper != null) {
            // The database is closed after the delete whether or not it threw.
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
                // On success the listener receives the flag itself, which is false here, as its
                // payload.
                databaseTransactionListener.onTransactionSuccess(error);
            }
        }
    }
}
