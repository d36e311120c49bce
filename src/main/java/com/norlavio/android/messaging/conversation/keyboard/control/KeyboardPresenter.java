package com.norlavio.android.messaging.conversation.keyboard.control;

import android.content.Context;

import com.norlavio.android.models.CheersMessage;

/**
 * Presenter responsible for message composition.
 */
public interface KeyboardPresenter {

    /**
     * Method sends Cheers message to recipient.
     *
     * @param cheersMessage encapsulation of plain text to be sent.
     */
    void sendMessage(Context context, CheersMessage cheersMessage);

    /**
     * Sends a notification about user's typing state.
     *
     * @param chatJid jid of the chat.
     */
    void sendComposingNotification(String chatJid);

    /**
     * Sends a notification about cancelled message.
     *
     * @param chatJid jid of the chat.
     */
    void sendCancelledNotification(String chatJid);
}
