/*
 * Declares the screen operations the presenter drives: a progress indicator, prompts and
 * navigation targets. It extends FacebookIntegrationHelper, which is where the presenter's
 * clearFacebookSession call is declared.
 */
package com.norlavio.android.login;

import com.norlavio.android.utils.FacebookIntegrationHelper;

/**
 * Interface for the views functions used by the presenter.
 */
public interface LoginView extends FacebookIntegrationHelper {
    void showProgress();
    void hideProgress();
    void showLoggedInOnOtherDevicePrompt();
    void showLocationReminder();
    void showTechnicalErrorPrompt();
    void showAuthenticationFailedPrompt();
    void showNoConnectionPrompt();
    void showEmailNotVerifiedPrompt();
    void showUnknownErrorPrompt();
    void navigateToSignUp();
    void navigateToHome();
    void navigateToResetPassword();
    void navigateToCreateUserProfile(boolean hasProfilePic);
    void navigateToChangePassword();
    void showSoftLockedPrompt();
    void showHardLockedPrompt();
}
