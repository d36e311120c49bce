/*
 * Lists what the account screen exposes to its presenter: navigation, keyboard and progress
 * control, result prompts, and keeping the email field and cached profile in step.
 */
package com.norlavio.android.home.myaccount;

public interface MyAccountView {

    void redirectUserToLogin();
    void redirectUserToSignUp();
    void hideKeyboard();
    void hideProgress();

    void showChangeEmailProgress();
    void showChangeEmailFailedPrompt();
    void showEmailInvalidPrompt();
    void showLogoutProgress();
    void showEmailChangeConfirmationPrompt();
    void showGenericError();
    void updateEmailAddressField();
    void revertEmailAddressField();
    void showDeleteAccountPrompt();
}
