/*
 * Names the connection states, each with a fixed integer code from 0 to 7 that the two getStatus
 * methods convert in either direction.
 */
package com.norlavio.android.utils.xmpp;

//enum to track the connection state
public enum AppConnectionStatus {
    CONNECTING(0),
    CONNECTED(1),
    AUTHENTICATED(2),
    CONNECTION_CLOSED(3),
    CONNECTION_CLOSED_ONERROR(4),
    RECONNECTING(5),
    RECONNECTION_SUCCESSFUL(6),
    RECONNECTION_FAILED(7);

    private int status;

    AppConnectionStatus(int value) {
        this.status = value;
    }

    public int getStatus() {
        return this.status;
    }

    //returns the connection state
    public static AppConnectionStatus getStatus(int status) {
        // Maps a code back to its constant by explicit comparison, so getStatus(4) is
        // CONNECTION_CLOSED_ONERROR. Any code outside 0 to 7 returns null, which callers must
        // handle.
        AppConnectionStatus connectionStatus = null;
        if (status == 0) {
            connectionStatus = CONNECTING;
        } else if (status == 1) {
            connectionStatus = CONNECTED;
        } else if (status == 2) {
            connectionStatus = AUTHENTICATED;
        } else if (status == 3) {
            connectionStatus = CONNECTION_CLOSED;
        } else if (status == 4) {
            connectionStatus = CONNECTION_CLOSED_ONERROR;
        } else if (status == 5) {
            connectionStatus = RECONNECTING;
        } else if (status == 6) {
            connectionStatus = RECONNECTION_SUCCESSFUL;
        } else if (status == 7) {
            connectionStatus = RECONNECTION_FAILED;
        }


        return  connectionStatus;
    }
}
