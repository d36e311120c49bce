package com.norlavio.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.Cheeriest;
import com.norlavio.android.messaging.conversation.MessagingConversationListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.workers.GetDownloadByPacketIdAsync;
import com.norlavio.android.workers.UpdateConversationAsync;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.packet.Message;

/**
 * A helper used for temporarily caching conversation abstractions into the instance provider
 * and updating their corresponding conversation object to local database.
 */
public class ConversationHelper {

    /**
     * Applies successful delivery-status results to the cached conversation list. Failures are
     * ignored.
     */
    private static MessagingConversationListener conversationListener = new MessagingConversationListener() {

        @Override
        public void deliveryStatusUpdateSuccess(Conversation conversation) {
            ConversationHelper.updateConversation(conversation);
        }

        @Override
        public void deliveryStatusUpdateError() {
        }
    };

    /**
     * Update conversation by packetID to local database
     * @param context - Environment context
     * @param status - Conversation status to be updated to conversation
     * @param strFromJid - user jid who belongs to
     * @param packetID - packetID to differentiate each message inbox
     */
    public static void updateDeliveryStatus(Context context, String strFromJid, String packetID, String status) {
        // A new task is created on each call because an AsyncTask runs only once.
        UpdateConversationAsync updateConversationAsync = new UpdateConversationAsync(context, conversationListener);

        try {
            // Runs on the thread pool, not the default serial executor. If the pool rejects the
            // task, the update is silently dropped. Task parameters are the jid, packet id and
            // status, in that order.
            updateConversationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strFromJid, //
                    packetID, //
                    status);

        } catch (RejectedExecutionException re) {
        }
    }

    /**
     * Update conversation by packetID or tradeToken in ConversationProvider
     *
     * @param conversation - Conversation object
     */
    public static void updateConversation(Conversation conversation) {
        ConversationProvider conversationProvider = ConversationProvider.getInstance();
        List<Conversation> conversations = conversationProvider.getConversationList();

        boolean updated = false;
        // Searches from the end of the list and stops at the first match.
        for (int i = conversations.size() - 1; i >= 0; i--) {
            // An entry whose packet id is null, or whose trade token is null when the packet ids
            // differ, throws NullPointerException and is skipped, as happens when the incoming
            // conversation has a null packet id.
            try {
                Conversation conv = conversations.get(i);
                // A packet id match updates the status, and the trade fields too if the trade
                // tokens also match. A trade token match alone copies only the trade fields
                // (status, attachments and details); a free message's empty token is no trade, so
                // it matches by packet id only.
                if (conv.getPacketId().equals(conversation.getPacketId())) {
                    conv.setStatus(conversation.getStatus());
                    updated = true;

                    if(conv.getTradeToken() != null && conv.getTradeToken().equals(conversation.getTradeToken())){
                        conv.setTradeStatus(conversation.getTradeStatus());
                        conv.setAttachmentsPath(conversation.getAttachmentsPath());
                        conv.setTradeDetails(conversation.getTradeDetails());
                    }
                    break;

                } else {
                    if(!conversation.getTradeToken().isEmpty() && conv.getTradeToken().equals(conversation.getTradeToken())){
                        conv.setTradeStatus(conversation.getTradeStatus());
                        conv.setAttachmentsPath(conversation.getAttachmentsPath());
                        conv.setTradeDetails(conversation.getTradeDetails());
                        updated = true;
                        break;
                    }
                }
            } catch (NullPointerException e) {
            }
        }
        // Listeners are notified only when an entry changed.
        if (updated) {
            conversationProvider.broadcastConversationThreadUpdateEvent(); // Broadcast event
        }
    }

    /**
     * Handle attachment download.
     *
     * @param conversation the conversation
     */
    public static void handleAttachmentDownload(Conversation conversation) {
        // Packs subject, sender and packet id into a message, with the packet id as stanza id, for
        // the download task.
        Message message = new Message();
        message.setSubject(conversation.getSubject());
        message.setFrom(conversation.getFrom());
        message.setStanzaId(conversation.getPacketId());

        // create task for downloading an attachment
        Context context = Cheeriest.getAppContext();
        GetDownloadByPacketIdAsync getDownloadByPacketIdAsync = new GetDownloadByPacketIdAsync(context, false, message);

        try {
            getDownloadByPacketIdAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation.getPacketId());

        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Handle download for paid attachment.
     *
     * @param selectedConversation the selected conversation
     * @param conversation         the conversation selected
     */
    public static void handlePaidAttachmentDownload(Conversation selectedConversation, Conversation conversation) {
        Message message = new Message();
        message.setSubject(conversation.getSubject());
        message.setFrom(conversation.getFrom());
        message.setStanzaId(conversation.getPacketId());

        // create task for download a paid attachment
        Context context = Cheeriest.getAppContext();
        GetDownloadByPacketIdAsync getDownloadByPacketIdAsync = new GetDownloadByPacketIdAsync( context,
                true, selectedConversation.getFrom(), selectedConversation.getTradeToken(), selectedConversation);
        try {
            getDownloadByPacketIdAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation.getPacketId());
        } catch (RejectedExecutionException e) {
        }

        // Broadcast as soon as the task is queued, before the download finishes, and also when the
        // task was rejected.
        ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent(); // Broadcast event
    }
}
