package com.norlavio.android.utils.xmpp;

import org.jivesoftware.smack.chat.Chat;

/**
 * Holds the chat of the conversation that is open on screen. The conversation screens set it when
 * they open a thread; it is null until then.
 */
public class ChatProvider {

    private static ChatProvider instance = new ChatProvider();
    Chat chat;

    public static ChatProvider getInstance() {
        return instance;
    }

    private ChatProvider() {

    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }
}
