/*
 * Lets the user set a new password, checks the three fields and then hands the request to
 * ChangePasswordWorkerImpl. onCreate reads the two intent extras into forcedPasswordChange and
 * oldPassword. It then builds the worker with this activity as its presenter and shows or hides
 * the current-password field. A tap on the button runs changePassword, which checks for empty
 * fields, then the new password's format, then the match with its confirmation, and shows only the
 * first error. When every check passes, the progress dialog stays up until a presenter callback
 * dismisses it through hideProgress.
 */
package com.norlavio.android.home.myaccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.utils.UiHelper;
import com.norlavio.android.utils.UserVoiceHelper;
import com.flurry.android.FlurryAgent;

/**
 * Changes the account password. Opened from My Account it asks for the current password too; opened
 * by a login that must change its password ("forced_password_change", with the typed password in
 * "old_password") it asks only for the new one and, once the worker has logged in again, continues
 * to the main screen. The screen is its own presenter: the worker reports straight back to it.
 */
public class ChangePasswordActivity extends BaseActivity implements ChangePasswordPresenter, View.OnClickListener {

    /**
     * Created in onCreate and not cancelable, so the user cannot close it while the request runs;
     * every presenter callback dismisses it through hideProgress.
     */
    private ProgressDialog progressDialog;

    private EditText editTextOldPassword;
    private EditText editTextNewPassword;
    private EditText editTextConfirmPassword;

    /**
     * Set once from the intent. It decides which field supplies the current password and, passed
     * through the worker, which success branch runs.
     */
    private boolean forcedPasswordChange;
    /**
     * The current password carried by the intent; it is used instead of the hidden old-password
     * field only when forcedPasswordChange is true.
     */
    private String oldPassword;

    private ChangePasswordWorker changePasswordWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        forcedPasswordChange = getIntent().getBooleanExtra("forced_password_change", false);
        oldPassword = getIntent().getStringExtra("old_password");

        // Built with this activity as presenter, so the worker's results come back to
        // onChangePasswordSuccess, onChangePasswordFailed or showMessage.
        changePasswordWorker = new ChangePasswordWorkerImpl(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_change_password));
        progressDialog.setCancelable(false);

        TextView textViewForcedChange = (TextView) findViewById(R.id.textViewChangePasswordForced);
        editTextOldPassword = (EditText) findViewById(R.id.editTextOldPassword);
        editTextNewPassword = (EditText) findViewById(R.id.editTextNewPassword);
        editTextConfirmPassword = (EditText) findViewById(R.id.editTextConfirmPassword);
        Button buttonChangePassword = (Button) findViewById(R.id.buttonChangePassword);
        buttonChangePassword.setOnClickListener(this);

        // The login already has the current password, so only a new one is asked for.
        if (forcedPasswordChange) {
            textViewForcedChange.setVisibility(View.VISIBLE);
            editTextOldPassword.setVisibility(View.GONE);
        } else {
            textViewForcedChange.setVisibility(View.GONE);
            editTextOldPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonChangePassword:
                // Hides the keyboard, passing the confirmation field as the view it belongs to,
                // before any validation dialog can appear.
                UiHelper.hideKeyboard(this, editTextConfirmPassword);
                changePassword();
                break;
        }
    }

    private void changePassword() {
        // In a forced change the current password comes from the intent, not from the hidden
        // field.
        String currentPassword = forcedPasswordChange ? oldPassword : editTextOldPassword.getText().toString();
        String newPassword = editTextNewPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();

        // The emptiness test is done here; the worker gets the combined result and returns the
        // value that picks the branch. For example, a blank confirmation field makes the argument
        // false.
        boolean fieldsFilled = changePasswordWorker.checkRequiredFields(!currentPassword.equals("")
                && !newPassword.equals("") && !confirmPassword.equals(""));

        if (!fieldsFilled) {
            showMessage(getString(R.string.signup_missingfields));
        } else if (!changePasswordWorker.isPasswordValid(newPassword)) {
            showMessage(getString(R.string.login_password_format));
        } else if (!changePasswordWorker.comparePassword(newPassword, confirmPassword)) {
            showMessage(getString(R.string.signup_error_passwordmatch));
        } else {
            FlurryAgent.logEvent("ChangePassword");
            // Shown before the request starts and left up until a presenter callback dismisses it.
            progressDialog.show();
            // The forced flag goes to the worker and comes back through onChangePasswordSuccess,
            // which picks the next screen from it.
            changePasswordWorker.updatePassword(this, currentPassword, newPassword, forcedPasswordChange);
        }
    }

    @Override
    public void onChangePasswordSuccess(boolean forcedChange) {
        hideProgress();

        if (forcedChange) {
            // The worker has logged in with the new password; the login screen below is left
            // behind.
            UserVoiceHelper.initializeUserVoice(this);
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, this one included, so
            // Back cannot return to the password or login screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // For a normal change the success dialog cannot be cancelled, so the screen closes
            // only when OK is pressed.
            showPrompt(R.string.success, getString(R.string.change_password_success),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onChangePasswordFailed() {
        hideProgress();
        // A null listener means OK only closes the dialog, and the user stays on the form to try
        // again.
        showPrompt(R.string.error, getString(R.string.change_password_failed), null);
    }

    @Override
    public void showMessage(String message) {
        // Validation errors also arrive here while no progress is showing; hideProgress checks
        // isShowing, so the dismiss is then skipped.
        hideProgress();
        showPrompt(R.string.error, message, null);
    }

    private void hideProgress() {
        // Dismissing only a showing dialog lets every callback call this whatever state the dialog
        // is in.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Shows a one-button dialog. Any exception while building or showing it is swallowed, so the
     * prompt is skipped.
     */
    private void showPrompt(int title, String message, DialogInterface.OnClickListener clickListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setNeutralButton(R.string.button_ok, clickListener);
            // Not cancelable, so the dialog closes only through its single OK button, and any
            // listener passed in always runs.
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {
            // The dialog could not be shown; ignore.
        }
    }
}
