/*
 * Static helpers shared by the send tasks. sendChat pushes a stanza over the current XMPP
 * connection and records "Sent" or "Failed". updateDeliveryStatus writes that status through
 * UpdateConversationAsync and, on success, copies it into ConversationProvider's in-memory list
 * before broadcasting a thread update. composeMessageAttachmentBody builds the JSON body that
 * carries the S3 key of an attachment.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.messaging.conversation.MessagingConversationListener;
import com.norlavio.android.models.CheersMessage;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.LocationMessage;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.TradeMessage;
import com.norlavio.android.models.TransactionStatus;
import com.norlavio.android.utils.ExtensionElementHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class SendMessageHelper {

    /**
     * Returns true on failure, not on success. The message goes out only when the connection
     * exists, is connected and is authenticated; otherwise it is marked "Failed".
     */
    public static boolean sendChat(Context context, Chat chat, Message message) {
        boolean error = false;
        // The receipt request and the duplicate extension are attached before the connection
        // check, so they are present even on a message that is never sent.
        DeliveryReceiptRequest.addTo(message);
        message.addExtension(ExtensionElementHelper.createDuplicateExtension());

        try {
            ConnectionProvider connProvider = ConnectionProvider.getInstance();
            XMPPTCPConnection conn = connProvider.getConnection();
            if (conn  != null && conn.isConnected() && conn.isAuthenticated()) {
                ChatStateManager chatStateManager = ChatStateManager.getInstance(conn);
                // The chat state is set to active for this chat right before the stanza is sent.
                chatStateManager.setCurrentState(ChatState.active, chat);
                chat.sendMessage(message);
            } else {
                error = true;
            }
        } catch (SmackException.NotConnectedException e) {
            error = true;
        } catch (SmackException | XMPPException | NullPointerException | IllegalArgumentException e) {
            error = true;
        }

        // "Sent" only means sendMessage returned without an exception, not that the peer received
        // the message.
        if (error) {
            updateDeliveryStatus(context, message.getTo(), message.getStanzaId(), "Failed");
        } else {
            updateDeliveryStatus(context, message.getTo(), message.getStanzaId(), "Sent");
        }
        return error;
    }

    /**
     * The callers shown pass message.getTo() as conversationId. The update runs asynchronously,
     * and a rejected task leaves the status unchanged.
     */
    public static void updateDeliveryStatus(Context context, String conversationId, String packetId, String deliveryStatus) {
        MessagingConversationListener messagingConversationListener = new MessagingConversationListener() {
            @Override
            public void deliveryStatusUpdateSuccess(Conversation conversation) {
                ConversationProvider conversationProvider = ConversationProvider.getInstance();
                List<Conversation> conversationList = conversationProvider.getConversationList();
                // Scans from the last entry backwards and stops at the first entry whose packet id
                // matches. An entry that is null or has a null packet id throws
                // NullPointerException, which skips that entry.
                for(int i = conversationList.size() - 1; i >= 0; i--) {
                    try {
                        Conversation conv = conversationList.get(i);
                        if (conv.getPacketId().equals(conversation.getPacketId())) {
                            conv.setStatus(conversation.getStatus());
                            break;
                        }
                    } catch (NullPointerException e) {

                    }
                }

                // The broadcast happens even when no entry matched.
                conversationProvider.broadcastConversationThreadUpdateEvent();
            }

            @Override
            public void deliveryStatusUpdateError() {

            }
        };

        UpdateConversationAsync conversationAsync = new UpdateConversationAsync(context, messagingConversationListener);
        try {
            conversationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversationId, packetId, deliveryStatus);
        } catch (RejectedExecutionException e) {

        }
    }


    /**
     * Photo, video and audio produce TradeMessage JSON, with the original body as the token. Every
     * other type is parsed from the body as LocationMessage JSON, so that body must be valid
     * LocationMessage JSON.
     */
    public static String composeMessageAttachmentBody(CheersMessage cheersMessage) {
        String key = StringHelper.getKey(cheersMessage.getTo(), cheersMessage.getAttachmentName());
        String messageType = cheersMessage.getMessageType().getMessageType();

        if (MessageType.PHOTO.getMessageType().equals(messageType) ||
                MessageType.VIDEO.getMessageType().equals(messageType) ||
                MessageType.AUDIO.getMessageType().equals(messageType)) {

            TradeMessage tradeMessage = new TradeMessage();
            tradeMessage.setKey(key);
            tradeMessage.setPrice(cheersMessage.getAmount());
            tradeMessage.setToken(cheersMessage.getBody());
            tradeMessage.setTransactionId(cheersMessage.getTransactionId());
            // The status follows the price: an amount of 2.5 gives OFFER_SENT, and 0.0 or a
            // negative amount gives FREE.
            if (tradeMessage.getPrice() > 0.0) {
                tradeMessage.setTransactionStatus(TransactionStatus.OFFER_SENT.getName());
            } else {
                tradeMessage.setTransactionStatus(TransactionStatus.FREE.getName());
            }

            Gson gson = new Gson();
            return gson.toJson(tradeMessage);
        } else {
            Gson gson = new Gson();
            LocationMessage locationMessage = gson.fromJson(cheersMessage.getBody(), LocationMessage.class);
            // The location JSON keeps its parsed fields and gains the S3 key.
            locationMessage.setKey(key);

            return gson.toJson(locationMessage);
        }
    }
}
