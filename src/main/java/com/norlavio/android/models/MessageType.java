/*
 * Message kinds, each with the lower-case string used for it; getMessageType(String) converts such
 * a string back to its constant.
 */
package com.norlavio.android.models;

public enum MessageType {
    CHAT("chat"),
    STICKER_BUNDLED("sticker_bundled"),
    STICKER_ADDITIONAL("sticker_additional"),
    PHOTO("photo"),
    VIDEO("video"),
    LOCATION("location"),
    AUDIO("audio"),
    GIFT("gift"),
    TRANSACTION_STATUS("transaction_status"),
    UPLOAD_DUMMY("upload_dummy"),
    PROFILE_UPDATED("profile_updated");

    private String messageType;

    MessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }


    /**
     * Checks each string in turn with case-sensitive equals. "video" returns VIDEO, "Video" or any
     * unlisted string returns null, and null throws NullPointerException. A new constant needs its
     * own branch here, or its string will map to null.
     */
    public static MessageType getMessageType(String messageType) {

        return (messageType.equals("chat") ? CHAT : messageType.equals("sticker_bundled") ? STICKER_BUNDLED
                : messageType.equals("sticker_additional") ? STICKER_ADDITIONAL : messageType.equals("photo") ? PHOTO
                : messageType.equals("video") ? VIDEO : messageType.equals("location") ? LOCATION : messageType.equals("audio") ? AUDIO
                : messageType.equals("gift") ? GIFT : messageType.equals("transaction_status") ? TRANSACTION_STATUS
                : messageType.equals("upload_dummy") ? UPLOAD_DUMMY : messageType.equals("profile_updated") ? PROFILE_UPDATED : null);
    }

}
