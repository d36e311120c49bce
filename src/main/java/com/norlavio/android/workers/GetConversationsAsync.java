/*
 * Builds the conversation summary list in two chained background steps. GetConversationsAsync
 * first reads the last message of each conversation for the signed-in user from the database. Its
 * onPostExecute then starts ConvertConversationsToSummary on the thread pool. That task turns each
 * message into a Conversations summary with a snippet, date and unread count, sorts the summaries,
 * stores them in ConversationsProvider and only then notifies the listener. Success is reported
 * only by the inner task; the outer task reports only errors, when loading failed or the inner
 * task could not be scheduled.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.norlavio.android.R;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.Conversations;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConversationsComparator;
import com.norlavio.android.utils.xmpp.ConversationsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class GetConversationsAsync extends AsyncTask<Void, Void, List<Conversation>>{

    private Context context;
    private DatabaseTransactionListener databaseTransactionListener;

    /**
     * With this constructor the summaries are still built and stored in ConversationsProvider, but
     * no callback is made.
     */
    public GetConversationsAsync(Context context){

        this.context = context;
    }

    public GetConversationsAsync(Context context, DatabaseTransactionListener databaseTransactionListener){

        this.context = context;
        this.databaseTransactionListener = databaseTransactionListener;
    }

    @Override
    protected List<Conversation> doInBackground(Void... params) {

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        List<Conversation> conversationList = null;
        DatabaseHelper dbHelper = new DatabaseHelper(this.context);

        if (dbHelper != null ) {

            try {
                UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
                UserProfile userProfile = userProfileProvider.getUserProfile();

                conversationList = dbHelper.getLastConversationByTag(userProfile.getUserName());
            } catch (Exception e) {
                // The list stays null, which onPostExecute reports as an error.
            } finally {
                dbHelper.closeDB();
            }
        }

        return conversationList;
    }

    @Override
    protected void onPostExecute(List<Conversation> conversationList){

        // Set only when the list is missing or scheduling fails. On the success path the outer
        // task stays silent and leaves the callback to the inner task.
        boolean error = false;
        if (conversationList != null) {

            ConvertConversationsToSummary task = new ConvertConversationsToSummary();
            try {
                // Uses THREAD_POOL_EXECUTOR, so the conversion can run alongside other tasks
                // instead of queueing behind them on the default serial executor. A saturated pool
                // rejects the task, and that is reported as an error here.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversationList);
            }catch (RejectedExecutionException rEx){
                error = true;
            }

        }
        else{
            error = true;
        }

        if (error && this.databaseTransactionListener != null) {

            this.databaseTransactionListener.onTransactionError();
        }
    }

    /**
     * Runs on the inner task's worker thread. The user is treated as the sender when their name
     * equals the name extracted from the message's sender, and the sent wording is used; otherwise
     * the received wording is used. Each subject check runs independently, so the snippet comes
     * from the last matching type. A non-null subject that matches no known type leaves the
     * snippet unset, and chat messages show the body itself.
     */
    private List<Conversations> convertConversation(List<Conversation> conversationList) {

        List<Conversations> conversationsList = new ArrayList<Conversations>();
        UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
        UserProfile userProfile = userProfileProvider.getUserProfile();

        for (Conversation conversation : conversationList) {

            Conversations conversations = new Conversations();
            // The display name is the name extracted from the conversation tag, while profileName
            // is copied as stored.
            conversations.setName(StringHelper.extractNameFromJid(conversation.getTag()));
            conversations.setProfileName(conversation.getProfileName());

            // Without a profile or its JID, sent and received are not told apart, and the snippet
            // falls back to the plain text "Message".
            if (userProfile != null && userProfile.getJid() != null) {

                if (userProfile.getUserName().equals(StringHelper.extractNameFromJid(conversation.getFrom()))) {

                    if (conversation.getSubject() != null) {
                        if (conversation.getSubject().equals(MessageType.STICKER_BUNDLED.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_sticker_sent));
                        }
                        if (conversation.getSubject().equals(MessageType.PHOTO.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_photo_sent));
                        }
                        if (conversation.getSubject().equals(MessageType.VIDEO.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_video_sent));
                        }
                        if (conversation.getSubject().equals(MessageType.AUDIO.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_audio_sent));
                        }
                        if (conversation.getSubject().equals(MessageType.LOCATION.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_location_sent));
                        }
                        if (conversation.getSubject().equals(MessageType.GIFT.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_gift_sent));
                        }
                        if (conversation.getSubject().equals(MessageType.CHAT.getMessageType())) {
                            conversations.setLastMessageSnippet(conversation.getBody());
                        }
                    } else {
                        // A message with no subject shows the generic "Message" snippet.
                        conversations.setLastMessageSnippet("Message");
                    }
                } else {

                    if (conversation.getSubject() != null) {
                        if (conversation.getSubject().equals(MessageType.STICKER_BUNDLED.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_sticker_received));
                        }
                        if (conversation.getSubject().equals(MessageType.PHOTO.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_photo_received));
                        }
                        if (conversation.getSubject().equals(MessageType.VIDEO.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_video_received));
                        }
                        if (conversation.getSubject().equals(MessageType.AUDIO.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_audio_received));
                        }
                        if (conversation.getSubject().equals(MessageType.LOCATION.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_location_received));
                        }
                        if (conversation.getSubject().equals(MessageType.GIFT.getMessageType())) {
                            conversations.setLastMessageSnippet(this.context.getResources().getString(R.string.message_gift_received));
                        }
                        if (conversation.getSubject().equals(MessageType.CHAT.getMessageType())) {
                            conversations.setLastMessageSnippet(conversation.getBody());
                        }
                    } else {
                        conversations.setLastMessageSnippet("Message");
                    }
                }
            } else {
                conversations.setLastMessageSnippet("Message");
            }
            conversations.setLastMessageDate(conversation.getDate());
            conversations.setTag(conversation.getTag());
            conversations.setForReload(true);

            SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
            String prefTag = StringHelper.extractNameFromJid(conversation.getTag());
            // Unread counts are kept in shared preferences under one key per contact. If the tag's
            // extracted name is alice, the key is message_count_alice, and a missing key gives a
            // count of "0".
            String countTag = "message_count_" + prefTag;
            int newMessageCount = sharedPreferences.getInt(countTag, 0);
            conversations.setNewMessageCount(String.valueOf(newMessageCount));

            conversationsList.add(conversations);
        }

        // Sorted with ConversationsComparator only after all summaries are built.
        Collections.sort(conversationsList, new ConversationsComparator());
        return conversationsList;
    }

    private class ConvertConversationsToSummary extends AsyncTask<List<Conversation>, Void, Boolean> {

        /**
         * Starts empty so the field is never null, even if conversion throws; on error it is not
         * delivered.
         */
        private List<Conversations> conversations = new ArrayList<>();

        @Override
        protected Boolean doInBackground(List<Conversation>... params) {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            boolean error = false;
            // The varargs array holds the single list passed to executeOnExecutor.
            List<Conversation> conversationList = params[0];

            try{

                // Conversion and storing in ConversationsProvider both finish before the listener
                // hears of success, so a listener reading the provider sees the new list.
                conversations = convertConversation(conversationList);

                ConversationsProvider conversationsProvider = ConversationsProvider.getInstance();
                conversationsProvider.setConversationsList(GetConversationsAsync.this.context, conversations);
            }
            catch (Exception ex) {

                error = true;
            }

            return error;
        }

        @Override
        protected void onPostExecute(Boolean error) {

            if (GetConversationsAsync.this.databaseTransactionListener != null) {
                // Success delivers the summary list, not the raw Conversation list the outer task
                // loaded.
                if (!error)
                    GetConversationsAsync.this.databaseTransactionListener.onTransactionSuccess(this.conversations);
                else
                    GetConversationsAsync.this.databaseTransactionListener.onTransactionError();
            }
        }
    }

}
