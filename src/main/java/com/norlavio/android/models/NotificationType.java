package com.norlavio.android.models;

/**
 * Each constant carries the lowercase name stored in the notifications table, returned by
 * getName().
 */
public enum NotificationType {

    CONNECTION_REQUEST("connection_request"),
    CONNECTION_CONFIRMATION("connection_confirmation"),
    BIRTHDAY("birthday"),
    ADMIN("admin");

    private String name;

    NotificationType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
