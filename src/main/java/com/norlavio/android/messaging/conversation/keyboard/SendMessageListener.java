package com.norlavio.android.messaging.conversation.keyboard;

import com.norlavio.android.models.Conversation;

/**
 * Listener which gives us feedback about what is happening with messages having been sent
 * as well as persisted.
 */
public interface SendMessageListener {

    void sendMessageSuccess();

    void sendMessageError();

    /**
     * Receives the stored conversation, which the presenter appends to its cached list.
     */
    void persistSuccess(Conversation conversation);

    void persistError();
}
