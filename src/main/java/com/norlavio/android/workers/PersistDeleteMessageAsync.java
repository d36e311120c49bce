/*
 * Deletes one stored conversation entry off the UI thread and reports the outcome. doInBackground
 * opens a DatabaseHelper, deletes the rows matching the first Conversation's tag, packet id and
 * owner, closes the helper, and returns true if the delete threw. onPostExecute then runs on the
 * main thread and passes that flag to the listener, if one was given.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistDeleteMessageAsync extends AsyncTask<Conversation, Void, Boolean> {

    private Context context;
    /**
     * Left null by the one-argument constructor; the delete still runs, but nobody is told how it
     * went.
     */
    private DatabaseTransactionListener databaseTransactionListener;

    public PersistDeleteMessageAsync(Context context) {
        this.context = context;
    }

    public PersistDeleteMessageAsync(Context context, DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(Conversation... params)
    {
        boolean error = false;
        // Only the first conversation is used. It is read before the try, so a call with no
        // arguments throws out of doInBackground instead of setting the flag.
        Conversation conversation = params[0];

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            databaseHelper.deleteConversationsByTagAndPacketId(conversation.getTag(), conversation.getPacketId(), conversation.getOwner());
        } catch (Exception e) {
            error = true;
        }

        // Closing comes after the catch, so the helper is closed even when the delete threw.
        if (databaseHelper != null) {
            databaseHelper.closeDB();
        } else {
            error = true;
        }

        return error;
    }

    protected void onPostExecute(Boolean error) {
        if (databaseTransactionListener != null) {
            if (error) {
                databaseTransactionListener.onTransactionError();
            } else {
                // Reached only when error is false, so the success callback receives false as its
                // result object.
                databaseTransactionListener.onTransactionSuccess(error);
            }
        }
    }
}
