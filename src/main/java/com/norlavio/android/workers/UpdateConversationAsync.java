/*
 * Updates the status of a stored conversation in the local database from three string parameters
 * passed straight to updateConversationStatus. On the UI thread it then either hands the updated
 * conversation to the listener and broadcasts a conversation thread update, or reports an error.
 * The conversation field carries the result from the worker thread to onPostExecute.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.messaging.conversation.MessagingConversationListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.xmpp.ConversationProvider;

public class UpdateConversationAsync extends AsyncTask<String, Void, Boolean> {
    Context context;
    Conversation conversation;
    MessagingConversationListener listener;

    public UpdateConversationAsync(Context context, MessagingConversationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);
        if(databaseHelper != null){
            try{
                // Exceptions are swallowed; conversation then stays null and the task reports
                // failure.
                conversation = databaseHelper.updateConversationStatus(params[0], params[1], params[2]);
            } catch(Exception e){
            }
            // Closed after the update attempt whether it succeeded or not.
            databaseHelper.closeDB();

        }
        if(conversation != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        // The listener is called without a null check, so a non-null listener must be supplied.
        if(isSuccess) {
            listener.deliveryStatusUpdateSuccess(conversation);
            ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent();
        } else {
            listener.deliveryStatusUpdateError();
        }
    }
}
