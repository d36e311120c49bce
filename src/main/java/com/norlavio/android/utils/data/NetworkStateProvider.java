/*
 * Holds a single app-wide connectivity flag that other code writes with setConnected and reads
 * with isConnected; it reads as true until first updated.
 */
package com.norlavio.android.utils.data;

public class NetworkStateProvider {
    private static NetworkStateProvider instance = new NetworkStateProvider();
    private boolean connected = true;

    public static NetworkStateProvider getInstance() {
        return instance;
    }

    private NetworkStateProvider() {
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
