/*
 * Declares the account operations: email validation, logout, account deletion and email change.
 */
package com.norlavio.android.home.myaccount;

import android.app.Activity;
import android.content.Context;

public interface MyAccountWorker {

    boolean isEmailValid(String email);

    void logoutAccount(Activity context);

    void deleteAccount(Activity context);

    void changeEmail(Context context, String email);
}
