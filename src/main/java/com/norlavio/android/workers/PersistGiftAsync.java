/*
 * Inserts one gift record into the local database off the UI thread. doInBackground hands the
 * first CheersGift to insertGift, closes the helper, and returns true if the insert threw.
 * onPostExecute reports that flag to the listener when one was supplied: true calls the error
 * callback and false calls the success callback.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistGiftAsync extends AsyncTask<CheersGift, Void, Boolean> {
    private Context context;
    /**
     * Null when the one-argument constructor is used; the insert then runs without any report.
     */
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistGiftAsync(Context context) {
        this.context = context;
    }

    public PersistGiftAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(CheersGift... params) {
        boolean error = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try {
            // Read inside the try, so an empty argument list also ends as an error flag.
            CheersGift cheersGift = params[0];
            databaseHelper.insertGift(cheersGift);
        } catch (Exception e) {
            error = true;
        }

        // Closing follows the catch, so it happens whether or not insertGift threw.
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
                // Reached only when error is false, so success receives false.
                databaseTransactionListener.onTransactionSuccess(error);
            }
        }
    }
}
