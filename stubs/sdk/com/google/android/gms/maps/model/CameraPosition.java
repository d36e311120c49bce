/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.model.CameraPosition
 * (legacy play-services, not served by any Maven registry): where the camera points and its zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
