/*
 * Sends a photo, video, audio or location message over XMPP chat through a fixed chain of steps.
 * First it builds the stanza and stores a "Pending" conversation row through PersistMessageAsync.
 * When that write succeeds, it uploads the attachment to S3. When that upload completes, it
 * uploads a separate preview file, and only after both uploads complete does it send the chat
 * message. If either upload fails, the row is marked "Upload Failed" and the SendMessageListener
 * gets an error. Both uploads share the one TransferManager created in the constructor, and
 * whichever callback ends the chain shuts it down.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.net.Uri;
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
import com.norlavio.android.utils.StringHelper;

import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * The Boolean result is false only when the executor rejects the persistence task, and every other
 * path returns true.
 */
public class SendAttachmentMessageAsync extends AsyncTask<CheersMessage, Void, Boolean> {

    private final String TAG = SendAttachmentMessageAsync.class.getName();

    private Context context;
    private SendMessageListener sendMessageListener;
    private Chat chat;
    /**
     * The local file for the preview upload, which starts only after the main attachment upload
     * has completed.
     */
    private Uri previewURI;
    /**
     * The S3 key for the preview upload; unlike the attachment key, it is supplied by the caller
     * rather than derived here.
     */
    private String previewKey;

    /**
     * Built once per task from the context's S3 client; both uploads run on it.
     */
    private TransferManager transferManager;

    public SendAttachmentMessageAsync(Context context, Chat chat, String previewKey, Uri previewURI, SendMessageListener sendMessageListener) {
        this.context = context;
        this.chat = chat;
        this.previewKey = previewKey;
        this.previewURI = previewURI;
        this.sendMessageListener = sendMessageListener;

        AWSCredentialsProvider credentialsProvider = AuthenticationUtils.getCredProvider(context);
        transferManager = new TransferManager(AuthenticationUtils.getS3Client(context));
    }

    @Override
    protected Boolean doInBackground(CheersMessage... params) {
        // Only the first argument is read, so calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        CheersMessage cheersMessage = params[0];

        // With no sender JID nothing is built or stored and true is returned, so onPostExecute
        // reports no error.
        String sender = StringHelper.getSenderJID();
        if (sender != null) {
            Message message = new Message(cheersMessage.getTo(), Message.Type.chat);
            message.setFrom(sender);
            message.setSubject(cheersMessage.getMessageType().getMessageType());

            // Any type other than these four is neither stored nor sent, and the task still
            // returns true.
            if (MessageType.PHOTO.getMessageType().equals(message.getSubject()) ||
                    MessageType.VIDEO.getMessageType().equals(message.getSubject()) ||
                    MessageType.AUDIO.getMessageType().equals(message.getSubject()) ||
                    MessageType.LOCATION.getMessageType().equals(message.getSubject())) {

                // The body carries the same key that onTransactionSuccess uploads to, because both
                // call StringHelper.getKey with the recipient and the attachment name.
                String body = SendMessageHelper.composeMessageAttachmentBody(cheersMessage);

                message.setBody(body);

                // persistence db.
                DatabaseTransactionListener databaseTransactionListener = new ChatAttachmentPersistListener(context, chat, cheersMessage, message);
                // The upload begins only from this listener's onTransactionSuccess, so a failed
                // database write never uploads anything.
                PersistMessageAsync persistMessageTask = new PersistMessageAsync(context, sendMessageListener, databaseTransactionListener);

                // The stored row holds the local path of the attachment, so getUri() must not be
                // null here.
                Conversation conversation = Conversation.generateConversation(message, "Pending", cheersMessage.getProfileName(), cheersMessage.getUri().getPath(), false);
                try {
                    // A rejected submission returns false, which onPostExecute turns into
                    // sendMessageError.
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
        // On success nothing is reported here; later failures arrive through the listener
        // callbacks.
        if (!result) {
            sendMessageListener.sendMessageError();
        }
    }

    /**
     * This inner class is non-static so it can reach the outer task's transferManager, previewURI,
     * previewKey and sendMessageListener.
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
            String bucketName = StringHelper.getBucketName();
            String key = StringHelper.getKey(cheersMessage.getTo(), cheersMessage.getAttachmentName());
            ProgressListener progressListener = new ProgressListener() {
                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    // The preview upload is started from inside the completion callback, so the
                    // two uploads run one after the other and never overlap.
                    if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
                        ProgressListener thumbnailListener = new ProgressListener() {
                            @Override
                            public void progressChanged(ProgressEvent progressEvent) {
                                if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
                                    // Passing false stops the transfer manager's threads but
                                    // leaves its S3 client open; the chat is sent only once both
                                    // uploads have completed.
                                    transferManager.shutdownNow(false);
                                    SendMessageHelper.sendChat(context, chat, message);
                                }
                                // A failed preview upload marks the row "Upload Failed" and
                                // reports an error.
                                if (progressEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE) {
                                    transferManager.shutdownNow(false);
                                    SendMessageHelper.updateDeliveryStatus(context, message.getTo(), message.getStanzaId(), "Upload Failed");
                                    sendMessageListener.sendMessageError();
                                }
                            }
                        };
                        UploadModel uploadThumbnail = new UploadModel(context, previewURI, transferManager, thumbnailListener);
                        // Calling run() directly executes the upload on the current thread instead
                        // of starting a new one.
                        uploadThumbnail.getUploadRunnable(bucketName, previewKey).run();
                    }
                    // If the main upload fails, the preview is never attempted and no chat is
                    // sent.
                    if (progressEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE) {
                        transferManager.shutdownNow(false);
                        SendMessageHelper.updateDeliveryStatus(context, message.getTo(), message.getStanzaId(), "Upload Failed");
                        sendMessageListener.sendMessageError();
                    }
                }
            };
            UploadModel uploadModel = new UploadModel(context, cheersMessage.getUri(), transferManager, progressListener);
            // The chain starts here, on whatever thread delivered the persistence callback.
            uploadModel.getUploadRunnable(bucketName, key).run();
        }

        @Override
        public void onTransactionError() {
            // A failed database write ends the chain before any upload.
            sendMessageListener.sendMessageError();
        }
    }
}
