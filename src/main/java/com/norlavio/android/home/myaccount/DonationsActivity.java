/*
 * Screen with a single delete-account button, implementing MyAccountView so a
 * MyAccountPresenterImpl created in onCreate can drive it. A click on the button is passed to the
 * presenter's showDeleteAccountPrompt; this view's own showDeleteAccountPrompt shows a
 * confirmation dialog whose positive button hands deletion to the presenter. The redirect methods
 * restart the task at the login or sign-up screen, the progress methods toggle the progress bar,
 * and the other view callbacks do nothing here. An analytics session is opened in onStart and
 * closed in onStop.
 */
package com.norlavio.android.home.myaccount;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.registration.RegisterActivity;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.flurry.android.FlurryAgent;

public class DonationsActivity extends BaseActivity implements View.OnClickListener, MyAccountView {

    MyAccountPresenter myAccountPresenter;
    ProgressBar progressBar;
    Button buttonDonateDelete;
    UserProfile userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donations);
        
        userProfile = UserProfileProvider.getInstance().getUserProfile();
        myAccountPresenter = new MyAccountPresenterImpl(this);

        buttonDonateDelete = (Button) findViewById(R.id.buttonDonateDelete);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        buttonDonateDelete.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home/up item behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonDonateDelete:
                myAccountPresenter.showDeleteAccountPrompt();
                break;
        }
    }

    @Override
    public void redirectUserToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        ComponentName cn = intent.getComponent();
        // makeRestartActivityTask clears the current task and starts the target as its new root,
        // so back does not return to this screen.
        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
        startActivity(mainIntent);
    }

    @Override
    public void redirectUserToSignUp() {
        Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
        ComponentName cn = intent.getComponent();
        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
        startActivity(mainIntent);

    }

    @Override
    public void showLogoutProgress() {

    }

    @Override
    public void showChangeEmailProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE hides the bar but keeps its layout space, so surrounding views do not shift.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showChangeEmailFailedPrompt() {

    }

    @Override
    public void showEmailInvalidPrompt() {

    }

    @Override
    public void showEmailChangeConfirmationPrompt() {

    }

    @Override
    public void showGenericError() {

    }

    @Override
    public void showDeleteAccountPrompt() {
        // Any exception while building or showing the dialog is swallowed, leaving the screen as
        // it was.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setIcon(R.drawable.ic_action_warning);
            builder.setTitle(R.string.delete_account);
            builder.setMessage(R.string.delete_account_prompt);
            // A null listener means Cancel just dismisses the dialog.
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.setPositiveButton(R.string.label_delete, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // DonationsActivity.this is needed because a bare this here would be the click
                    // listener, not the activity.
                    myAccountPresenter.deleteCurrentAccount(DonationsActivity.this);
                }
            });

            builder.create().show();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void revertEmailAddressField() {

    }

    @Override
    public void updateEmailAddressField() {

    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the analytics session for this screen; it must be paired with onEndSession in
        // onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
