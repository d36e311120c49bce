/*
 * Sends an already built stanza on the chat held by ChatProvider, setting the chat state to active
 * first. Exceptions are caught and the result is always null, so callers get no outcome.
 */
package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;

public class SendStatusMessageAsync extends AsyncTask<Message, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Message... params) {
        // Only the first argument is read.
        Message managedMessage = params[0];

        ConnectionProvider connProvider = ConnectionProvider.getInstance();
        ChatProvider chatProvider = ChatProvider.getInstance();
        Chat chat = chatProvider.getChat();

        try {
            XMPPTCPConnection xmpptcpConnection = connProvider.getConnection();
            // Without a connection or a ChatStateManager, nothing is sent and nothing is reported.
            if (xmpptcpConnection != null) {
                ChatStateManager stateManager = ChatStateManager.getInstance(xmpptcpConnection);
                if (stateManager != null) {
                    stateManager.setCurrentState(ChatState.active, chat);
                    // A null chat from ChatProvider throws NullPointerException here, which the
                    // catch below absorbs.
                    chat.sendMessage(managedMessage);
                }
            }
        } catch (SmackException | XMPPException | NullPointerException | IllegalArgumentException e) {

        }

        return null;
    }
}
