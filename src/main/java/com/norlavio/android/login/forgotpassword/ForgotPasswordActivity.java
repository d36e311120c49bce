/*
 * Lets a user request a password reset by e-mail. The screen acts as the view for
 * ForgotPasswordPresenterImpl, which is given this activity so it can call back the indicator,
 * progress and prompt methods. Each keystroke runs format validation and then enables the reset
 * button from checkRequiredField. A click hides the keyboard and passes the raw field text to
 * requestPasswordReset. Both ways out go through navigateToLogin, which starts the login screen
 * and finishes this one.
 */
package com.norlavio.android.login.forgotpassword;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.utils.UiHelper;
import com.flurry.android.FlurryAgent;

/**
 * Asks for the account e-mail and requests a password reset link for it. The login screen
 * finished before opening this one, so leaving it (back, or OK on the success prompt) opens the
 * login screen again.
 */
public class ForgotPasswordActivity extends BaseActivity implements ForgotPasswordView, View.OnClickListener, TextWatcher {

    /**
     * Built once in onCreate and reused for every request.
     */
    private ProgressDialog progressDialog;

    private EditText editTextEmail;
    private Button buttonResetPassword;

    private ForgotPasswordPresenter forgotPasswordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // Created before the listeners are attached at the end of onCreate, because onTextChanged
        // and onClick both call it.
        forgotPasswordPresenter = new ForgotPasswordPresenterImpl(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_reset_password));
        // Not cancelable, so only hideProgress closes it.
        progressDialog.setCancelable(false);

        editTextEmail = (EditText) findViewById(R.id.editTextForgotPasswordEmail);
        buttonResetPassword = (Button) findViewById(R.id.buttonResetPassword);
        // Stays disabled until the presenter has seen a well-formed address.
        buttonResetPassword.setEnabled(false);

        editTextEmail.addTextChangedListener(this);
        buttonResetPassword.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so a session spans the time the screen is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish, so leaving always goes through navigateToLogin.
        navigateToLogin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonResetPassword:
                UiHelper.hideKeyboard(this, editTextEmail);
                // The field text is sent untrimmed; an enabled button reflects only the
                // presenter's last format check.
                forgotPasswordPresenter.requestPasswordReset(this, editTextEmail.getText().toString());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Validation sets the indicator and the flag checkRequiredField reads.
        forgotPasswordPresenter.validateEmailFormat(editTextEmail.getText().toString());
        // Re-evaluated on every change, so editing a valid address into a malformed one disables
        // the button again.
        buttonResetPassword.setEnabled(forgotPasswordPresenter.checkRequiredField());
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void showProgress() {
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // The isShowing check makes a call without a preceding showProgress, or a second call, do
        // nothing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showEmailValidatedIndicator() {
        Drawable imgRight = getResources().getDrawable(R.drawable.check_validation);
        // Only the right-hand drawable is set and the other three are passed as null, so each call
        // replaces the previous indicator.
        editTextEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, imgRight, null);
    }

    @Override
    public void showInvalidEmailIndicator() {
        Drawable imgRight = getResources().getDrawable(R.drawable.invalid_input);
        editTextEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, imgRight, null);
    }

    @Override
    public void showMessage(String message) {
        // A null listener makes OK just close the dialog, leaving the user on this screen to try
        // again.
        showPrompt(R.string.error, R.drawable.ic_action_error, message, null);
    }

    @Override
    public void showError() {
        showPrompt(R.string.error, R.drawable.ic_action_error, getString(R.string.forgot_password_failed), null);
    }

    @Override
    public void navigateToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes this screen from the stack, so pressing back on the login screen does
        // not return here.
        finish();
    }

    @Override
    public void showResetPasswordSuccessPrompt() {
        showPrompt(R.string.success, R.drawable.check_validation, getString(R.string.forgot_password_success),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The prompt is not cancelable, so this button is its only way out and
                        // always leads to the login screen.
                        navigateToLogin();
                    }
                });
    }

    /**
     * Shows a one-button dialog. Any exception while building or showing it is swallowed, so the
     * prompt is skipped.
     */
    private void showPrompt(int title, int iconResource, String message, DialogInterface.OnClickListener clickListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setIcon(iconResource);
            builder.setMessage(message)
                    .setNeutralButton(R.string.button_ok, clickListener);
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {
            // The dialog could not be shown; ignore.
        }
    }
}
