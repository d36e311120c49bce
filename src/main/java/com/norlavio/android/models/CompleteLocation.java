package com.norlavio.android.models;

import java.io.Serializable;

/**
 * A place picked from the place suggestions: the text shown for it, its city, country code (e.g.
 * "PH"), region key and coordinates. Serializable so it can travel as an Intent extra.
 */
public class CompleteLocation implements Serializable {

    private String description;
    private String city;
    private String countryInitials;
    private String regionKey;
    private double latitude;
    private double longitude;

    public CompleteLocation() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryInitials() {
        return countryInitials;
    }

    public void setCountryInitials(String countryInitials) {
        this.countryInitials = countryInitials;
    }

    public String getRegionKey() {
        return regionKey;
    }

    public void setRegionKey(String regionKey) {
        this.regionKey = regionKey;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
