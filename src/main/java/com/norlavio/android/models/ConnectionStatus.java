package com.norlavio.android.models;

/**
 * A contact's presence (online, away or offline) and the status line shown under it, such as the
 * last-activity text.
 */
public class ConnectionStatus {

    private PresenceStatus presence;
    private String status;

    public ConnectionStatus() {
    }

    public PresenceStatus getPresence() {
        return presence;
    }

    public void setPresence(PresenceStatus presence) {
        this.presence = presence;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
