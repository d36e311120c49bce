/*
 * Builds a lookup request for one user name, authenticated with the email, access token and device
 * id stored in UserProfileProvider. generateRequest reads the profile and last location from their
 * singletons, fills the inherited fields, then sets the name; the full constructor does the same
 * from explicit values.
 */
package com.norlavio.android.models.api.search;

import android.location.Location;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;

public class SearchByUserNameRequest extends BaseRequest {

    private String userName;

    public SearchByUserNameRequest() {
    }

    public SearchByUserNameRequest(String email, String accessToken, String deviceUid, double latitude, double longitude
            , String userName) {
        super(email, accessToken, deviceUid, latitude, longitude);
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public static SearchByUserNameRequest generateRequest(String userName) {

        // The profile must already be loaded; its fields are read without checking for null, as in
        // the other profile-based builders.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        AppLocationManager locManager = AppLocationManager.getInstance();
        Location location = locManager.getLocation();

        SearchByUserNameRequest request = new SearchByUserNameRequest();
        request.setEmail(userProfile.getEmail());
        request.setAccessToken(userProfile.getAccessToken());
        request.setDeviceUid(userProfile.getDeviceUid());

        // Coordinates are only copied when AppLocationManager has a location.
        if (null != location) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }

        request.setUserName(userName);

        return request;
    }
}
