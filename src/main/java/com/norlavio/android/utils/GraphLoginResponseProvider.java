package com.norlavio.android.utils;

import android.net.Uri;

import com.norlavio.android.models.GraphLoginResponse;

/**
 * Process-wide holder of the Facebook user data from the last Facebook sign-in, kept so the login
 * flow can prefill profile creation when the account has no profile yet.
 */
public class GraphLoginResponseProvider {
    private static GraphLoginResponseProvider instance = new GraphLoginResponseProvider();
    private boolean fbLogin;
    private GraphLoginResponse graphLoginResponse;
    private Uri graphProfilePicUri;

    private GraphLoginResponseProvider() {
    }

    public static GraphLoginResponseProvider getInstance() {
        return instance;
    }

    public void setIsFbLogin(boolean fbLogin) {
        this.fbLogin = fbLogin;
    }

    public GraphLoginResponse getGraphLoginResponse() {
        return graphLoginResponse;
    }

    public void setGraphLoginResponse(GraphLoginResponse graphLoginResponse) {
        this.graphLoginResponse = graphLoginResponse;
    }

    public void setGraphProfilePicUri(Uri graphProfilePicUri) {
        this.graphProfilePicUri = graphProfilePicUri;
    }
}
