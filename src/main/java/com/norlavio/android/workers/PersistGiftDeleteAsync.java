/*
 * Removes a gift and its frames from the local database in the background. Both deletes use the
 * gift's id; the gift row goes first and the frames second. If the first delete throws, the frames
 * are left in place and the error flag is set. onPostExecute reports the flag to the optional
 * listener.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistGiftDeleteAsync extends AsyncTask<CheersGift, Void, Boolean> {
    private Context context;
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistGiftDeleteAsync(Context context) {
        this.context = context;
    }

    public PersistGiftDeleteAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(CheersGift... params) {
        boolean error = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try {
            // Read inside the try, so a missing argument also becomes an error flag.
            CheersGift cheersGift = params[0];
            databaseHelper.deleteGift(cheersGift.getGiftId());
            // Runs only when deleteGift returned normally.
            databaseHelper.deleteGiftFrames(cheersGift.getGiftId());
        } catch (Exception e) {
            error = true;
        }

        // Closing comes after the catch, so the helper is released even after a failed delete.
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
                // Reached only with error false, so the success callback receives false.
                databaseTransactionListener.onTransactionSuccess(error);
            }
        }
    }
}
