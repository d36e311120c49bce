/*
 * Loads stored gifts on a background thread, either all of them or those selected by one long
 * argument, and reports the list to a listener on the UI thread. An exception from the query sets
 * the error flag. The helper is closed after the catch in both cases.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.utils.DatabaseHelper;

import java.util.List;

public class LoadGiftsAsync extends AsyncTask<Long, Void, Boolean> {
    private Context context;
    private List<CheersGift> cheersGiftList;
    private DatabaseTransactionListener databaseTransactionListener;

    public LoadGiftsAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        try {
            // With no argument every gift is fetched. With one, for example execute(7L),
            // getGifts(7) is used and any further arguments are ignored.
            if (params.length == 0) {
                this.cheersGiftList = databaseHelper.getGifts();
            }
            else {
                this.cheersGiftList = databaseHelper.getGifts(params[0].longValue());
            }
        }
        catch (Exception e) {
            error = true;
        }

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
        // The listener is called without a null check, so the constructor must be given one. false
        // means success.
        if (!result) {
            this.databaseTransactionListener.onTransactionSuccess(this.cheersGiftList);
        }
        else {
            this.databaseTransactionListener.onTransactionError();
        }
    }


}
