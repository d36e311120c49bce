/*
 * Builds the login request body: generateRequest reads the device id from
 * Settings.Secure.ANDROID_ID and the last location from AppLocationManager. It then fills the
 * inherited BaseRequest fields plus a password and a Facebook-login flag. The constructors allow
 * direct construction, while generateRequest uses the empty one and setters.
 */
package com.norlavio.android.models.api.login;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.utils.AppLocationManager;

public class LoginRequest extends BaseRequest {

    private String password;
    private boolean fbLogin;

    public LoginRequest() {
    }

    public LoginRequest(String password, boolean fbLogin) {
        this.password = password;
        this.fbLogin = fbLogin;
    }

    public LoginRequest(String email, String accessToken, String deviceUid, double latitude, double longitude
            , String password, boolean fbLogin) {
        super(email, accessToken, deviceUid, latitude, longitude);
        this.password = password;
        this.fbLogin = fbLogin;
    }

    /**
     * Needs a Context only to reach the content resolver for the device id; the username goes into
     * the inherited email field.
     */
    public static LoginRequest generateRequest(Context ctx, String username, String password, boolean fbLogin) {

        AppLocationManager locManager = AppLocationManager.getInstance();
        Location location = locManager.getLocation();
        String deviceUid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        LoginRequest request = new LoginRequest();
        request.setEmail(username);
        request.setDeviceUid(deviceUid);
        // for Facebook logins the password argument carries the access token
        if (fbLogin) {  request.setAccessToken(password); }
        else { request.setPassword(password); }
        // For a Facebook login the password field is left null, and for other logins the access
        // token is not set here.
        request.setFbLogin(fbLogin);
        // With no known location the latitude and longitude setters are skipped, so those fields
        // keep whatever BaseRequest starts them with.
        if (null != location) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }

        return request ;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isFbLogin() {
        return fbLogin;
    }

    public void setFbLogin(boolean fbLogin) {
        this.fbLogin = fbLogin;
    }
}
