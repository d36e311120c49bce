/*
 * Holds the ChatStateManager for the current connection. ConnectionProvider sets it each time it
 * builds a connection; until then getChatStateManager returns null.
 */
package com.norlavio.android.utils.xmpp;

import org.jivesoftware.smackx.chatstates.ChatStateManager;

public class ChatStateManagerProvider {

    private static ChatStateManagerProvider instance = new ChatStateManagerProvider();
    ChatStateManager chatStateManager;

    public static ChatStateManagerProvider getInstance() {
        return instance;
    }

    private ChatStateManagerProvider() {

    }

    public ChatStateManager getChatStateManager() {
        return chatStateManager;
    }

    public void setChatStateManager(ChatStateManager chatStateManager) {
        this.chatStateManager = chatStateManager;
    }
}
