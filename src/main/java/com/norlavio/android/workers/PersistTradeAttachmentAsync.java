/*
 * Updates the attachment path of a stored conversation on a background thread, then reports the
 * result on the UI thread. doInBackground takes three strings in order (from, token, path). It
 * keeps the updated Conversation in a field and returns true on failure. onPostExecute reads both
 * to call the listener's error or success callback. With the one-argument constructor the update
 * still runs, but no one is notified.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistTradeAttachmentAsync extends AsyncTask<String, Void, Boolean> {

    // Member Variables
    private Context context;
    private Conversation conversation;
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistTradeAttachmentAsync(Context context) {
        this.context = context;
    }

    public PersistTradeAttachmentAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // The returned Boolean means failure: true leads to onTransactionError and false to
        // onTransactionSuccess.
        boolean error = false;

        // Retrieve Database
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        try {
            String from = params[0];
            String token = params[1];
            String path = params[2];

            // Fewer than three params throw inside this try and are caught, so the task reports an
            // error instead of crashing.
            conversation = databaseHelper.updateConversationAttachment(from, token, path);
        } catch (Exception e) {
            error = true;
        }

        // The helper is closed whether or not the update threw, because the catch above lets
        // control reach this step.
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
