/*
 * Writes a list of gifts to the local database through populateGift in one background task. The
 * first execute argument supplies the list, and the helper is closed after the call whatever its
 * outcome. A thrown exception becomes a true return value, which onPostExecute turns into the
 * listener's error callback; false leads to onTransactionSuccess.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.utils.DatabaseHelper;

import java.util.List;

public class PersistGiftsAsync extends AsyncTask<List<CheersGift>, Void, Boolean> {
    private Context context;
    /**
     * Set only by the constructor; onPostExecute still checks it for null before use.
     */
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistGiftsAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(List<CheersGift>... params) {
        boolean error = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try {
            // Taken inside the try, so a missing list argument also counts as an error.
            List<CheersGift> cheersGiftList = params[0];
            databaseHelper.populateGift(cheersGiftList);
        } catch (Exception e) {
            error = true;
        }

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
                // Reached only when error is false, so the success callback receives false.
                databaseTransactionListener.onTransactionSuccess(error);
            }
        }
    }
}
