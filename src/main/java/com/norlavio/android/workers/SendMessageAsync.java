/*
 * Stores an outgoing chat message as a "Pending" conversation row and, once that write succeeds,
 * sends it over XMPP. Photo, video, audio and location messages first upload their attachment to
 * S3 and are sent only when that upload completes; a failed upload marks the row "Upload Failed".
 * All other types are stored with their body and sent as soon as the write succeeds. Gift messages
 * are the exception: their stored body is re-serialized with the message amount as the price. The
 * SendMessageListener receives an error when the write cannot be scheduled, when the write fails,
 * or when an upload fails.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.norlavio.android.aws.model.UploadModel;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.messaging.conversation.keyboard.SendMessageListener;
import com.norlavio.android.models.CheersMessage;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.TradeMessage;
import com.norlavio.android.utils.StringHelper;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * Returns false only when the executor rejects one of the persistence tasks.
 */
public class SendMessageAsync extends AsyncTask<CheersMessage, Void, Boolean> {

    private final String TAG = SendMessageAsync.class.getName();

    private Context context;
    private SendMessageListener sendMessageListener;
    private Chat chat;

    /**
     * Only the attachment branch uses this; the upload callback shuts it down when the transfer
     * ends.
     */
    private TransferManager transferManager;

    public SendMessageAsync(Context context, Chat chat, SendMessageListener sendMessageListener) {
        this.context = context;
        this.chat = chat;
        this.sendMessageListener = sendMessageListener;

        AWSCredentialsProvider credentialsProvider = AuthenticationUtils.getCredProvider(context);
        transferManager = new TransferManager(AuthenticationUtils.getS3Client(context));
    }

    @Override
    protected Boolean doInBackground(CheersMessage... params) {
        // Only the first argument is read, and execute must be given at least one.
        CheersMessage cheersMessage = params[0];

        // With no sender JID nothing happens and true is returned, so no error is reported.
        String sender = StringHelper.getSenderJID();
        if (sender != null) {
            Message message = new Message(cheersMessage.getTo(), Message.Type.chat);
            message.setFrom(sender);
            message.setSubject(cheersMessage.getMessageType().getMessageType());

            // This branch stores the local file path and starts an S3 upload, without a preview
            // step.
            if (MessageType.PHOTO.getMessageType().equals(message.getSubject()) ||
                    MessageType.VIDEO.getMessageType().equals(message.getSubject()) ||
                    MessageType.AUDIO.getMessageType().equals(message.getSubject()) ||
                    MessageType.LOCATION.getMessageType().equals(message.getSubject())) {

                String body = SendMessageHelper.composeMessageAttachmentBody(cheersMessage);

                message.setBody(body);

                // persistence db.
                DatabaseTransactionListener databaseTransactionListener = new ChatAttachmentPersistListener(context, chat, cheersMessage, message);
                PersistMessageAsync persistMessageTask = new PersistMessageAsync(context, sendMessageListener, databaseTransactionListener);

                // getUri() must not be null for attachment messages, because its path is stored in
                // the row.
                Conversation conversation = Conversation.generateConversation(message, "Pending", cheersMessage.getProfileName(), cheersMessage.getUri().getPath(), false);
                try {
                    persistMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
                } catch(RejectedExecutionException e) {
                    return false;
                }

            } else {
                // The outgoing stanza keeps the caller's body unchanged; only the stored row can
                // differ.
                message.setBody(cheersMessage.getBody());

                String body = cheersMessage.getBody();
                // For gifts the body must be TradeMessage JSON. Its price is replaced by the
                // amount; for example, a body with any price and an amount of 5.0 is stored as
                // JSON with a price of 5.0.
                if (MessageType.GIFT.getMessageType().equals(message.getSubject())) {
                    Gson gson = new Gson();
                    TradeMessage tradeMessage = gson.fromJson(cheersMessage.getBody(), TradeMessage.class);
                    tradeMessage.setPrice(cheersMessage.getAmount());

                    body = gson.toJson(tradeMessage);
                }

                // persistence db.
                DatabaseTransactionListener databaseTransactionListener = new ChatPersistListener(context, chat, message);
                // ChatPersistListener sends the stanza once the row is written.
                PersistMessageAsync persistMessageTask = new PersistMessageAsync(context, sendMessageListener, databaseTransactionListener);

                // This overload takes the stored body separately and an empty path, because there
                // is no local file.
                Conversation conversation = Conversation.generateConversation(message, body, "Pending", cheersMessage.getProfileName(), "", false);
                try {
                    persistMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
                } catch(RejectedExecutionException e) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!result) {
            sendMessageListener.sendMessageError();
        }
    }

    /**
     * Text path: once the row is stored, the stanza is sent directly, and sendChat itself records
     * "Sent" or "Failed".
     */
    private class ChatPersistListener implements DatabaseTransactionListener {

        private Message message;
        private Chat chat;
        private Context context;

        public ChatPersistListener(Context context, Chat chat, Message message) {
            this.context = context;
            this.chat = chat;
            this.message = message;
        }

        @Override
        public void onTransactionSuccess(Object response) {
            SendMessageHelper.sendChat(context, chat, message);
        }

        @Override
        public void onTransactionError() {
            sendMessageListener.sendMessageError();
        }
    }

    /**
     * Attachment path with a single upload: the chat is sent as soon as the attachment upload
     * completes.
     */
    private class ChatAttachmentPersistListener implements DatabaseTransactionListener {

        private Message message;
        private Chat chat;
        private Context context;

        private CheersMessage cheersMessage;

        public ChatAttachmentPersistListener(Context context, Chat chat, CheersMessage cheersMessage, Message message) {
            this.context = context;
            this.chat = chat;
            this.cheersMessage = cheersMessage;
            this.message = message;
        }

        @Override
        public void onTransactionSuccess(Object response) {
            // The same key composeMessageAttachmentBody wrote into the body, so the upload lands
            // where the message says it is.
            String key = StringHelper.getKey(cheersMessage.getTo(), cheersMessage.getAttachmentName());
            String bucketName = StringHelper.getBucketName();
            ProgressListener progressListener = new ProgressListener() {
                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
                        // Passing false stops the transfer manager's threads but keeps its S3
                        // client open.
                        transferManager.shutdownNow(false);
                        SendMessageHelper.sendChat(context, chat, message);
                    }

                    // On failure no chat is sent; the row becomes "Upload Failed" and the listener
                    // is told.
                    if (progressEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE) {
                        transferManager.shutdownNow(false);
                        SendMessageHelper.updateDeliveryStatus(context, message.getTo(), message.getStanzaId(), "Upload Failed");
                        sendMessageListener.sendMessageError();
                    }
                }
            };
            UploadModel uploadModel = new UploadModel(context, cheersMessage.getUri(), transferManager, progressListener);
            // run() executes the upload on the current thread.
            uploadModel.getUploadRunnable(bucketName, key).run();
        }

        @Override
        public void onTransactionError() {
            // A failed database write ends the chain before any upload.
            sendMessageListener.sendMessageError();
        }
    }
}
