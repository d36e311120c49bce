/*
 * Three connection-request states, each paired with the lower-case name that getName returns.
 */
package com.norlavio.android.models;

public enum ConnectionRequestType {

    SEND("send"),
    SENT("sent"),
    ACCEPTED("accepted");

    private String name;

    ConnectionRequestType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
