/*
 * Contract for the forgot-password logic: the required-field check, email format validation and
 * sending the reset request.
 */
package com.norlavio.android.login.forgotpassword;

import android.content.Context;

public interface ForgotPasswordWorker {
    boolean checkRequiredFields(boolean emailValidated);

    boolean validateEmailFormat(String emailAddress);

    void requestPasswordReset(Context context, String emailAddress);
}
