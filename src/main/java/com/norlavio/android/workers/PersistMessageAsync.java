/*
 * Inserts one conversation entry into the local database and tells whichever listeners were
 * supplied how it went. A constructor chooses the sending or receiving side by taking either a
 * SendMessageListener or a ReceiveMessageListener, each alongside a DatabaseTransactionListener.
 * doInBackground stores the first argument in the conversation field, inserts it with
 * createConversation, and closes the helper in a finally block. onPostExecute then reads that same
 * field to hand the conversation to each non-null listener on success, or calls their error
 * methods on failure.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.messaging.conversation.keyboard.SendMessageListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.xmpp.ReceiveMessageListener;

public class PersistMessageAsync extends AsyncTask<Conversation, Void, Boolean> {

    private String TAG = PersistMessageAsync.class.getName();
    private Context context;
    private SendMessageListener sendMessageListener;
    private DatabaseTransactionListener databaseTransactionListener;
    private ReceiveMessageListener receiveMessageListener;
    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    private Conversation conversation;

    public PersistMessageAsync(Context context, SendMessageListener sendMessageListener
            , DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.sendMessageListener = sendMessageListener;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    public PersistMessageAsync(Context context, ReceiveMessageListener receiveMessageListener
            , DatabaseTransactionListener databaseTransactionListener) {
        this.context = context;
        this.receiveMessageListener = receiveMessageListener;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected Boolean doInBackground(Conversation... params) {
        boolean error = false;
        try {
            conversation = params[0];
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            try {
                // A result of -1 is treated as a failed insert even though nothing was thrown.
                long result = databaseHelper.createConversation(conversation);

                if (result == -1) {
                    error = true;
                }
            } finally {
                // The finally closes the helper even when createConversation throws; the outer
                // catch then sets the error flag.
                databaseHelper.closeDB();
            }
        } catch (Exception e) {
            error = true;
        }

        return error;
    }

    /**
     * Each constructor sets only one of the send and receive listeners, so at most one of the
     * first two blocks runs; the transaction listener is notified independently of them.
     */
    protected void onPostExecute(Boolean error) {
        if (sendMessageListener != null) {
            if (!error) {
                sendMessageListener.persistSuccess(conversation);
            } else {
                sendMessageListener.persistError();
            }
        }

        if (receiveMessageListener != null) {
            if (!error) {
                receiveMessageListener.receiveMessageSuccess(conversation);
            } else {
                receiveMessageListener.receiveMessageError();
            }
        }

        if (databaseTransactionListener != null) {
            if (!error) {
                // Unlike the boolean results elsewhere, success here carries the inserted
                // conversation object.
                databaseTransactionListener.onTransactionSuccess(conversation);
            } else {
                databaseTransactionListener.onTransactionError();
            }
        }
    }
}
