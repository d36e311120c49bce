/*
 * Merges one incoming or outgoing Conversation into the shared in-memory list held by
 * ConversationsProvider. It then sorts that list with ConversationsComparator and broadcasts a
 * list update on the UI thread. An existing entry matched by tag gets its profile name, snippet,
 * date, tag and unread count overwritten; otherwise a new entry is appended. The unread count
 * comes from SharedPreferences through determineNewMessageCount. The snippet depends on the
 * message subject and on whether the sender is the logged-in user. The shared list is changed on
 * the worker thread.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.norlavio.android.R;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.Conversations;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConversationsComparator;
import com.norlavio.android.utils.xmpp.ConversationsProvider;

import java.util.Collections;
import java.util.List;

public class UpdateConversationsAsync extends AsyncTask<Conversation, Void, Boolean> {

    private Context context;

    public UpdateConversationsAsync(Context context){
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Conversation... params) {
        //TODO what to do if the params size is more than 1.
        Conversation conversation = params[0];
        // Both sides of the match go through StringHelper.extractNameFromJid, so tags that reduce
        // to the same name count as one conversation.
        String tag = StringHelper.extractNameFromJid(conversation.getTag());
        boolean result = false;

        // The count is read once, so a new entry and an updated entry get the same value.
        int newMessageCount = determineNewMessageCount(conversation);


        // Built even when an existing entry will be updated, because that entry takes its snippet
        // from this object.
        Conversations conversations = createConversations(conversation, newMessageCount);

        List<Conversations> conversationsList = ConversationsProvider.
                                                    getInstance().getConversationsList();


        // Stops at the first match; any later entry with the same name is left untouched.
        for(Conversations item : conversationsList){
            String itemTag = StringHelper.
                                extractNameFromJid(item.getTag());
            if(itemTag.equals(tag)){
                result = true;
                item.setProfileName(conversation.getProfileName());
                item.setLastMessageSnippet(conversations.getLastMessageSnippet());
                item.setLastMessageDate(conversation.getDate());
                // The stored tag is replaced with the incoming full tag, so it follows the most
                // recent message.
                item.setTag(conversation.getTag());
                item.setNewMessageCount(String.valueOf(newMessageCount));
                break;
            }
        }

        // If no existing conversation matches, add the new one.
        if(!result){
            ConversationsProvider.
                    getInstance().getConversationsList().
                                            add(conversations);
        }

        // Sort conversations list based on most recent date using comparator.
        Collections.sort(conversationsList, new ConversationsComparator());
        // The Boolean result is always null; onPostExecute does not read it.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        try {
            // Any exception from the broadcast is swallowed.
            ConversationsProvider.getInstance().broadcastConversationListUpdateEvent(this.context);
        } catch(Exception e){
        }
    }

    /**
     * Builds a list entry whose name and tag are both the conversation's tag. The snippet is
     * chosen by direction and subject. A subject that matches none of the checked types leaves the
     * snippet unset.
     */
    private Conversations createConversations(Conversation conversation, int messageCount){
        String profileName = conversation.getTag();
        Conversations conversations = new Conversations();
        conversations.setName(profileName);
        conversations.setProfileName(conversation.getProfileName());
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        if(userProfile != null && userProfile.getJid() != null) {
            // The message counts as sent when the name extracted from its sender equals the stored
            // user name; otherwise the received texts below are used.
            if(userProfile.getUserName().equals(
                    StringHelper.
                            extractNameFromJid(conversation.getFrom()))){

                // The subject is compared with each MessageType string in turn without else. If
                // two types ever shared a string, the later check would win.
                if(conversation.getSubject() != null){
                    if(conversation.getSubject().
                            equals(MessageType.STICKER_BUNDLED.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_sticker_sent));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.PHOTO.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_photo_sent));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.VIDEO.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_video_sent));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.AUDIO.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_audio_sent));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.LOCATION.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_location_sent));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.GIFT.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_gift_sent));
                    }
                    // Plain chat messages show their body text as the snippet.
                    if(conversation.getSubject().
                            equals(MessageType.CHAT.getMessageType())){
                        conversations.setLastMessageSnippet(conversation.getBody());
                    }
                } else{
                    // A null subject gets fixed text rather than a string resource.
                    conversations.setLastMessageSnippet("Message Sent");
                }
            } else{
                if(conversation.getSubject() != null){
                    if(conversation.getSubject().
                            equals(MessageType.STICKER_BUNDLED.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_sticker_received));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.PHOTO.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_photo_received));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.VIDEO.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_video_received));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.AUDIO.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_audio_received));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.LOCATION.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_location_received));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.GIFT.getMessageType())){
                        conversations.setLastMessageSnippet(
                                this.context.getResources().getString(R.string.message_gift_received));
                    }
                    if(conversation.getSubject().
                            equals(MessageType.CHAT.getMessageType())){
                        // Plain chat messages show their body text as the snippet, the same as for
                        // sent ones.
                        conversations.setLastMessageSnippet(conversation.getBody());
                    }
                } else{
                    conversations.setLastMessageSnippet("Message Received");
                }
            }
        } else {
            // Used when there is no stored profile or it has no JID; the direction is then not
            // checked.
            conversations.setLastMessageSnippet("Message");
        }

        // The date, tag and count are set on every path, whatever snippet was chosen.
        conversations.setLastMessageDate(conversation.getDate());
        conversations.setTag(conversation.getTag());
        conversations.setNewMessageCount(String.valueOf(messageCount));
        return conversations;
    }


    private int determineNewMessageCount(Conversation conversation){
        // Check if the user that sent the message is being chatted with
        // at the moment. If it is not, read the stored message count
        // of the user.
        String prefTag = StringHelper.extractNameFromJid(conversation.getTag());
        // One counter key per conversation name, for example "message_count_carol".
        String countTag = "message_count_" + prefTag;
        int newMessageCount = 0;
        SharedPreferences sharedPreferences = SharedPreferencesProvider.
                getInstance().
                getSharedPreferences();
        // Suppose user_on_chat holds "bob". A message whose tag reduces to "bob" returns 0, while
        // one for "carol" with message_count_carol = 3 returns 3. With no user_on_chat key the
        // stored count is always used, and a missing counter gives 0.
        if(sharedPreferences.contains("user_on_chat")){
            // If the user is not in the current thread,
            // use the stored new message count
            if(!sharedPreferences.
                    getString("user_on_chat","")
                    .equals(prefTag)){
                if(sharedPreferences.contains(countTag)){
                    newMessageCount = sharedPreferences
                            .getInt(countTag, 0);
                }
            }
        } else{
            if(sharedPreferences.contains(countTag)){
                newMessageCount = sharedPreferences
                        .getInt(countTag, 0);
            }
        }
        return newMessageCount;
    }
}
