/*
 * Runs the background work behind a conversation screen: loading a thread, retrying failed
 * downloads, resending failed messages and handing trade accept or decline to TradeHelper. Each
 * operation starts an AsyncTask on the shared thread pool and reacts through a listener once the
 * task reports back. The in-memory list in the ConversationProvider singleton and the current chat
 * in the ChatProvider singleton are shared state. Changes to that list end with
 * broadcastConversationThreadUpdateEvent so views redraw. A resend has a required order: delete
 * the stored original, then send a regenerated message, then save the conversations.
 */
package com.norlavio.android.messaging.conversation.list;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.Cheeriest;
import com.norlavio.android.Constants;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.messaging.conversation.MessagingConversationListener;
import com.norlavio.android.messaging.conversation.keyboard.SendMessageListener;
import com.norlavio.android.models.CheersMessage;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.TradeMessage;
import com.norlavio.android.models.TransactionStatus;
import com.norlavio.android.utils.ConversationHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.TradeHelper;
import com.norlavio.android.utils.xmpp.ChatManagerProvider;
import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.workers.GetConversationAsync;
import com.norlavio.android.workers.PersistDeleteMessageAsync;
import com.norlavio.android.workers.PersistTradeStatusAsync;
import com.norlavio.android.workers.SendMessageAsync;
import com.norlavio.android.workers.UpdateConversationAsync;
import com.norlavio.android.workers.UpdateConversationsAsync;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;

public class ConversationFragmentWorkerImpl implements ConversationFragmentWorker {

    ConversationFragmentPresenter presenter;

    public ConversationFragmentWorkerImpl(ConversationFragmentPresenter presenter) {

        this.presenter = presenter;
    }

