package com.norlavio.android.models;

/**
 * Body of a "Birthday Notification" headline: whose birthday it is (user name and profile name)
 * and the text to show.
 */
public class MessageNotification {

    private String user;
    private String profileName;
    private String message;

    public String getUser() {
        return user;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getMessage() {
        return message;
    }
}
