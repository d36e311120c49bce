/*
 * Connects a RegisterView to a RegisterWorkerImpl that it creates itself, passing itself in so
 * that the worker reports back here. Each validation method stores the worker's verdict in a field
 * and mirrors it on the view. checkRequiredField later combines the stored email and password
 * verdicts, so the validate calls must run first. createAccount shows progress, and each
 * completion callback hides it before navigating or prompting.
 */
package com.norlavio.android.registration;

import android.content.Context;

public class RegisterPresenterImpl implements RegisterPresenter {

    private RegisterView registerView;
    private RegisterWorker registerWorker;
    /**
     * Validation verdicts start false, so checkRequiredField returns false until validatePasswords
     * and validateEmailFormat have both succeeded.
     */
    private boolean passwordValidated = false;
    private boolean emailValidated = false;
    private boolean passwordMatched = false;
    /**
     * Consent flags start true and change only through the two setters below.
     */
    private boolean termsAccepted = true;
    private boolean privacyPolicyAccepted = true;

    public RegisterPresenterImpl(RegisterView registerView) {
        this.registerView = registerView;
        this.registerWorker = new RegisterWorkerImpl(this);
    }

    @Override
    public void createAccount(Context context, String email, String password) {
        registerView.showProgress();
        registerWorker.createAccount(context, email, password);
    }

    @Override
    public boolean checkRequiredField() {

        // Both stored verdicts must be true; the order of the arguments does not matter because
        // the worker only ANDs them.
        return registerWorker.checkRequiredFields(emailValidated, passwordValidated);
    }

    @Override
    public void setTermsAndConditionsFlag(boolean state) {
        termsAccepted = state;
    }

    @Override
    public void setPrivacyPolicyFlag(boolean state) {
        privacyPolicyAccepted = state;
    }

    @Override
    public void validateEmailFormat(String email) {
        emailValidated = registerWorker.validateEmailFormat(email);
        registerView.setEmailValidatedIndicatorVisibility(emailValidated);
    }

    @Override
    public boolean comparePasswords(String password, String password2) {
        passwordMatched = registerWorker.comparePassword(password, password2);

        // True when password has at least one character; combining it below makes "" and "" give
        // false even though equals reports them equal.
        boolean isEmpty = !password.isEmpty();

        passwordMatched = passwordMatched & isEmpty;
        registerView.setPasswordMatchedIndicatorVisibility(passwordMatched);
        return passwordMatched;
    }

    @Override
    public boolean validatePasswords(String password) {
        passwordValidated = registerWorker.validatePassword(password);
        registerView.setPasswordFormatIndicatorVisibility(passwordValidated);
        return passwordValidated;
    }

    @Override
    public void navigateToNext() {
        registerView.hideProgress();
        registerView.navigateToRegistrationData();
    }

    @Override
    public void navigateToLogin() {
        registerView.hideProgress();
        registerView.navigateToLogin();
    }

    @Override
    public void showMessage(String message) {
        registerView.hideProgress();
        registerView.showMessage(message);
    }

    @Override
    public void showNoConnectionPrompt() {
        registerView.hideProgress();
        registerView.showNoConnectionPrompt();
    }

    @Override
    public void showEmailAlreadyRegisteredPrompt() {
        registerView.hideProgress();
        registerView.showEmailAlreadyRegisteredPrompt();
    }


}
