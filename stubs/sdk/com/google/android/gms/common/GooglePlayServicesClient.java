/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient (the
 * legacy play-services 4.x client interface, not served by any Maven registry).
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    boolean isConnected();

    interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
