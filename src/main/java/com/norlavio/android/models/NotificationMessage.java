package com.norlavio.android.models;

import android.content.res.Resources;

import com.norlavio.android.R;

/**
 * Each text is read once from resources when the enum class is first loaded, and then kept
 * unchanged.
 */
public enum NotificationMessage {
    CONNECTION_REQUEST(Resources.getSystem()
            .getString(R.string.message_connection_request)),
    CONNECTION_CONFIRMATION(Resources.getSystem()
            .getString(R.string.message_connection_accept));


    private String notificationMessage;


    NotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;

    }


    public String getNotificationMessage() {
        return notificationMessage;
    }

}
