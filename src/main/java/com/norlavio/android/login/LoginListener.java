/*
 * Callback interface with one method per login outcome, from success through lock states,
 * connectivity and Facebook errors to redirects for a missing profile or forced password change.
 */
package com.norlavio.android.login;

/**
 * Listens for incoming login events.
 */
public interface LoginListener {

    public void onLoginSuccess();
    public void onLoginUnknownError();
    public void onTechnicalError();
    public void onInvalidDevice();
    public void onAuthenticationFailed();
    public void onSoftLocked();
    public void onHardLocked();
    public void onEmailNotVerified();
    public void onNoConnection();
    public void onFacebookCredError();
    public void onLoginWithoutUserProfile(boolean isForceRedirectToChooseLocation);
    public void onForceChangePassword();
}
