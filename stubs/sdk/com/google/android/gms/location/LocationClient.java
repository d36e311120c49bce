/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationClient (legacy
 * play-services 4.x, not served by any Maven registry). connect() reports onConnected from the
 * main looper; the device's position is the one the run sets in the system properties
 * "location.latitude" and "location.longitude" (no position when either is unset). A location
 * update request gets that position once, from the main looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements GooglePlayServicesClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks connectionCallbacks;
    private final List<LocationListener> listeners = new ArrayList<LocationListener>();

    private boolean connected;

    private final Runnable reportConnected = new Runnable() {
        @Override
        public void run() {
            connected = true;
            connectionCallbacks.onConnected(null);
        }
    };

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        if (!connected) {
            handler.removeCallbacks(reportConnected);
            handler.post(reportConnected);
        }
    }

    @Override
    public void disconnect() {
        handler.removeCallbacks(reportConnected);
        listeners.clear();
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        if (latitude == null || longitude == null) {
            return null;
        }
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Location location = getLastLocation();
                if (listeners.contains(listener) && location != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void removeLocationUpdates(LocationListener listener) {
        listeners.remove(listener);
    }
}
