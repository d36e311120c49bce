/*
 * Connects the login screen to the login worker. login() shows a progress indicator and passes the
 * credentials to a LoginWorkerImpl, which this presenter creates with itself as listener, so every
 * outcome returns through one of the LoginListener callbacks below. Each callback first hides the
 * progress indicator. Success, missing-profile and forced-password-change outcomes then navigate
 * onward. The other outcomes show a matching prompt and clear the Facebook session.
 */
package com.norlavio.android.login;

import android.app.Activity;

/**
 * Presenter implementation for login UI.
 */

public class LoginPresenterImpl implements LoginPresenter, LoginListener {
    private LoginView loginView;
    private LoginWorker loginWorker;

    public LoginPresenterImpl(LoginView loginView) {
        this.loginView = loginView;
        // The worker holds this presenter as its only listener, so the callbacks below are reached
        // through that worker.
        this.loginWorker = new LoginWorkerImpl(this);
    }

    @Override
    public void login(Activity context, String username, String password, boolean fbLogin) {
        // Progress is shown before the call because the worker can answer synchronously, as
        // onNoConnection does when offline, and that callback's hideProgress must come after
        // showProgress.
        loginView.showProgress();
        loginWorker.login(context, username, password, fbLogin);
    }

    @Override
    public void onLoginUnknownError() {
        loginView.hideProgress();
        loginView.showUnknownErrorPrompt();
        loginView.clearFacebookSession();
    }

    @Override
    public void onTechnicalError() {
        loginView.hideProgress();
        loginView.showTechnicalErrorPrompt();
        loginView.clearFacebookSession();
    }

    @Override
    public void onAuthenticationFailed() {
        loginView.hideProgress();
        loginView.showAuthenticationFailedPrompt();
        loginView.clearFacebookSession();
    }

    @Override
    public void onNoConnection() {
        loginView.hideProgress();
        loginView.showNoConnectionPrompt();
        loginView.clearFacebookSession();
    }

    @Override
    public void onEmailNotVerified() {
        loginView.hideProgress();
        loginView.showEmailNotVerifiedPrompt();
        loginView.clearFacebookSession();
    }

    @Override
    public void onFacebookCredError() {
        loginView.hideProgress();
        loginView.showFacebookCredError();
        loginView.clearFacebookSession();
    }

    @Override
    public void onLoginSuccess() {
        loginView.hideProgress();
        loginView.navigateToHome();
    }

    @Override
    public void onLoginWithoutUserProfile(boolean hasProfilePic) {
        loginView.hideProgress();
        loginView.navigateToCreateUserProfile(hasProfilePic);
    }

    @Override
    public void onForceChangePassword() {
        loginView.hideProgress();
        loginView.navigateToChangePassword();
    }

    @Override
    public void onInvalidDevice() {
        loginView.hideProgress();
        loginView.showLoggedInOnOtherDevicePrompt();
        loginView.clearFacebookSession();
    }

    @Override
    public void onSoftLocked() {
        loginView.hideProgress();
        loginView.showSoftLockedPrompt();
        loginView.clearFacebookSession();
    }

    @Override
    public void onHardLocked() {
        loginView.hideProgress();
        loginView.showHardLockedPrompt();
        loginView.clearFacebookSession();
    }
}
