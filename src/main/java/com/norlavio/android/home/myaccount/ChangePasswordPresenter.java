package com.norlavio.android.home.myaccount;

/**
 * Outcomes of a password change, reported by ChangePasswordWorkerImpl.
 */
public interface ChangePasswordPresenter {

    void onChangePasswordSuccess(boolean forcedChange);

    void onChangePasswordFailed();

    void showMessage(String message);
}
