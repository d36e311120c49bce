/*
 * Looks up one conversation by tag and trade token in the local database and returns it through a
 * DatabaseTransactionListener. params[0] is the tag, passed through StringHelper.removeClient
 * before the query, and params[1] is the trade token. The database is closed whether or not the
 * query throws.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.StringHelper;

public class GetConversationByTagAndTradeToken extends AsyncTask<String, Void, Boolean>{

    Context context;
    Conversation conversation;
    /**
     * Required: onPostExecute calls it without a null check.
     */
    DatabaseTransactionListener databaseTransactionListener;

    public GetConversationByTagAndTradeToken(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        boolean error = false;

        DatabaseHelper dbHelper = new DatabaseHelper(context);

        if (dbHelper != null ) {

            try {
                String tag = StringHelper.removeClient(params[0]);
                String tradeToken = params[1];

                conversation = dbHelper.getConversationByTagAndTradeToken(tag, tradeToken);
            } catch (Exception e) {
                // Any failure, including too few params, is reported as onTransactionError.
                error = true;
            } finally {
                dbHelper.closeDB();
            }
        }
        else
            error = true;

        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {

        if(!error)
            this.databaseTransactionListener.onTransactionSuccess(conversation);
        else
            this.databaseTransactionListener.onTransactionError();
    }
}
