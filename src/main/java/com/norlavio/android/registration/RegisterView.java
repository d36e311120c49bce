/*
 * Screen operations the presenter drives: toggling validation indicators, showing and hiding
 * progress around a request, navigating onward or to login, and showing messages or prompts.
 */
package com.norlavio.android.registration;

public interface RegisterView {
    void setInvalidEmailIndicatorVisibility(boolean state);
    void setPasswordErrorIndicatorVisibility(boolean state);
    void setPasswordMatchedIndicatorVisibility(boolean state);
    void setPasswordFormatIndicatorVisibility(boolean state);
    void setEmailValidatedIndicatorVisibility(boolean state);
    void showProgress();
    void hideProgress();
    void navigateToRegistrationData();
    void navigateToLogin();
    void clearFields();
    void showMessage(String string);
    void showNoConnectionPrompt();
    void showEmailAlreadyRegisteredPrompt();
}
