/*
 * Holds the ChatManager for the current connection. ConnectionProvider sets it whenever it builds
 * a connection, and it is null before that.
 */
package com.norlavio.android.utils.xmpp;

import org.jivesoftware.smack.chat.ChatManager;

public class ChatManagerProvider {

    private static ChatManagerProvider instance = new ChatManagerProvider();
    ChatManager chatManager;

    public static ChatManagerProvider getInstance() {
        return instance;
    }

    private ChatManagerProvider() {

    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    public void setChatManager(ChatManager chatManager) {
        this.chatManager = chatManager;
    }
}
