/*
 * Builds the request that starts a trade with another user, holding the recipient's name and an
 * amount to freeze. generateRequest takes credentials from UserProfileProvider and the last known
 * location from AppLocationManager, then sets the recipient and amount. Unlike the other builders,
 * it rewrites the recipient argument before storing it.
 */
package com.norlavio.android.models.api.trade;

import android.location.Location;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;

public class TradeInitRequest extends BaseRequest{

    private String recipientUserName;
    /**
     * Held as a double and passed through unchanged; no range is checked here.
     */
    private double freezeAmount;

    public TradeInitRequest() {
    }

    public TradeInitRequest(String email, String accessToken, String deviceUid, double latitude, double longitude, String recipientUserName, double freezeAmount) {
        super(email, accessToken, deviceUid, latitude, longitude);
        this.recipientUserName = recipientUserName;
        this.freezeAmount = freezeAmount;
    }

    public String getRecipientUserName() {
        return recipientUserName;
    }

    public void setRecipientUserName(String recipientUserName) {
        this.recipientUserName = recipientUserName;
    }

    public double getFreezeAmount() {
        return freezeAmount;
    }

    public void setFreezeAmount(double freezeAmount) {
        this.freezeAmount = freezeAmount;
    }

    public static TradeInitRequest generateRequest(String recipientUserName, double freezeAmount) {

        // A stored profile is required; its fields are read without a null check.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        AppLocationManager locManager = AppLocationManager.getInstance();
        Location location = locManager.getLocation();

        TradeInitRequest request = new TradeInitRequest();
        request.setEmail(userProfile.getEmail());
        request.setAccessToken(userProfile.getAccessToken());
        request.setDeviceUid(userProfile.getDeviceUid());
        if (null != location) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }
        // The stored name is whatever StringHelper.extractNameFromJid returns for the argument,
        // not the argument itself; the full constructor stores its argument directly.
        request.setRecipientUserName(StringHelper.extractNameFromJid(recipientUserName));
        request.setFreezeAmount(freezeAmount);

        return request;
    }

}
