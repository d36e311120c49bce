/*
 * Declares the background operations the presenter hands off: connectivity checks, chat creation,
 * user-data loading, delivery-status and message-count updates, presence lookups, active-user
 * tracking, notification cleanup, and trade, download and upload queries. Results reach the
 * presenter through its listener callbacks.
 */
package com.norlavio.android.messaging.conversation;

import android.content.Context;
import android.widget.TextView;

import com.norlavio.android.messaging.conversation.keyboard.ChatStateMessageListener;
import com.norlavio.android.models.UserData;

import org.jivesoftware.smack.chat.ChatManagerListener;

public interface MessagingConversationWorker {

    public void checkNetworkConnection(Context context);
    /**
     * The chat-state listener and the ChatManagerListener are both supplied by the caller; the
     * presenter passes itself as the second.
     */
    public void createChat(String buddyName, ChatStateMessageListener chatStateMessageListener, ChatManagerListener chatManagerListener);
    public void loadUserData(Context context, String jid, boolean forRedirect);
    public void updateProfileNameMaps(Context context);
    /**
     * Unlike the other calls, this one takes its own result listener instead of relying on the one
     * the worker was built with.
     */
    public void updateDeliveryStatus(Context context, String sender, String messageId, MessagingConversationListener messagingConversationListener);
    public UserData getUserData();
    public void updateTotalMessageCount(Context context, String subscriberId);
    public void updatePresenceStatus(Context context, TextView profileNameView, String jid);
    public void noteActiveUser(String activeUser);
    public void removeActiveUser();
    public void deleteNotificationTracker(Context context, String username);
    public void queryForUpdatedTradeStatus(Context context, String client);
    public void queryForPendingDownloads(Context context, String username);
    public void queryForPendingUploads(Context context, String username);

}