    public void getConversations(Context context, ConversationFragmentListener listener, String tag) {

        // Tries to submit at most five times and sleeps 150 ms on the calling thread after each
        // failure. If all five fail, the caller is blocked for about 750 ms and the listener gets an
        // error. Interrupts during the sleep are ignored.
        for(int counter = 0; counter < 5; counter++) {
            try {
                GetConversationAsync getConversationAsync = new GetConversationAsync(context, listener);
                getConversationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tag);

                // Forcing the counter to 5 ends the loop after a successful submission and keeps
                // the counter == 4 check below from reporting an error.
                counter = 5;

            } catch (RejectedExecutionException ex) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException e) {

                }

            } catch (Exception ex) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException e) {

                }
            }
            // The fifth submission failed as well.
            if (counter == 4) {
                listener.conversationRetrieveError();
            }
        }
    }

    @Override
    public void acceptTradeRequest(Context context, final String fileId, final Conversation conversation,
        final TradeFlowListener listeners) {

        TradeHelper.initiateAcceptTradeFlow(context, fileId, conversation, listeners);
    }

    @Override
    public void declineTradeRequest(Context context, final String fileId, final Conversation conversation) {
        TradeHelper.initiateDeclineTradeFlow(context, fileId, conversation);
    }

    @Override
    public void checkIfForDownload(final Context context, final Conversation conversation,
        final ConversationFragment.ConversationClickListener listener) {

        // Picks one of three paths. A plain "Download Failed - Click to retry." status starts a
        // free redownload. A trade status of either download-failed kind restarts a paid download.
        // Anything else opens the attachment, unless the trade is already transferring data.
        String tradeStatus = conversation.getStatus();
        if(tradeStatus.equals("Download Failed - Click to retry.")) {
            handleFreeRedownload(context, conversation);
        } else if(conversation.getTradeStatus() != null
            && (conversation.getTradeStatus().equals(TransactionStatus.DOWNLOAD_FAILED.getName())
            || conversation.getTradeStatus().equals(TransactionStatus.DOWNLOAD_FAILED_AMAZON_SERVICE.getName()))) {

            // On a successful persist this listener updates the matching item in the shared list
            // and then starts the paid download with both the old and the persisted conversation.
            PaidAttachmentListener listener1 = new PaidAttachmentListener(context, conversation);

            PersistTradeStatusAsync async = new PersistTradeStatusAsync(Cheeriest.getAppContext(), listener1);
            try {
                // Marks the trade as DATA_TRANSFERRING before the download restarts. If the pool
                // rejects the task, the exception is swallowed and no download starts.
                async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    conversation.getTag(),
                    conversation.getTradeToken(),
                    TransactionStatus.DATA_TRANSFERRING.getName(),
                    conversation.getTradeDetails(),
                    conversation.getDate());

            } catch (RejectedExecutionException ex) { }
        } else if(conversation.getTradeStatus() == null ||
            !conversation.getTradeStatus().equals(TransactionStatus.DATA_TRANSFERRING.getName())) {

            // The attachment opens only when no transfer is running. With a DATA_TRANSFERRING
            // status none of the branches acts, so the click does nothing.
            listener.onOpenAttachment(conversation);
        }
    }

    @Override
    public void checkIfForResend(Context context, final Conversation conversation,
        final ConversationFragment.ResendCheckListener listener) {

        String tradeStatus = conversation.getStatus();
        // Only these two status strings can lead to a resend. Every other status falls through to
        // opening the attachment.
        if(tradeStatus.equals("Upload Failed")
            || tradeStatus.equals("Failed")) {

            Gson gson = new Gson();
            // The price decides whether a resend is allowed. A text has none; any other body is
            // JSON read as TradeMessage.
            TradeMessage tradeMessage = MessageType.CHAT.getMessageType().equals(conversation.getSubject())
                    ? new TradeMessage() : gson.fromJson(conversation.getBody(), TradeMessage.class);
            // A price of 0 or less, including the empty TradeMessage used for text chat, lets the
            // resend go ahead. For example, a price of 5 blocks it.
            if(tradeMessage.getPrice() > 0) {
                listener.onResendNotPermitted();
            } else {
                listener.onResending();
                // onResending is reported before the async delete starts, so the listener learns
                // of the result through later callbacks.
                deleteOriginalMessage(conversation, listener);
            }

        } else {
            listener.onOpenAttachment(conversation);
        }
    }

    /**
     * Compares only the name parts of the two JIDs, so a different resource does not cause a new
     * chat. On a mismatch a new chat replaces the provider's current one and is returned. It reuses
     * the old chat's first listener, or null if the old chat has none. If the provider has no chat,
     * null is returned.
     */
    private Chat getChat(String recipient) {
        ChatProvider provider = ChatProvider.getInstance();
        final Chat chat = provider.getChat();
        if(chat != null) {
            String to = StringHelper.extractNameFromJid(recipient);
            String currentRepient = StringHelper.extractNameFromJid(chat.getParticipant());

            if(!to.equals(currentRepient)) {
                ChatManager chatManager = ChatManagerProvider.getInstance().getChatManager();

                Collection<ChatMessageListener> chatMessageListeners = chat.getListeners();
                ChatMessageListener listener = null;
                if(!chatMessageListeners.isEmpty()) {
                    listener = chatMessageListeners.iterator().next();
                }

                final Chat newChat = chatManager.createChat(recipient, listener);

                provider.setChat(newChat);
            }
        }
        // Returns whatever the provider holds now: the unchanged chat, or the replacement just
        // set.
        return provider.getChat();
    }

    /**
     * Order matters: the stored original is deleted first, and the resend starts only once that
     * delete succeeds. A failed delete or a rejected send reports onResendFailed; a rejected
     * delete submission produces no further callback after onResending.
     */
    private void deleteOriginalMessage(final Conversation conversation,
        final ConversationFragment.ResendCheckListener listener) {

        PersistDeleteMessageAsync async = new PersistDeleteMessageAsync(Cheeriest.getAppContext(),
            new DatabaseTransactionListener() {
                @Override
                public void onTransactionSuccess(Object data) {
                    listener.onOriginalDeleted();

                    CheersMessage cheersMessage = CheersMessage.generateCheersMessage(conversation);

                    // Rebuilds the outgoing message from the stored conversation, then switches
                    // the shared chat to its recipient if needed before sending.
                    Chat chat = getChat(cheersMessage.getTo());

                    // Success reaches the caller only after the message is persisted, not when it
                    // is sent.
                    ResendMessageListener resendMessageListener
                        = new ResendMessageListener(listener);

                    SendMessageAsync sendMessageAsync = new SendMessageAsync(Cheeriest.getAppContext(),
                        chat, resendMessageListener);

                    try {
                        sendMessageAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersMessage);

                    } catch (RejectedExecutionException ex) {
                        listener.onResendFailed();
                    }
                }

                @Override
                public void onTransactionError() {
                    listener.onResendFailed();
                }
            });
        try {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);

        } catch (RejectedExecutionException ex) { }
    }

    /**
     * Sets the status to "Pending" first so the update task stores that value. If the pool rejects
     * the task, the in-memory status is put back to what it was.
     */
    private void handleFreeRedownload(final Context context, final Conversation conversation) {
        String previousStatus = conversation.getStatus();
        conversation.setStatus("Pending");

        // When the stored status update succeeds, freeAttachmentListener starts the download.
        UpdateConversationAsync async = new UpdateConversationAsync(context, freeAttachmentListener);

        try {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                conversation.getFrom(),
                conversation.getPacketId(),
                conversation.getStatus());

        } catch (RejectedExecutionException ex) {
            conversation.setStatus(previousStatus);
        }

        // The broadcast fires whether or not the task was accepted, so views redraw with either
        // the pending or the restored status.
        ConversationProvider provider = ConversationProvider.getInstance();
        provider.broadcastConversationThreadUpdateEvent();
    }

    /**
     * Saves the resent conversation in the background. A rejected submission is dropped without a
     * callback.
     */
    private void updateConversations(Conversation conversation) {
        UpdateConversationsAsync async = new UpdateConversationsAsync(Cheeriest.getAppContext());

        try {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);

        } catch (RejectedExecutionException ex) { }
    }

    /**
     * Scans the shared list from the end, so the last item whose trade token matches gets the new
     * trade status and attachment path. Later matches are not checked.
     */
    private void updateConversation(Conversation conversation) {
        ConversationProvider conversationProvider = ConversationProvider.getInstance();
        List<Conversation> conversations = conversationProvider.getConversationList();

        int itemSize = conversations.size() - 1;
        for(int i=itemSize; i>=0; i--) {
            try {
                Conversation item = conversations.get(i);

                if(item.getTradeToken().equals(conversation.getTradeToken())) {
                    item.setTradeStatus(conversation.getTradeStatus());
                    item.setAttachmentsPath(conversation.getAttachmentsPath());

                    break;
                }
            } catch (NullPointerException ex) { }
        }

        // Broadcasts even when nothing matched, so listeners always get a redraw signal.
        conversationProvider.broadcastConversationThreadUpdateEvent();
    }

    /**
     * Maps send results onto the resend listener. Only a send error and a persist success reach
     * it; the other two callbacks are ignored.
     */
    private class ResendMessageListener implements SendMessageListener {

        private ConversationFragment.ResendCheckListener listener;

        public ResendMessageListener(ConversationFragment.ResendCheckListener listener) {
            this.listener = listener;
        }

        @Override
        public void sendMessageError() {
            listener.onResendFailed();
        }

        @Override
        public void sendMessageSuccess() { }

        @Override
        public void persistError() { }

        @Override
        public void persistSuccess(Conversation conversation) {
            // Success is reported first, and then the conversation is saved through
            // updateConversations.
            listener.onResendSuccess(conversation);

            updateConversations(conversation);
        }
    }

    /**
     * Ignores errors. After the "Pending" status is stored, it hands the conversation to the
     * download helper.
     */
    private MessagingConversationListener freeAttachmentListener = new MessagingConversationListener() {

        @Override
        public void deliveryStatusUpdateError() {
        }

        @Override
        public void deliveryStatusUpdateSuccess(Conversation conversation) {
            ConversationHelper.handleAttachmentDownload(conversation);
        }
    };

    /**
     * Keeps the conversation as it was before the persist so the download helper can compare it
     * with the persisted copy.
     */
    private class PaidAttachmentListener implements DatabaseTransactionListener {

        private Context context;
        private Conversation conversation;

        public PaidAttachmentListener(Context context, Conversation conversation) {
            this.context = context;
            this.conversation = conversation;
        }

        @Override
        public void onTransactionSuccess(Object data) {
            // The transaction result is taken to be the persisted Conversation; any other type
            // would throw ClassCastException.
            Conversation newConversation = (Conversation) data;

            updateConversation(newConversation);

            ConversationHelper.handlePaidAttachmentDownload(conversation, newConversation);
        }

        @Override
        public void onTransactionError() { }
    }
}
