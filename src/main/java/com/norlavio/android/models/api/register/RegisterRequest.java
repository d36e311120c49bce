/*
 * Builds the registration request: generateRequest reads the device id from
 * Settings.Secure.ANDROID_ID and the last known location, then sets email, device id and password
 * on a fresh instance.
 */
package com.norlavio.android.models.api.register;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.utils.AppLocationManager;

public class RegisterRequest extends BaseRequest {
    private String password;

    public RegisterRequest() {}

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * No access token is set here, and the device id comes from the system setting rather than
     * from UserProfileProvider.
     */
    public static RegisterRequest generateRequest(Context ctx, String email, String password) {

        AppLocationManager locManager = AppLocationManager.getInstance();
        Location location = locManager.getLocation();
        String deviceUid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        RegisterRequest request = new RegisterRequest();
        request.setEmail(email);
        request.setDeviceUid(deviceUid);
        request.setPassword(password);
        // Coordinates are set only when a location is available.
        if (null != location) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }

        return request ;
    }
}
