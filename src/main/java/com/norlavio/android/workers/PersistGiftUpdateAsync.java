/*
 * Updates one stored gift from a CheersGift in the background and reports the outcome.
 * doInBackground passes the first argument to updateGift, closes the helper afterwards, and
 * returns true if the update threw. onPostExecute, on the main thread, then calls the listener's
 * error or success callback, if the constructor was given a listener.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistGiftUpdateAsync extends AsyncTask<CheersGift, Void, Boolean> {
    private Context context;
    /**
     * Null with the one-argument constructor, in which case the update runs silently.
     */
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistGiftUpdateAsync(Context context) {
        this.context = context;
    }

    public PersistGiftUpdateAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(CheersGift... params) {
        boolean error = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try {
            // Read inside the try, so an empty argument list ends as an error flag.
            CheersGift cheersGift = params[0];
            databaseHelper.updateGift(cheersGift);
        } catch (Exception e) {
            error = true;
        }

        // Closing comes after the catch, so it runs whether or not updateGift threw.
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
                // Reached only with error false, so success receives false.
                databaseTransactionListener.onTransactionSuccess(error);
            }
        }
    }
}
