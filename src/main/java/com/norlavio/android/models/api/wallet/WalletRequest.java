/*
 * Builds the base wallet request that carries only identity and location. generateRequest copies
 * email, access token and device id from the current user profile and adds latitude and longitude
 * when AppLocationManager has a location. The two constructors only forward to BaseRequest.
 */
package com.norlavio.android.models.api.wallet;

import android.location.Location;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;

public class WalletRequest extends BaseRequest {
    public WalletRequest() {
        super();
    }

    public WalletRequest(String email, String accessToken, String deviceUid,
                         double latitude, double longitude) {
        super(email, accessToken, deviceUid, latitude, longitude);
    }

    public static final WalletRequest generateRequest() {
        UserProfile userProfile = UserProfileProvider.getInstance()
                .getUserProfile();
        AppLocationManager appLocationManager = AppLocationManager
                .getInstance();
        Location location = appLocationManager.getLocation();

        WalletRequest walletRequest = new WalletRequest();
        walletRequest.setEmail(userProfile.getEmail());
        walletRequest.setAccessToken(userProfile.getAccessToken());
        walletRequest.setDeviceUid(userProfile.getDeviceUid());

        // Without a location the coordinates keep the values BaseRequest starts with, the same
        // handling as TransactionHistoryRequest.generateRequest.
        if (location != null) {
            walletRequest.setLatitude(location.getLatitude());
            walletRequest.setLongitude(location.getLongitude());
        }
        return walletRequest;
    }
}
