package com.norlavio.android.models;

/**
 * How the user signed in. getType() is the text stored in UserProfile.loginType.
 */
public enum LoginType {

    LOGGED_IN_VIA_EMAIL("email"),
    LOGGED_IN_VIA_FACEBOOK("facebook");

    private String type;

    LoginType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
