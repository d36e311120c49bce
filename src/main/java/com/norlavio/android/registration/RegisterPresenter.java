/*
 * Contract between the registration screen and its logic: input checks whose verdicts drive
 * on-screen indicators, account creation, and the callbacks that end a request by navigating or
 * prompting.
 */
package com.norlavio.android.registration;

import android.content.Context;

public interface RegisterPresenter {

    void createAccount(Context context, String email, String password);
    boolean checkRequiredField();
    void setTermsAndConditionsFlag(boolean state);
    void setPrivacyPolicyFlag(boolean state);
    boolean validatePasswords(String password);
    boolean comparePasswords(String password, String password2);
    void validateEmailFormat(String email);
    void navigateToNext();
    void navigateToLogin();
    void showMessage(String message);
    void showNoConnectionPrompt();
    void showEmailAlreadyRegisteredPrompt();
}
