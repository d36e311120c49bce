/*
 * Sits between the forgot-password view and a worker it creates for itself. View calls come in
 * here, the worker does the validation and the network request, and the worker calls back
 * onSuccessfulPasswordReset or onFailedPasswordReset. Each of those hides the progress shown when
 * the request started and then shows the result. The last validation result is cached here, so
 * checkRequiredField reflects only the most recent validateEmailFormat call.
 */
package com.norlavio.android.login.forgotpassword;

import android.content.Context;

public class ForgotPasswordPresenterImpl implements ForgotPasswordPresenter {
    ForgotPasswordView forgotPasswordView;
    ForgotPasswordWorker forgotPasswordWorker;
    /**
     * Stays false until validateEmailFormat runs, so checkRequiredField returns false for a screen
     * whose email was never validated.
     */
    private boolean emailValidated = false;

    public ForgotPasswordPresenterImpl(final ForgotPasswordView forgotPasswordView) {
        this.forgotPasswordView = forgotPasswordView;
        this.forgotPasswordWorker = new ForgotPasswordWorkerImpl(this);
    }

    @Override
    public boolean checkRequiredField() {
        return forgotPasswordWorker.checkRequiredFields(emailValidated);
    }

    @Override
    public void validateEmailFormat(final String emailAddress) {
        emailValidated = forgotPasswordWorker.validateEmailFormat(emailAddress);
        if (emailValidated)
            forgotPasswordView.showEmailValidatedIndicator();
        else
            forgotPasswordView.showInvalidEmailIndicator();
    }

    @Override
    public void requestPasswordReset(final Context context, final String emailAddress) {
        // Progress is shown before the request starts, and both outcome callbacks hide it again.
        forgotPasswordView.showProgress();
        forgotPasswordWorker.requestPasswordReset(context, emailAddress);
    }

    @Override
    public void onSuccessfulPasswordReset() {
        forgotPasswordView.hideProgress();
        forgotPasswordView.showResetPasswordSuccessPrompt();
    }

    @Override
    public void onFailedPasswordReset() {
        forgotPasswordView.hideProgress();
        forgotPasswordView.showError();
    }
}
