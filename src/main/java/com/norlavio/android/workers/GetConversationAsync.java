/*
 * Loads the stored messages for one conversation tag and the signed-in user from the local
 * database, then hands them, sorted, to the conversation list listener. doInBackground queries
 * with params[0] as the tag and closes the database whether or not the query throws. onPostExecute
 * sorts the list on the UI thread with ConversationComparator and reports success or error.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.messaging.conversation.list.ConversationFragmentListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConversationComparator;

import java.util.Collections;
import java.util.List;

public class GetConversationAsync extends AsyncTask<String, Void, Boolean>{
    Context context;
    ConversationFragmentListener listener;
    /**
     * Set only on the worker thread, and read in onPostExecute only when no error occurred.
     */
    List<Conversation> conversations;

    public GetConversationAsync(Context context, ConversationFragmentListener listener){
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected Boolean doInBackground(String... params) {

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        boolean error = false;

        DatabaseHelper dbHelper = new DatabaseHelper(context);

        if (dbHelper != null ) {

            try {
                UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
                // A missing profile throws here and is reported through conversationRetrieveError.
                UserProfile userProfile = userProfileProvider.getUserProfile();

                conversations = dbHelper.getConversationsByTag(params[0], userProfile.getUserName());
            } catch (Exception e) {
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

        if (!error){
            Collections.sort(conversations, new ConversationComparator());
            listener.conversationRetrieveSuccess(conversations);
        }
        else{
            listener.conversationRetrieveError();
        }
    }
}
