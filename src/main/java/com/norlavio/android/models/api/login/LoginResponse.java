package com.norlavio.android.models.api.login;

import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.userprofile.UserProfileResponse;
import com.norlavio.android.models.api.usersettings.UserSettingsResponse;

/**
 * Answer to a login: the account's server user name, email and access token, with the profile
 * and the privacy settings nested in answers of their own, each with its own response code.
 */
public class LoginResponse extends JsonResponse {

    private String userName;
    private String email;
    /**
     * Its first 24 characters are the XMPP password.
     */
    private String accessToken;
    private UserProfileResponse userProfileResponse;
    private UserSettingsResponse userSettingsResponse;

    public LoginResponse() {
        super();
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public UserProfileResponse getUserProfileResponse() {
        return userProfileResponse;
    }

    public UserSettingsResponse getUserSettingsResponse() {
        return userSettingsResponse;
    }
}
