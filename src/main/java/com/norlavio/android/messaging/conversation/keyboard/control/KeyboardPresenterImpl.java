/*
 * Sends composed messages and reacts to their outcome. sendMessage first switches the shared chat
 * in ChatProvider when the recipient's name differs from the current participant's. It then hands
 * the message to a KeyboardWorker and passes itself as the SendMessageListener. The context saved
 * on each sendMessage is what the later failure toast and conversation update use, so those
 * callbacks rely on a send having been started first. When a conversation is persisted, it is
 * added to the shared conversation list, a thread update is broadcast, and a background update
 * task is started.
 */
package com.norlavio.android.messaging.conversation.keyboard.control;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norlavio.android.R;
import com.norlavio.android.messaging.conversation.keyboard.SendMessageListener;
import com.norlavio.android.models.CheersMessage;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ChatManagerProvider;
import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.workers.UpdateConversationsAsync;

import java.util.Collection;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;

/**
 * Presenter responsible for message composition.
 */
public class KeyboardPresenterImpl implements KeyboardPresenter, SendMessageListener {
    private KeyboardView keyboardView;
    private KeyboardWorker keyboardWorker;
    /**
     * Set on every sendMessage call and read only by the listener callbacks.
     */
    private Context context;

    public KeyboardPresenterImpl(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
        keyboardWorker = new KeyboardWorkerImpl();
    }

    @Override
    public void sendMessage(Context context, CheersMessage cheersMessage) {
        this.context = context;
        ChatProvider chatProvider = ChatProvider.getInstance();

        // Start a new chat if the recipient differs from the current chat participant.
        Chat chat = chatProvider.getChat();
        // With no current chat, nothing is switched and the worker gets whatever chat the provider
        // holds.
        if (chat != null) {
            // Only the extracted names are compared, so two addresses whose names match keep using
            // the current chat.
            String nextChatJid = StringHelper.extractNameFromJid(cheersMessage.getTo());
            String currentChatJid = StringHelper.extractNameFromJid(chat.getParticipant());
            if (!nextChatJid.equals(currentChatJid)) {
                ChatManager chatManager = ChatManagerProvider.getInstance().getChatManager();
                Collection<ChatMessageListener> listeners = chat.getListeners();

                // The old chat's first listener, if any, is attached to the new chat so incoming
                // messages reach the same handler; with no listeners, null is passed.
                ChatMessageListener chatMessageListener = null;
                if (!listeners.isEmpty()) {
                    chatMessageListener = listeners.iterator().next();
                }

                Chat nextChat = chatManager.createChat(cheersMessage.getTo(), chatMessageListener);
                // Storing the new chat makes the provider return it for this send and for later
                // typing and paused notifications.
                chatProvider.setChat(nextChat);
            }
        }
        keyboardWorker.sendMessage(context, chatProvider.getChat(), cheersMessage, this);
    }

    @Override
    public void sendComposingNotification(String chatJid) {
        keyboardWorker.sendComposingNotification(chatJid);
    }

    @Override
    public void sendCancelledNotification(String chatJid) {
        keyboardWorker.sendCancelledNotification(chatJid);
    }

    @Override
    public void sendMessageSuccess() { }

    @Override
    public void sendMessageError() {
        // Uses the context stored by the most recent sendMessage.
        Toast.makeText(context, context.getString(R.string.message_sending_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void persistSuccess(Conversation conversation) {
        ConversationProvider conversationProvider = ConversationProvider.getInstance();
        // The shared list is changed in place before the broadcast, so listeners reading it see
        // the new conversation.
        conversationProvider.getConversationList().add(conversation);
        conversationProvider.broadcastConversationThreadUpdateEvent();

        UpdateConversationsAsync updateConversationsAsync = new UpdateConversationsAsync(context);
        try {
            updateConversationsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
        } catch (RejectedExecutionException rJE) {
            // The task could not be scheduled; it is skipped.
        }
    }

    @Override
    public void persistError() { }
}
