/*
 * Updates a stored conversation's trade status, details and update date on a background thread,
 * then reports the result on the UI thread. doInBackground takes five strings in order (from,
 * token, tradeStatus, tradeDetails, updatedDate). It keeps the returned Conversation in a field
 * and returns true on failure. onPostExecute uses both to pick the listener callback. With the
 * one-argument constructor no callback is made.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistTradeStatusAsync extends AsyncTask<String, Void, Boolean> {

    // Member Variables
    private Context context;
    private Conversation conversation;
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistTradeStatusAsync(Context context) {
        this.context = context;
    }

    public PersistTradeStatusAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // True means failure, so only a normal return from updateConversationTradeStatus leaves
        // this false.
        boolean error = false;

        // Retrieve Database
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try {
            String from = params[0];
            String token = params[1];
            String tradeStatus = params[2];
            String tradeDetails = params[3];
            String updatedDate = params[4];

            // Fewer than five params throw before this call and are caught as an error, so a short
            // array never reaches the database.
            conversation = databaseHelper.updateConversationTradeStatus(from, token, tradeStatus, tradeDetails, updatedDate);
        } catch (Exception e) {
            error = true;
        }

        // Reached after both success and a caught exception, so the database is closed in either
        // case before the flag is returned.
        if (databaseHelper != null) {
            // Close database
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
                databaseTransactionListener.onTransactionSuccess(conversation);
            }
        }
    }
}
