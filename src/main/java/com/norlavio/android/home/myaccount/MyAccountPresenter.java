/*
 * Declares what the account screen can ask of its presenter (logout, deletion and email change)
 * and the view-facing steps a presenter exposes: progress, email result prompts and redirects to
 * login or sign-up.
 */
package com.norlavio.android.home.myaccount;

import android.app.Activity;
import android.content.Context;

public interface MyAccountPresenter {

    void logoutCurrentUser(Activity context);

    void deleteCurrentAccount(Activity context);

    void redirectUserToLogin();

    void redirectUserToSignUp();

    void changeEmail(Context context, String email);

    void showChangeEmailFailedPrompt();

    void showEmailChangeConfirmationPrompt();

    void hideProgress();

    void showProgress();

    void showEmailInvalidPrompt();

    void showDeleteAccountPrompt();
}
