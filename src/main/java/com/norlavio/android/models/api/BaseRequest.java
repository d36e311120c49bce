package com.norlavio.android.models.api;

import android.location.Location;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;

/**
 * The identity and position fields every authenticated request carries. Gson sends them as
 * email, accessToken, deviceUid, latitude and longitude; latitude and longitude are 0.0 until set.
 */
public class BaseRequest {

    private String email;
    private String accessToken;
    private String deviceUid;
    private double latitude;
    private double longitude;

    public BaseRequest() {
    }

    public BaseRequest(String email, String accessToken, String deviceUid, double latitude, double longitude) {
        this.email = email;
        this.accessToken = accessToken;
        this.deviceUid = deviceUid;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Fills the identity fields from the stored profile and the position from the last known
     * location. Returns null when no profile is stored or it has no access token (a guest's), so
     * callers send nothing. Without a location, latitude and longitude stay 0.0.
     */
    public static BaseRequest generateRequest() {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        if (userProfile == null || userProfile.getAccessToken() == null) {
            return null;
        }
        Location location = AppLocationManager.getInstance().getLocation();

        BaseRequest request = new BaseRequest();
        request.setEmail(userProfile.getEmail());
        request.setAccessToken(userProfile.getAccessToken());
        request.setDeviceUid(userProfile.getDeviceUid());
        if (location != null) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }
        return request;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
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
