/*
 * Contract between the forgot-password screen and its logic: email validation, the required-field
 * check, the reset request and the request's two outcomes.
 */
package com.norlavio.android.login.forgotpassword;

import android.content.Context;

public interface ForgotPasswordPresenter {
    boolean checkRequiredField();

    void validateEmailFormat(String emailAddress);
    void requestPasswordReset(Context context, String email);

    void onSuccessfulPasswordReset();
    void onFailedPasswordReset();
}
