/*
 * Login screen offering email/password and Facebook sign-in; both routes end in
 * LoginPresenter.login, and the LoginView methods here show error prompts or move on to other
 * screens. For Facebook, the SDK result arrives via onActivityResult and callbackManager, a Graph
 * "me" request fetches the profile, the data is stored in the GraphLoginResponseProvider
 * singleton, and the access token is sent in place of a password. One non-cancelable progress
 * dialog covers each attempt; hasFacebookError lets onResume dismiss it after a cancelled or
 * failed Facebook flow. onCreate sets up the SDK and controls before onPostCreate restyles the
 * Facebook button.
 */
package com.norlavio.android.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.home.myaccount.ChangePasswordActivity;
import com.norlavio.android.login.forgotpassword.ForgotPasswordActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.GraphLoginResponse;
import com.norlavio.android.registration.RegisterActivity;
import com.norlavio.android.registration.RegistrationDataActivity;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.GraphLoginResponseProvider;
import com.norlavio.android.utils.UiHelper;
import com.norlavio.android.utils.UserVoiceHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener, TextWatcher {

    public final String TAG = LoginActivity.class.getName();

    /**
     * Created non-cancelable in initControls, so once shown only hideProgress can close it.
     */
    private ProgressDialog progressDialog;

    private EditText editTextEmail;
    private EditText editTextPassword;
    private Button buttonLogin;
    private TextView registerButton;
    private TextView forgotButton;

    private LoginButton fbButtonLogin;
    private CallbackManager callbackManager;

    /**
     * Set on a cancelled or failed Facebook login and cleared when the SDK is initialized or the
     * Graph request completes; onResume reads it to drop the spinner.
     */
    private boolean hasFacebookError;

    private LoginPresenter loginPresenter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Lets the Facebook SDK match this result to its login request and invoke
        // facebookLoginCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The spinner is shown after every activity result. After a Facebook cancel, onCancel has
        // already set hasFacebookError inside the call above, and the onResume that follows
        // dismisses the dialog again.
        showProgress();
    }

    /**
     * Shared OK handler for every error prompt: dismissing any of them empties the password field.
     */
    private DialogInterface.OnClickListener clearPasswordFieldOnClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            editTextPassword.setText("");
        }
    };

    @Override
    public void showTechnicalErrorPrompt(){
        // All error prompts go through showPrompt and differ only in title, icon and message
        // resources.
        showPrompt(clearPasswordFieldOnClick, R.string.login_authentication_failed_title, R.drawable.ic_action_error,  R.string.something_went_wrong);
    }

    @Override
    public void showFacebookErrorPrompt() {
        showPrompt(clearPasswordFieldOnClick, R.string.facebook_login_authentication_failed_title, R.drawable.ic_action_error, R.string.facebook_login_authentication_failed_message);
    }

    @Override
    public void showNoConnectionPrompt() {
        showPrompt(clearPasswordFieldOnClick, R.string.login_authentication_failed_title, R.drawable.ic_action_error, R.string.login_failed_no_connection);
    }

    @Override
    public void showEmailNotVerifiedPrompt() {
        showPrompt(clearPasswordFieldOnClick, R.string.login_email_not_verified_title, R.drawable.ic_action_error, R.string.login_email_not_verified);
    }

    @Override
    public void showFacebookCredError() {
        showPrompt(clearPasswordFieldOnClick, R.string.login_authentication_failed_title, R.drawable.ic_action_error, R.string.facebook_login_credential_failed_message);
    }

    @Override
    public void showLocationReminder() {
        // Let the user know if the location service is off.
        if (AppLocationManager.getInstance().isLocationServiceOff()) {

            // Both buttons lead to the home screen; the positive one also opens the system
            // location settings.
            DialogInterface.OnClickListener locationServiceSettingsListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int button) {
                    switch (button) {
                        case DialogInterface.BUTTON_POSITIVE:
                            navigateToHome();
                            // navigateToHome has already called finish(), which does not stop this
                            // method, so the settings screen is still started from this activity.
                            startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            navigateToHome();
                            break;
                    }
                }
            };

            // If the dialog cannot be shown the exception is swallowed and navigateToHome is not
            // reached, leaving the user on this screen.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.login_location_reminder)
                        .setCancelable(false)
                        .setPositiveButton(R.string.change_settings, locationServiceSettingsListener)
                        .setNegativeButton(R.string.button_cancel, locationServiceSettingsListener);
                builder.create().show();
            } catch (Exception e) {
                // The dialog could not be shown; ignore.
            }
        } else {
            // With location services on, the reminder is skipped and login continues straight to
            // the home screen.
            navigateToHome();
        }
    }

    @Override
    public void showAuthenticationFailedPrompt() {
        showPrompt(clearPasswordFieldOnClick, R.string.login_authentication_failed_title, R.drawable.ic_action_error,  R.string.login_authentication_failed);
    }

    @Override
    public void showSoftLockedPrompt() {
        showPrompt(clearPasswordFieldOnClick, R.string.warning, R.drawable.ic_action_warning,  R.string.login_soft_locked);
    }

    @Override
    public void showUnknownErrorPrompt() {
        showPrompt(clearPasswordFieldOnClick, R.string.error, R.drawable.ic_action_error,  R.string.generic_error_message);
    }

    @Override
    public void showHardLockedPrompt() {
        showPrompt(clearPasswordFieldOnClick, R.string.warning, R.drawable.ic_action_warning,  R.string.login_hard_locked);
    }

    @Override
    public void showLoggedInOnOtherDevicePrompt() {
        showPrompt(clearPasswordFieldOnClick, R.string.error, R.drawable.ic_action_error,  R.string.login_on_other_device);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.loginButton:
                // The keyboard is hidden for both fields since either one may hold focus.
                UiHelper.hideKeyboard(LoginActivity.this, editTextEmail);
                UiHelper.hideKeyboard(LoginActivity.this, editTextPassword);

                // false marks a password login; the Facebook path passes true with its access
                // token in the password slot.
                loginPresenter.login(this, editTextEmail.getText().toString(), editTextPassword.getText().toString(), false);
                break;
            case R.id.registerButton:
                navigateToSignUp();
                break;
            case R.id.forgotButton:
                navigateToResetPassword();
                break;
        }
    }

    @Override
    public void clearFacebookSession() {
        // Logging out of the SDK drops any cached Facebook session so the next attempt starts
        // fresh.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void initFacebookSession() {
        // The SDK is initialized before any LoginManager call, including the logout just below.
        FacebookSdk.sdkInitialize(this);

        clearFacebookSession();

        hasFacebookError = false;
    }

    /**
     * Callback from facebook
     */
    private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(final LoginResult loginResult) {

            // Once Facebook login succeeds, a Graph "me" request with the new access token fetches
            // the profile fields named in the parameters below.
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                            hasFacebookError = false;

                            // Get the user profile picture
                            Uri profilePicUrl = null;

                            try {
                                // The current profile can still be null right after login; the
                                // resulting NullPointerException is caught and the picture URI
                                // stays null.
                                profilePicUrl = Profile.getCurrentProfile().getProfilePictureUri(400, 400);
                            }
                            catch(NullPointerException e) {
                                // No current profile available
                                profilePicUrl = null;
                            }

                            // Parse json data
                            Gson gson = new Gson();
                            // Gson maps the raw JSON body onto GraphLoginResponse; the null check
                            // below covers a missing result.
                            GraphLoginResponse fbUser = gson.fromJson(response.getRawResponse(), GraphLoginResponse.class);

                            // Store user facebook data in provider
                            GraphLoginResponseProvider provider = GraphLoginResponseProvider.getInstance();
                            // The Facebook data is kept in the shared provider for other code to
                            // read after this callback.
                            provider.setIsFbLogin(true);
                            provider.setGraphLoginResponse(fbUser);
                            provider.setGraphProfilePicUri(profilePicUrl);

                            // Check if graph email exists
                            if (fbUser != null && fbUser.getEmail() != null && !fbUser.getEmail().equals("")) {
                                onSuccessfulFacebookLogin(fbUser.getEmail(), loginResult.getAccessToken().getToken());
                            } else {
                                hideProgress();
                                // Clear facebook session
                                clearFacebookSession();

                                showFacebookErrorPrompt();
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // These fields must include email, since the completion handler refuses a profile
            // without one.
            parameters.putString("fields", "id,name,gender,birthday,location,email");
            request.setParameters(parameters);
            // The request runs asynchronously; onSuccess returns at once and the completion
            // handler above runs later.
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            // Cancelling shows no prompt; the flag alone lets onResume close the spinner that
            // onActivityResult opened.
            hasFacebookError = true;
        }

        @Override
        public void onError(FacebookException exception) {
            hasFacebookError = true;
            showFacebookErrorPrompt();
        }
    };

    @Override
    public void onSuccessfulFacebookLogin(String email, String token) {
        // Log in with the facebook token in place of the password
        loginPresenter.login(this, email, token, true);
    }

    @Override
    public void navigateToHome() {
        // The helper is initialized before the main screen opens; finish() then removes the login
        // screen from the back stack.
        UserVoiceHelper.initializeUserVoice(this);

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void navigateToCreateUserProfile(boolean hasProfilePic) {

        // hasProfilePic is passed under the "is_redirect" extra key, which the registration screen
        // must read under that name.
        Intent returnInfo = new Intent(this, RegistrationDataActivity.class);

        // Add data to Intent (including screen to redirect)
        returnInfo.putExtra("is_redirect", hasProfilePic);

        startActivity(returnInfo);
        finish();
    }

    @Override
    public void navigateToChangePassword() {
        // Unlike the other navigations this one does not finish, so the login screen stays beneath
        // the password change.
        Intent returnInfo = new Intent(this, ChangePasswordActivity.class);

        // Force the change password for the first time
        returnInfo.putExtra("forced_password_change", true);
        // The typed password is handed over as the old password for the forced change.
        returnInfo.putExtra("old_password", editTextPassword.getText().toString());

        startActivity(returnInfo);
    }

    @Override
    public void navigateToSignUp() {
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }

    @Override
    public void navigateToResetPassword() {
        // finish() only schedules the close, so the start call after it still runs.
        finish();
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    @Override
    public void showProgress() {
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Dismissing only when showing lets error paths call this whether or not the spinner was
        // opened.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Builds a titled dialog with a single neutral OK button bound to clickListener; any exception
     * while building or showing is swallowed and the prompt is skipped.
     */
    private void showPrompt(DialogInterface.OnClickListener clickListener, int title, int iconResource, int message)
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setIcon(iconResource);
            builder.setMessage(message)
                    .setNeutralButton(R.string.button_ok, clickListener);
            builder.create().show();
        } catch (Exception e){
            // The dialog could not be shown; ignore.
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher, so the button state is recomputed from both: email "a"
        // with an empty password stays disabled, and typing one password character enables it.
        boolean enableButton = editTextEmail.getText().toString().length() > 0 && editTextPassword.getText().toString().length() > 0;
        buttonLogin.setEnabled(enableButton);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialized and any old session cleared before the layout with the Facebook
        // button is inflated.
        initFacebookSession();

        setContentView(R.layout.activity_login);
        initControls();

        // Must follow setContentView, because it looks up the Facebook button in the inflated
        // layout.
        initFacebookControls();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Restyles the button after onCreate has found and wired it.
        overrideLoginButtonAppearance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics sessions are opened in onStart and closed in onStop so each visible period is
        // one session.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view and presenter references; any later callback that touches them would
        // find null.
        destroyControls();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reset activity upon failed facebook login
        if (hasFacebookError) {
            // A cancelled or failed Facebook flow leaves the spinner from onActivityResult up, so
            // it is closed here when the screen resumes.
            hideProgress();
        }
    }

    private void initControls() {
        loginPresenter = new LoginPresenterImpl(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_login));
        progressDialog.setCancelable(false);

        editTextEmail = (EditText) findViewById(R.id.usernameText);
        editTextPassword = (EditText) findViewById(R.id.passwordText);
        buttonLogin = (Button) findViewById(R.id.loginButton);
        // Stays disabled until onTextChanged sees text in both fields.
        buttonLogin.setEnabled(false);
        registerButton = (TextView) findViewById(R.id.registerButton);
        forgotButton = (TextView) findViewById(R.id.forgotButton);

        editTextPassword.setTypeface(Typeface.DEFAULT);
        editTextPassword.setTransformationMethod(new PasswordTransformationMethod());

        editTextPassword.addTextChangedListener(this);
        editTextEmail.addTextChangedListener(this);

        buttonLogin.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);
    }

    @Override
    public void initFacebookControls() {
        // Read permissions requested from Facebook; email is the one the login flow cannot do
        // without.
        List<String> fbReadPermissions = new ArrayList<String>();
        fbReadPermissions.add("public_profile");
        fbReadPermissions.add("email");
        fbReadPermissions.add("user_location");
        fbReadPermissions.add("user_birthday");

        // This manager must exist before onActivityResult forwards a Facebook result to it.
        callbackManager = CallbackManager.Factory.create();

        fbButtonLogin = (LoginButton) findViewById(R.id.fbLoginButton);
        fbButtonLogin.setReadPermissions(fbReadPermissions);
        // Login results for the button are routed through callbackManager into
        // facebookLoginCallback.
        fbButtonLogin.registerCallback(callbackManager, facebookLoginCallback);
        fbButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void overrideLoginButtonAppearance() {
        // scale the icon up
        float iconScale = 1.45f;

        Drawable drawable = getResources().getDrawable(R.drawable.com_facebook_button_icon);
        // Bounds are scaled by 1.45; an icon with intrinsic size 24 by 24 becomes 34 by 34 (34.8
        // truncated by the int casts). setCompoundDrawables uses these bounds, unlike its
        // intrinsic-bounds variant.
        drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() * iconScale),
                (int)(drawable.getIntrinsicHeight() * iconScale));
        fbButtonLogin.setCompoundDrawables(drawable, null, null, null);
        fbButtonLogin.setCompoundDrawablePadding(getResources().
                getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
        fbButtonLogin.setPadding(
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top),
                0,
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));
    }

    private void destroyControls(){
        // Only the presenter, dialog and plain controls are cleared; the Facebook button and
        // callback manager are kept.
        loginPresenter = null;
        progressDialog = null;
        editTextEmail = null;
        editTextPassword = null;
        buttonLogin = null;
        registerButton = null;
        forgotButton = null;
    }
}
