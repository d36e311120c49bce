package com.norlavio.android.utils;

import android.location.Location;

import java.util.Locale;

/**
 * Process-wide holder of the device's last known location. MainActivity feeds it from the
 * location client and marks the location service off while that client is disconnected; request
 * builders read the location from here, and a null location means there is no fix yet.
 */
public class AppLocationManager {
    private static AppLocationManager instance = new AppLocationManager();
    private Location location;
    private boolean locationServiceDisabled;

    private AppLocationManager() {
    }

    public static AppLocationManager getInstance() {
        return instance;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isLocationServiceOff() {
        return locationServiceDisabled;
    }

    public void setLocationServiceDisabled(boolean locationServiceDisabled) {
        this.locationServiceDisabled = locationServiceDisabled;
    }

    /**
     * The two-letter ISO country code of the device's region setting, e.g. "PH"; "" when the
     * setting names no country.
     */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
