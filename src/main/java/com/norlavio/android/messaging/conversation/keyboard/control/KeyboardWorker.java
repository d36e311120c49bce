package com.norlavio.android.messaging.conversation.keyboard.control;

import android.content.Context;

import com.norlavio.android.messaging.conversation.keyboard.SendMessageListener;
import com.norlavio.android.models.CheersMessage;

import org.jivesoftware.smack.chat.Chat;

public interface KeyboardWorker {

    /**
     * Sending is asynchronous. Results go to the listener rather than being returned, and chat may
     * be null when no chat is active.
     */
    void sendMessage(Context context, Chat chat, CheersMessage cheersMessage,
                     SendMessageListener sendMessageListener);

    /**
     * Send a user typing state notification to the other end of conversation.
     *
     * @param chatJid jid of the chat.
     */
    void sendComposingNotification(String chatJid);

    /**
     * Send a cancelled state notification to the other end of conversation.
     *
     * @param chatJid jid of the chat.
     */
    void sendCancelledNotification(String chatJid);
}
