/*
 * Stores a whole list of gift categories through populateGiftCategory in one background task. The
 * first argument is the list, and the returned flag is true if the call throws. onPostExecute
 * reports only failures. A successful run makes no callback, so a listener learns of success only
 * because no error call arrives.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.gift.CheersGiftCategory;
import com.norlavio.android.utils.DatabaseHelper;

import java.util.List;

public class PersistGiftCategoriesAsync extends AsyncTask<List<CheersGiftCategory>, Void, Boolean> {
    private Context context;
    /**
     * Optional; with the one-argument constructor even failures go unreported.
     */
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistGiftCategoriesAsync(Context context) {
        this.context = context;
    }

    public PersistGiftCategoriesAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(List<CheersGiftCategory>... params) {
        boolean error = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try {
            // Taken inside the try, so an empty argument list counts as an error.
            List<CheersGiftCategory> cheersGiftCategoryList = params[0];
            databaseHelper.populateGiftCategory(cheersGiftCategoryList);
        } catch (Exception e) {
            error = true;
        }

        // The helper is closed after the populate call, whether it succeeded or not.
        if (databaseHelper != null) {
            databaseHelper.closeDB();
        } else {
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        // Both parts are needed: without a listener there is no one to tell, and a false flag
        // means success, which is not signalled.
        if (databaseTransactionListener != null && error) {
            databaseTransactionListener.onTransactionError();
        }
    }
}
