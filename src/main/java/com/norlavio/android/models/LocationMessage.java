package com.norlavio.android.models;

/**
 * Body of a location chat message: the S3 key of the map picture, the place's name and its
 * coordinates. The coordinates are set and sent as text, as the location screen has them, and
 * read back as doubles, as the map screen takes them from the Intent that opens it (getDouble).
 */
public class LocationMessage {

    private String key;
    private String place;
    private String latitude;
    private String longitude;

    public LocationMessage() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * A missing coordinate throws NullPointerException and text that is not a number throws
     * NumberFormatException.
     */
    public double getLatitude() {
        return Double.parseDouble(latitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return Double.parseDouble(longitude);
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
