/*
 * Builds a search request for a list of email addresses: generateRequest copies the signed-in
 * user's email, access token and device id from UserProfileProvider, adds the current location if
 * known, and attaches the list. The list is stored by reference, so later changes by the caller
 * show up in the request.
 */
package com.norlavio.android.models.api.search;

import android.location.Location;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.List;

public class SearchByEmailRequest extends BaseRequest {

    private List<String> userEmails;

    public SearchByEmailRequest() {
    }

    public SearchByEmailRequest(String email, String accessToken, String deviceUid, double latitude, double longitude, List<String> userEmails) {
        super(email, accessToken, deviceUid, latitude, longitude);
        this.userEmails = userEmails;
    }

    public List<String> getUserEmails() {
        return userEmails;
    }

    public void setUserEmails(List<String> userEmails) {
        this.userEmails = userEmails;
    }

    public static SearchByEmailRequest generateRequest(List<String> emails) {

        SearchByEmailRequest request = new SearchByEmailRequest();
        // A stored profile is required here, since its getters are called without a null check.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        Location location = AppLocationManager.getInstance().getLocation();

        request.setEmail(userProfile.getEmail());
        request.setAccessToken(userProfile.getAccessToken());
        request.setDeviceUid(userProfile.getDeviceUid());

        // Without a location the coordinates are left unset.
        if (null != location) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }

        request.setUserEmails(emails);

        return request;
    }

}
