/*
 * Callback pair for the outcome of a conversation delivery status update.
 */
package com.norlavio.android.messaging.conversation;

import com.norlavio.android.models.Conversation;

public interface MessagingConversationListener {
    void deliveryStatusUpdateSuccess(Conversation data);
    void deliveryStatusUpdateError();
}
