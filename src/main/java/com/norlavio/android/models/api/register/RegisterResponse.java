package com.norlavio.android.models.api.register;

import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.userprofile.UserProfileResponse;
import com.norlavio.android.models.api.usersettings.UserSettingsResponse;

/**
 * Answer to a registration, shaped like LoginResponse: the new account's server user name, email
 * and access token, with the profile and privacy settings nested in answers of their own.
 */
public class RegisterResponse extends JsonResponse {

    private String userName;
    private String email;
    /**
     * Its first 24 characters are the XMPP password.
     */
    private String accessToken;
    private UserProfileResponse userProfileResponse;
    private UserSettingsResponse userSettingsResponse;

    public RegisterResponse() {
        super();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public UserProfileResponse getUserProfileResponse() {
        return userProfileResponse;
    }

    public void setUserProfileResponse(UserProfileResponse userProfileResponse) {
        this.userProfileResponse = userProfileResponse;
    }

    public UserSettingsResponse getUserSettingsResponse() {
        return userSettingsResponse;
    }

    public void setUserSettingsResponse(UserSettingsResponse userSettingsResponse) {
        this.userSettingsResponse = userSettingsResponse;
    }
}
