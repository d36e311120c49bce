/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener (legacy
 * play-services 4.x, not served by any Maven registry).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
