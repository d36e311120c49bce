/*
 * Contract for a Facebook login screen: setup of controls and session, the successful login's
 * token and user id, session clearing and error prompts.
 */
package com.norlavio.android.utils;

public interface FacebookIntegrationHelper {

    void onSuccessfulFacebookLogin(String accessToken, String userId);

    void initFacebookSession();

    void clearFacebookSession();

    void showFacebookErrorPrompt();

    void showFacebookCredError();

    void initFacebookControls();

    void overrideLoginButtonAppearance();
}
