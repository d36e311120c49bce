/*
 * Sits between the view and the worker: user actions from the view go to a worker it creates
 * itself, and each show, hide or redirect call is passed on to the view, sometimes in two steps.
 */
package com.norlavio.android.home.myaccount;

import android.app.Activity;
import android.content.Context;

public class MyAccountPresenterImpl implements MyAccountPresenter {
    MyAccountView myAccountView;
    MyAccountWorker myAccountWorker;

    /**
     * Passes itself to the new worker, so the worker can report results back through this
     * presenter's methods.
     */
    public MyAccountPresenterImpl(MyAccountView myAccountView) {
        this.myAccountView = myAccountView;
        myAccountWorker = new MyAccountWorkerImpl(this);
    }

    public void showDeleteAccountPrompt() {
        myAccountView.showDeleteAccountPrompt();
    }

    public void deleteCurrentAccount(Activity context) {
        myAccountWorker.deleteAccount(context);
    }

    public void logoutCurrentUser(Activity context) {
        // Progress is shown before the worker starts, so it is already visible even if the worker
        // reports back at once.
        myAccountView.showLogoutProgress();
        myAccountWorker.logoutAccount(context);
    }

    public void hideProgress() {
        myAccountView.hideProgress();
    }

    /**
     * Always shows the email-change progress text; logout progress is started only from
     * logoutCurrentUser.
     */
    public void showProgress() {
        myAccountView.showChangeEmailProgress();
    }

    public void redirectUserToLogin() {
        // Hides progress first so the dialog is dismissed before the new task starts.
        myAccountView.hideProgress();
        myAccountView.redirectUserToLogin();
    }

    public void redirectUserToSignUp() {
        myAccountView.hideProgress();
        myAccountView.redirectUserToSignUp();
    }

    public void changeEmail(Context context, String email) {
        myAccountWorker.changeEmail(context, email);
    }

    public void showEmailInvalidPrompt() {
        myAccountView.showEmailInvalidPrompt();
    }

    public void showChangeEmailFailedPrompt() {
        myAccountView.showChangeEmailFailedPrompt();
    }

    public void showEmailChangeConfirmationPrompt() {
        myAccountView.showEmailChangeConfirmationPrompt();
        // The view copies its field into the profile after the prompt, so the field must still
        // hold the new address at this point.
        myAccountView.updateEmailAddressField();
    }
}
