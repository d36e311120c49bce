/*
 * Callbacks for incoming chat events: typing pauses and composing, a received conversation or
 * notification, and a receive failure.
 */
package com.norlavio.android.utils.xmpp;

import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.Notification;

public interface ReceiveMessageListener {
    void receivedPausedState();
    void receivedComposingState();
    void receiveMessageSuccess(Conversation conversation);
    void receiveNotificationSuccess(Notification notification);
    void receiveMessageError();
}
