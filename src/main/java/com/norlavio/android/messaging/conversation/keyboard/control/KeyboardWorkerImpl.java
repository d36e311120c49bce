/*
 * Does the network work behind the keyboard. sendMessage runs SendMessageAsync on the shared
 * AsyncTask thread pool. If scheduling is rejected, the listener gets a send error right away on
 * the calling thread. The two notification methods set the XMPP chat state to composing or paused
 * on the chat currently held by ChatProvider. The chatJid argument is not read. A state is sent
 * only when the shared connection exists and is both connected and authenticated; otherwise
 * nothing happens.
 */
package com.norlavio.android.messaging.conversation.keyboard.control;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.messaging.conversation.keyboard.SendMessageListener;
import com.norlavio.android.models.CheersMessage;
import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ChatStateManagerProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.workers.SendMessageAsync;

import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;

public class KeyboardWorkerImpl implements KeyboardWorker {
    private String TAG = KeyboardWorkerImpl.class.getName();

    @Override
    public void sendMessage(Context context, Chat chat, CheersMessage cheersMessage,
                            SendMessageListener sendMessageListener) {
        SendMessageAsync sendMessageAsync = new SendMessageAsync(context, chat, sendMessageListener);
        try {
            // THREAD_POOL_EXECUTOR lets this send run in parallel instead of queuing behind other
            // AsyncTasks on the default serial executor.
            sendMessageAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersMessage);
        } catch (RejectedExecutionException rEJ) {
            // The task could not be scheduled; the message is not sent.
            sendMessageListener.sendMessageError();
        }
    }

    @Override
    public void sendComposingNotification(String chatJid) {
        ChatProvider chatProvider = ChatProvider.getInstance();
        ConnectionProvider connectionProvider = ConnectionProvider.getInstance();

        try {
            XMPPTCPConnection connection = connectionProvider.getConnection();
            if (connection != null) {
                // A missing connection, or one that is not connected or not authenticated,
                // silently skips the notification.
                if (connection.isConnected() && connection.isAuthenticated()) {
                    ChatStateManager chatStateManager = ChatStateManagerProvider.getInstance()
                            .getChatStateManager();

                    chatStateManager.setCurrentState(ChatState.composing, chatProvider.getChat());
                }
            }
        } catch (XMPPException | SmackException | NullPointerException | IllegalArgumentException e) {
            // There was an error while trying to set the state.
        }
    }

    @Override
    public void sendCancelledNotification(String chatJid) {
        ChatProvider chatProvider = ChatProvider.getInstance();
        ConnectionProvider connectionProvider = ConnectionProvider.getInstance();

        try {
            XMPPTCPConnection connection = connectionProvider.getConnection();
            if (connection != null) {
                if (connection.isConnected() && connection.isAuthenticated()) {
                    ChatStateManager chatStateManager = ChatStateManagerProvider.getInstance()
                            .getChatStateManager();

                    // Cancelling is signalled as paused, which ChatStateMessageListener on the
                    // other end shows as "Online".
                    chatStateManager.setCurrentState(ChatState.paused, chatProvider.getChat());
                }
            }
        } catch (XMPPException | SmackException | NullPointerException | IllegalArgumentException e) {
            // There was an error while trying to set the state.
        }
    }
}
