/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.AccessToken: the token a successful login
 * gives (the run sets it, see LoginManager).
 */
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
