/*
 * Registration logic behind the presenter: field checks that return verdicts, and account creation
 * whose outcome reaches the presenter later through callbacks.
 */
package com.norlavio.android.registration;

import android.content.Context;

public interface RegisterWorker {
    void createAccount(Context context, String email, String password);
    boolean checkRequiredFields(boolean paswordValidated, boolean regionValidated);
    boolean validateEmailFormat(String email);
    boolean comparePassword(String password, String password2);
    boolean validatePassword(String password);
}
