/*
 * Screen operations the forgot-password presenter drives: progress, email-validity indicators,
 * error and success prompts, messages and navigation back to login.
 */
package com.norlavio.android.login.forgotpassword;

public interface ForgotPasswordView {
    void showProgress();
    void hideProgress();

    void showEmailValidatedIndicator();
    void showInvalidEmailIndicator();

    void showMessage(String message);
    void showError();

    void navigateToLogin();

    void showResetPasswordSuccessPrompt();
}
