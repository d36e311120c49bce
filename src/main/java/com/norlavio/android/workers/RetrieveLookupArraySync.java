/*
 * Reads a lookup array from the local database on a background thread, using the single string
 * parameter as the query key. The list is then handed to a listener on the UI thread. It is held
 * in a field between doInBackground and onPostExecute, and the returned Boolean is true on
 * failure.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.utils.DatabaseHelper;

import java.util.List;

public class RetrieveLookupArraySync extends AsyncTask<String, Void, Boolean> {

    // Member Variables
    private Context context;
    DatabaseTransactionListener databaseTransactionListener;
    private List<ResponseObject> responseObjectList;

    public RetrieveLookupArraySync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Retrieve Database
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Starts as failure, so an exception from getLookupArray leaves it true.
        boolean error = true;

        try {
            // A missing params[0] throws inside this try and counts as an error.
            responseObjectList = databaseHelper.getLookupArray(params[0]);
            error = false;
        } catch (Exception e) {
            // Do nothing
        }

        if (databaseHelper != null) {
            // Close Database
            databaseHelper.closeDB();
        } else {
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {

        // The listener is called without a null check, so the constructor's listener must not be
        // null.
        if (error) {
            databaseTransactionListener.onTransactionError();
        } else {
            databaseTransactionListener.onTransactionSuccess(responseObjectList);
        }
    }
}
