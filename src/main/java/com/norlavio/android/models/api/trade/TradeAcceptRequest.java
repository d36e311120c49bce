/*
 * Builds the request that accepts a trade: generateRequest copies the signed-in user's email,
 * device id and access token from UserProfileProvider, adds the last known location, then stores
 * the given authToken and senderName. The full constructor sets the same fields from explicit
 * values instead of the singletons.
 */
package com.norlavio.android.models.api.trade;

import android.location.Location;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;

public class TradeAcceptRequest extends BaseRequest {

    /**
     * Supplied by the caller per request, separate from the inherited access token taken from the
     * profile.
     */
    private String authToken;
    private String senderName;

    public TradeAcceptRequest() {
    }

    public TradeAcceptRequest(String email, String accessToken, String deviceUid, double latitude, double longitude, String authToken, String senderName) {
        super(email, accessToken, deviceUid, latitude, longitude);
        this.authToken = authToken;
        this.senderName = senderName;
    }

    public static TradeAcceptRequest generateRequest(String authToken, String senderName) {

        // Requires a loaded profile, as its getters are called directly.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        AppLocationManager locManager = AppLocationManager.getInstance();
        Location location = locManager.getLocation();

        TradeAcceptRequest request = new TradeAcceptRequest();
        request.setEmail(userProfile.getEmail());
        request.setDeviceUid(userProfile.getDeviceUid());
        request.setAccessToken(userProfile.getAccessToken());
        // Latitude and longitude stay unset when no location is known.
        if (null != location) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }

        request.setAuthToken(authToken);
        request.setSenderName(senderName);

        return request;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
