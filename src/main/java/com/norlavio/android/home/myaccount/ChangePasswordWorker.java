package com.norlavio.android.home.myaccount;

import android.content.Context;

/**
 * Password checks and the update request. The request's outcome is reported through
 * ChangePasswordPresenter.
 */
public interface ChangePasswordWorker {

    void updatePassword(Context context, String oldPassword, String newPassword, boolean forcedChange);

    boolean checkRequiredFields(boolean validationResult);

    boolean comparePassword(String newPassword, String confirmPassword);

    boolean isPasswordValid(String password);
}
