/*
 * Three presence states, each paired with the lower-case name returned by getName.
 */
package com.norlavio.android.models;

public enum PresenceStatus {

    OFFLINE("offline"),
    ONLINE("online"),
    AWAY("away");
    private String name;

    PresenceStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
