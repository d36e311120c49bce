package com.norlavio.android.messaging.conversation.list;

import com.norlavio.android.models.Conversation;

import java.util.List;

/**
 * Interface for callbacks on retrieve/fetch of conversations operation
 */
public interface ConversationFragmentListener {
    /**
     * Used to call when there is an error on retrieving of conversations
     */
    void conversationRetrieveError();

    /**
     * Used to call when retrieve of conversations are successful
     *
     * @param conversations {@link List<Conversation>}
     */
    void conversationRetrieveSuccess(List<Conversation> conversations);
}
