/*
 * Two notification texts, read from string resources through the context returned by
 * Cheeriest.getAppContext.
 */
package com.norlavio.android.models;

import com.norlavio.android.Cheeriest;
import com.norlavio.android.R;

public enum NotificationMessage {
    /**
     * These calls run once, when the enum class is first initialized. The context must be
     * available by then, and each constant keeps the text read at that moment.
     */
    CONNECTION_REQUEST(Cheeriest.getAppContext()
            .getString(R.string.message_connection_request)),
    CONNECTION_CONFIRMATION(Cheeriest.getAppContext()
            .getString(R.string.message_connection_accept));


    private String notificationMessage;


    NotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;

    }


    public String getNotificationMessage() {
        return notificationMessage;
    }

}
