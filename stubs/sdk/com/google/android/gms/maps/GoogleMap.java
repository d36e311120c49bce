/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.GoogleMap (legacy
 * play-services, not served by any Maven registry). Nothing is drawn: the map keeps its camera
 * position, and after the camera moves it reports the new position to the OnCameraChangeListener
 * from the main looper (moves made in one go are reported once, with the final position).
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraChangeListener onCameraChangeListener;
    private boolean cameraChangePending;

    private final Runnable reportCameraChange = new Runnable() {
        @Override
        public void run() {
            cameraChangePending = false;
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(cameraPosition);
            }
        }
    };

    GoogleMap() {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        if (!cameraChangePending) {
            cameraChangePending = true;
            handler.post(reportCameraChange);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Without drawing there is nothing to animate: the camera gets there at once.
        moveCamera(update);
    }

    public void clear() {
        // Markers, shapes and overlays are never drawn by this stand-in, so none are left to remove.
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }
}
