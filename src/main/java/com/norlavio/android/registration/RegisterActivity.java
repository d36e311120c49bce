/*
 * Runs the account-creation screen. The three text fields feed a register presenter on every
 * keystroke and on focus loss. The create button runs a fixed chain of checks before asking that
 * presenter to create the account. Facebook sign-up goes through the SDK login button, then a
 * Graph request, then the login presenter. The activity implements both view interfaces and passes
 * itself to both presenters, so the navigate, prompt and indicator methods here are those
 * interfaces' methods. onCreate must run first, because it builds the presenters, the progress
 * dialog and the callback manager that onActivityResult and the Facebook flow rely on, and
 * onPostCreate then restyles the login button it found.
 */
package com.norlavio.android.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.R;
import com.norlavio.android.home.myaccount.ChangePasswordActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.login.LoginPresenter;
import com.norlavio.android.login.LoginPresenterImpl;
import com.norlavio.android.login.LoginView;
import com.norlavio.android.login.forgotpassword.ForgotPasswordActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.GraphLoginResponse;
import com.norlavio.android.models.api.register.RegisterRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.GraphLoginResponseProvider;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This class represents Register Activity. Main User Interface class
 */

public class RegisterActivity extends FragmentActivity implements RegisterView, LoginView,
        View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener,
        DialogInterface.OnClickListener, TextWatcher {


    /**
     * Request code for opening the terms screen from the clickable span. onActivityResult checks
     * it so that returning from that screen does not show the progress dialog.
     */
    public static final int ACCEPT_TERMS_AND_CONDITIONS = 161;

    /**
     * Request code for the privacy policy screen. onActivityResult treats it the same way as the
     * terms code.
     */
    public static final int ACCEPT_PRIVACY_POLICY = 162;

    /**
     * Intent extra key. If present, checkAndOperateOnPossibleExistingRegisterRequest reads its
     * value as a serialized RegisterRequest and uses it to prefill the form.
     */
    public static final String USE_FACEBOOK_FOR_REGISTRATION_BUNDLE_KEY = "USE_FB";


    // EditText for Login
    private EditText editTextEmail;
    /**
     * Both password fields are masked in onCreate and both feed onTextChanged, but only the
     * confirmation field gets a focus listener.
     */
    private EditText editTextPassword;
    private EditText editTextConfirmPassword;

    /**
     * onTextChanged enables this button only while all three fields hold text, and it is hidden
     * while the progress dialog is showing.
     */
    private Button buttonCreateAccount;
    // Progress Dialog
    private ProgressDialog progressDialog;

    // Register Presenter
    private RegisterPresenter registerPresenter;

    // Login Presenter
    private LoginPresenter loginPresenter;


    // DEFAULT CONFIRM INTERFACE
    private DialogInterface.OnClickListener clearPasswordFieldOnClick = new DialogInterface.OnClickListener() {

        // Used as the OK handler for login-error prompts. It empties only the password field, so
        // the email and confirmation keep what was typed.
        @Override
        public void onClick(DialogInterface dialog, int which) {

            editTextPassword.setText("");

        }

    };

    /**
     * Click listener for DialogInterface
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only the neutral (OK) button resets the form
        if (which == DialogInterface.BUTTON_NEUTRAL) {

            // The order is: progress off and create button back, then every email and password
            // indicator cleared, then the fields emptied. Emptying the fields fires onTextChanged,
            // which leaves the create button disabled.
            hideProgress();

            setEmailValidatedIndicatorVisibility(false);

            setInvalidEmailIndicatorVisibility(false);

            setPasswordErrorIndicatorVisibility(false);

            setPasswordMatchedIndicatorVisibility(false);

            clearFields();

        }

    }

    /*****************************************************************************************
     * View Contracts Listener
     *****************************************************************************************/


    @Override
    public void navigateToRegistrationData() {

        // Opens the registration data screen and finishes this one, so back does not return to the
        // form. The slide animation is applied after finish.
        Intent i = new Intent(RegisterActivity.this, RegistrationDataActivity.class);

        startActivity(i);

        finish();

        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

    }


    @Override
    public void navigateToLogin() {

        // Follows the same pattern as navigateToRegistrationData, but opens the login screen.
        Intent i = new Intent(RegisterActivity.this, LoginActivity.class);

        startActivity(i);

        finish();

        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

    }

    @Override
    public void navigateToHome() {

        // Init UserVoice upon successful login
        UserVoiceHelper.initializeUserVoice(this);

        // UserVoice is initialized first. This screen is then finished so the home screen replaces
        // it.
        Intent i = new Intent(RegisterActivity.this, MainActivity.class);

        startActivity(i);

        finish();

    }

    @Override
    public void navigateToCreateUserProfile(boolean hasProfilePic) {

        Intent createUserProfileIntent = new Intent(RegisterActivity.this, RegistrationDataActivity.class);

        // The is_redirect extra carries the hasProfilePic flag exactly as passed in.
        createUserProfileIntent.putExtra("is_redirect", hasProfilePic);

        startActivity(createUserProfileIntent);

        finish();

    }

    @Override
    public void navigateToChangePassword() {

        // Passes the password currently in the field as old_password, with the forced flag set.
        // Unlike the other navigations this does not finish, so this screen stays underneath.
        Intent i = new Intent(this, ChangePasswordActivity.class);
        i.putExtra("forced_password_change", true);
        i.putExtra("old_password", editTextPassword.getText().toString());
        startActivity(i);

    }


    @Override
    public void navigateToSignUp() {

        // Starts a fresh instance of this activity without extras, so its existing-request check
        // takes the no-request branch and shows all fields. The current instance then closes.
        startActivity(new Intent(this, RegisterActivity.class));

        finish();

    }

    @Override
    public void navigateToResetPassword() {

        // finish only schedules the close, so the startActivity after it still runs.
        finish();

        startActivity(new Intent(this, ForgotPasswordActivity.class));

    }

    @Override
    public void showProgress() {

        // The create button is hidden while the dialog is up. The isShowing guard stops repeated
        // calls from showing the dialog twice.
        buttonCreateAccount.setVisibility(View.INVISIBLE);

        if (!progressDialog.isShowing()) {

            progressDialog.show();

        }

    }

    @Override
    public void hideProgress() {

        // Reverses showProgress. With no dialog showing, it only makes the button visible again.
        buttonCreateAccount.setVisibility(View.VISIBLE);

        if (progressDialog.isShowing()) {

            progressDialog.dismiss();

        }

    }

    @Override
    public void showSoftLockedPrompt() {

        // The soft-locked, hard-locked, other-device, unknown, authentication and technical
        // prompts all use clearPasswordFieldOnClick, so their OK empties only the password field.
        showPrompt(clearPasswordFieldOnClick, R.string.warning, R.drawable.ic_action_warning, R.string.login_soft_locked);

    }

    @Override
    public void showHardLockedPrompt() {

        showPrompt(clearPasswordFieldOnClick, R.string.warning, R.drawable.ic_action_warning, R.string.login_hard_locked);

    }

    @Override
    public void showLoggedInOnOtherDevicePrompt() {

        showPrompt(clearPasswordFieldOnClick, R.string.error, R.drawable.ic_action_error, R.string.login_on_other_device);

    }

    @Override
    public void showUnknownErrorPrompt() {

        showPrompt(clearPasswordFieldOnClick, R.string.error, R.drawable.ic_action_error, R.string.generic_error_message);

    }

    @Override
    public void showAuthenticationFailedPrompt() {

        showPrompt(clearPasswordFieldOnClick, R.string.login_authentication_failed_title, R.drawable.ic_action_error, R.string.login_authentication_failed);
    }

    @Override
    public void showTechnicalErrorPrompt() {
        showPrompt(clearPasswordFieldOnClick, R.string.login_authentication_failed_title,
                R.drawable.ic_action_error, R.string.something_went_wrong);

    }

    @Override
    public void setEmailValidatedIndicatorVisibility(boolean isEmailValid) {

        // Puts the check drawable at the right of the email field when true and removes any right
        // drawable when false. setInvalidEmailIndicatorVisibility writes the same slot, so
        // whichever of the two runs last decides the icon.
        Drawable imgRight = null;

        if (isEmailValid) {

            imgRight = this.getResources().getDrawable(R.drawable.check_validation);

        }

        editTextEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, imgRight, null);

    }

    @Override
    public void setInvalidEmailIndicatorVisibility(boolean isEmailValid) {

        // Shows the invalid drawable in the email field's right-hand slot. Passing false clears
        // whatever icon is there, including a check.
        Drawable imgRight = null;

        if (isEmailValid) {

            imgRight = this.getResources().getDrawable(R.drawable.invalid_input);

        }

        editTextEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, imgRight, null);

    }

    @Override
    public void setPasswordMatchedIndicatorVisibility(boolean isPasswordMatch) {

        // Sets the same right drawable on both password fields: the check when they match, nothing
        // otherwise.
        Drawable imgRight = null;

        if (isPasswordMatch) {

            imgRight = this.getResources().getDrawable(R.drawable.check_validation);

        }

        editTextPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, imgRight, null);

        editTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, imgRight, null);

    }

    @Override
    public void setPasswordFormatIndicatorVisibility(boolean isPasswordMatch) {

        // Changes only the password field and leaves the confirmation field's icon as it was.
        Drawable right = null;

        if (isPasswordMatch) {

            right = this.getResources().getDrawable(R.drawable.check_validation);

        }

        editTextPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
    }

    @Override
    public void setPasswordErrorIndicatorVisibility(boolean isPasswordMatch) {

        // Writes the invalid drawable to both password fields, replacing any match check. Passing
        // false clears both.
        Drawable imgRight = null;

        if (isPasswordMatch) {

            imgRight = this.getResources().getDrawable(R.drawable.invalid_input);

        }

        editTextPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, imgRight, null);

        editTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, imgRight, null);

    }

    @Override
    public void showMessage(String message) {

        // Make Toast
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClick(View view) {

        // Logging Button
        switch (view.getId()) {

            // CREATE ACCOUNT BUTTION
            case R.id.registerCreateAccount:

                // Check if password format is correct
                if (!registerPresenter.validatePasswords(editTextPassword.getText().toString())) {

                    // The checks run in a fixed order, and each failure shows one toast and stops.
                    // The order is password format, then required fields, then confirmation equal
                    // to password. Only when all pass is createAccount called with the application
                    // context, email and password. For example, a well-formed password with an
                    // empty email gets the missing-fields toast, never the mismatch one.
                    showMessage(getString(R.string.login_password_format));

                } else {

                    // Check if Required Fields are fully filled
                    if (registerPresenter.checkRequiredField()) {

                        // Compare Password
                        if (!registerPresenter.comparePasswords(editTextConfirmPassword.getText().toString(),
                                editTextPassword.getText().toString())) {

                            // Reached only after the format and required-field checks have passed.
                            showMessage(getString(R.string.signup_error_passwordmatch));

                        } else {

                            // Create Account
                            registerPresenter.createAccount(getApplicationContext(),
                                    editTextEmail.getText().toString(),
                                    editTextPassword.getText().toString());
                        }

                    } else {

                        showMessage(getString(R.string.signup_missingfields));

                    }

                }

                break;

            case R.id.signin:

                // The sign-in link goes to the login screen the same way navigateToLogin does.
                Intent goLogin = new Intent(RegisterActivity.this, LoginActivity.class);

                startActivity(goLogin);

                finish();

                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);

                break;

            default:
                break;

        }

    }

    @Override
    public void showEmailAlreadyRegisteredPrompt() {

        // Prompts from the three-argument showPrompt use this activity as the OK listener, so OK
        // resets the whole form through onClick(DialogInterface, int).
        showPrompt(R.string.registration_error_account_already_used_title, R.drawable.ic_action_error,
                R.string.registration_error_account_already_used);

    }

    @Override
    public void showNoConnectionPrompt() {

        showPrompt(R.string.error, R.drawable.ic_action_warning, R.string.no_connection_error);

    }

    @Override
    public void showEmailNotVerifiedPrompt() {

        showPrompt(clearPasswordFieldOnClick, R.string.login_email_not_verified_title, R.drawable.ic_action_error, R.string.login_email_not_verified);

    }

    @Override
    public void showLocationReminder() {
        // If the location service is on, home opens at once. Otherwise a dialog that back and
        // outside touches cannot dismiss asks first.
        AppLocationManager appLocationManager = AppLocationManager.getInstance();
        if (!appLocationManager.isLocationServiceOff()) {
            navigateToHome();
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Home is started before the settings screen, so settings opens on top
                            // and home is waiting when the user returns. Both buttons end at home.
                            navigateToHome();
                            // Go to location settings
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            navigateToHome();
                            break;
                    }
                }
            };
            // Any exception while building or showing the dialog is caught and dropped, and the
            // user then stays on this screen with no prompt.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.login_location_reminder);
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.change_settings, dialogClickListener);

                builder.setNegativeButton(R.string.button_cancel, dialogClickListener);

                AlertDialog alert = builder.create();

                alert.show();
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void clearFields() {

        // Each setText fires onTextChanged, so after these three calls the create button ends
        // disabled.
        editTextEmail.setText("");

        editTextPassword.setText("");

        editTextConfirmPassword.setText("");

    }

    @Override
    public void onCheckedChanged(CompoundButton c, boolean isChecked) {

        // INTENTIONALLY EMPTY

    }

    // *****************************************************************************************************************
    // USER FOCUS LISTENER
    // *****************************************************************************************************************

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Need to invoke when focus has been lost
        if (!hasFocus) {

            // Runs only on focus loss. Only the email and confirmation fields register this
            // listener, so the password field never reaches this switch.
            switch (v.getId()) {

                case R.id.editTextEmail:

                    registerPresenter.validateEmailFormat(editTextEmail.getText().toString());

                    break;

                case R.id.editTextConfirmPassword:

                    registerPresenter.comparePasswords(editTextPassword.getText().toString(),
                            editTextConfirmPassword.getText().toString());

                    break;

            }

        }

    }


    public void hideKeyboard(View view) {

        // Hides the soft keyboard attached to the given view's window, with no flags.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // INTENTIONALLY BLANK

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Called for changes in any of the three fields, since this activity watches all of them.
        // It therefore rereads every field instead of using s.
        String email = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();

        boolean isEmailNotEmpty = email.length() > 0;
        boolean isPasswordNotEmpty = password.length() > 0;
        boolean isConfirmPasswordNotEmpty = confirmPassword.length() > 0;

        //enable button when form has data
        if (isEmailNotEmpty && isPasswordNotEmpty && isConfirmPasswordNotEmpty) {
            buttonCreateAccount.setEnabled(true);
        } else {
            buttonCreateAccount.setEnabled(false);
        }

        // Validation runs on every keystroke whatever the button state, and the presenter's return
        // values are not used here.
        registerPresenter.validateEmailFormat(email);

        registerPresenter.comparePasswords(password, confirmPassword);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INTENTIONALLY BLANK
    }

    /*****************************************************************************************
     * Facebook Registration
     *****************************************************************************************/


    private LoginButton fbButtonLogin;

    /**
     * Created in initFacebookControls. onActivityResult forwards every result to it, so it must
     * exist before any activity result arrives.
     */
    private CallbackManager callbackManager;

    /**
     * Receives the login button's result. onSuccess asks the Graph API for the user's profile.
     * onCancel and onError only close the progress dialog that onActivityResult opened.
     */
    private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {

            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {

                    Uri profileUri = null;

                    try {

                        // When there is no current profile this throws, leaving profileUri null,
                        // and the null is stored as is.
                        profileUri = Profile.getCurrentProfile().getProfilePictureUri(400, 400);

                    } catch (NullPointerException npe) {

                        // INTENTIONALLY BLANK
                    }


                    Gson gson = new Gson();
                    // Maps the raw JSON body onto GraphLoginResponse. The provider singleton is
                    // filled and marked as a Facebook login before the email check, so it holds
                    // this response even when login cannot continue.
                    GraphLoginResponse graphLoginResponse = gson.fromJson(response.getRawResponse(), GraphLoginResponse.class);

                    GraphLoginResponseProvider graphLoginResponseProvider = GraphLoginResponseProvider.getInstance();
                    graphLoginResponseProvider.setIsFbLogin(true);
                    graphLoginResponseProvider.setGraphLoginResponse(graphLoginResponse);
                    graphLoginResponseProvider.setGraphProfilePicUri(profileUri);

                    // Login proceeds only with a non-null, non-empty email, passing the email and
                    // the access token string to the login presenter. Otherwise progress closes,
                    // the session is logged out and an error prompt is shown.
                    if (graphLoginResponse != null && graphLoginResponse.getEmail() != null &&
                            !graphLoginResponse.getEmail().equals("")) {

                        onSuccessfulFacebookLogin(graphLoginResponse.getEmail(),
                                loginResult.getAccessToken().getToken());
                    } else {
                        hideProgress();
                        clearFacebookSession();
                        showFacebookErrorPrompt();
                    }
                }
            });

            Bundle parameters = new Bundle();
            // These are the requested profile fields. The request runs asynchronously and its
            // result arrives in onCompleted.
            parameters.putString("fields", "id,name,gender,birthday,location,email");
            request.setParameters(parameters);
            request.executeAsync();

        }

        @Override
        public void onCancel() {

            hideProgress();

        }

        @Override
        public void onError(FacebookException exception) {

            hideProgress();

        }

    };

    @Override
    public void initFacebookSession() {

        // Initializes the SDK, then logs out, so each visit starts with no Facebook session.
        FacebookSdk.sdkInitialize(this);

        clearFacebookSession();

    }

    @Override
    public void onSuccessfulFacebookLogin(String email, String fbAccessToken) {

        // The access token goes in the slot after the email, with the final flag set to true.
        loginPresenter.login(this, email, fbAccessToken, true);

    }

    @Override
    public void clearFacebookSession() {

        // Also called when a Graph response has no email, so a failed attempt leaves no session
        // behind.
        LoginManager.getInstance().logOut();

    }

    @Override
    public void showFacebookErrorPrompt() {

        showPrompt(clearPasswordFieldOnClick, R.string.facebook_login_authentication_failed_title,
                R.drawable.ic_action_error, R.string.facebook_login_authentication_failed_message);

    }

    @Override
    public void showFacebookCredError() {
        showPrompt(clearPasswordFieldOnClick, R.string.login_authentication_failed_title,
                R.drawable.ic_action_error, R.string.facebook_login_credential_failed_message);

    }


    @Override
    public void initFacebookControls() {

        // Read permissions for the login button. Email is the one the success path needs, because
        // login stops without it.
        List<String> fbReadPermissions = new ArrayList<String>();
        fbReadPermissions.add("public_profile");
        fbReadPermissions.add("email");
        fbReadPermissions.add("user_location");
        fbReadPermissions.add("user_birthday");

        // Must be created before the callback is registered below and before onActivityResult can
        // run.
        callbackManager = CallbackManager.Factory.create();

        fbButtonLogin = (LoginButton) findViewById(R.id.fbLoginButton);
        fbButtonLogin.setReadPermissions(fbReadPermissions);

        // Callback registration
        fbButtonLogin.registerCallback(callbackManager, facebookLoginCallback);

        // No extra handling on click
        fbButtonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every request code other than the terms and privacy codes, such as the login button's,
        // counts as a returning login and shows progress. The result then goes to the callback
        // manager, which calls facebookLoginCallback.
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the terms or privacy screens starts no login
        if (requestCode != ACCEPT_TERMS_AND_CONDITIONS && requestCode != ACCEPT_PRIVACY_POLICY) {

            showProgress();

        }

        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /**
         * Facebook Session Initialization
         */
        initFacebookSession();

        // initFacebookSession runs before this so that the SDK is set up before the layout
        // containing the login button is inflated.
        setContentView(R.layout.activity_register_new);
        // Both presenters are built with this activity before any field is wired.
        registerPresenter = new RegisterPresenterImpl(this);

        loginPresenter = new LoginPresenterImpl(this);

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextEmail.addTextChangedListener(this);
        editTextEmail.setOnFocusChangeListener(this);


        editTextConfirmPassword = (EditText) findViewById(R.id.editTextConfirmPassword);
        //for some reason, by default, this field is not using default font family
        //so, we need to manually set it to default font family
        editTextConfirmPassword.setTypeface(Typeface.DEFAULT);
        editTextConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
        editTextConfirmPassword.setOnFocusChangeListener(this);
        editTextConfirmPassword.addTextChangedListener(this);

        buttonCreateAccount = (Button) findViewById(R.id.registerCreateAccount);
        buttonCreateAccount.setOnClickListener(this);

        TextView buttonSignIn = (TextView) findViewById(R.id.signin);
        buttonSignIn.setOnClickListener(this);


        // Created once here, and showProgress and hideProgress rely on it existing. Back cannot
        // cancel it, so only hideProgress closes it.
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.loading_register));

        progressDialog.setCancelable(false);


        // Edit Text Password
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editTextPassword.setTypeface(Typeface.DEFAULT);
        editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
        editTextPassword.addTextChangedListener(this);

        TextView privacyText = (TextView) findViewById(R.id.privacyText);
        // The first text is part one, a space, then part two. The second text is a space, part
        // three, a space, then part four. The two are joined with an empty string between them.
        SpannableString spanString = new SpannableString(getString(R.string.create_account_tnc_p1) + " " + getString(R.string.create_account_tnc_p2));

        SpannableString spanString2 = new SpannableString(" " + getString(R.string.create_account_tnc_p3) + " " + getString(R.string.create_account_tnc_p4));

        ClickableSpan clickableTermsAndConditionsSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                textView.invalidate();

                Intent intent = new Intent(RegisterActivity.this, TermsActivity.class);
                startActivityForResult(intent, ACCEPT_TERMS_AND_CONDITIONS);
            }
        };

        ClickableSpan clickablePrivacySpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
                startActivityForResult(intent, ACCEPT_PRIVACY_POLICY);
            }
        };

        // Needed so the clickable spans receive taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The span runs from p1 length + 1 to p1 length + p2 length + 1, covering exactly part two
        // after the space. With a 10-character part one and a 5-character part two, the text is 16
        // long and the span covers 11 to 16.
        spanString.setSpan(underlineSpan, getString(R.string.create_account_tnc_p1).length() + 1,
                getString(R.string.create_account_tnc_p1).length() + getString(R.string.create_account_tnc_p2).length() + 1, 0);
        spanString.setSpan(clickableTermsAndConditionsSpan, getString(R.string.create_account_tnc_p1).length() + 1,
                getString(R.string.create_account_tnc_p1).length() + getString(R.string.create_account_tnc_p2).length() + 1, 0);


        UnderlineSpan underlineSpan2 = new UnderlineSpan();
        // The offset is 2 because of the leading space and the space after part three. With part
        // three at 4 and part four at 6 characters, the text is 12 long and the span covers 6 to
        // 12, exactly part four.
        spanString2.setSpan(underlineSpan2, getString(R.string.create_account_tnc_p3).length() + 2,
                getString(R.string.create_account_tnc_p3).length() + getString(R.string.create_account_tnc_p4).length() + 2, 0);
        spanString2.setSpan(clickablePrivacySpan, getString(R.string.create_account_tnc_p3).length() + 2,
                getString(R.string.create_account_tnc_p3).length() + getString(R.string.create_account_tnc_p4).length() + 2, 0);

        // A transparent highlight hides the tap highlight on the links.
        privacyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        privacyText.setText(TextUtils.concat(spanString, "", spanString2));

        // Must run after all three fields and the presenter exist. Its setText calls fire
        // onTextChanged, which reads every field and calls the presenter.
        checkAndOperateOnPossibleExistingRegisterRequest();

        // Creates the callback manager and finds the login button. onPostCreate restyles that
        // button, so this must run inside onCreate.
        initFacebookControls();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, when fbButtonLogin has already been found.
        overrideLoginButtonAppearance();

    }

    private void checkAndOperateOnPossibleExistingRegisterRequest() {


        RegisterRequest registerRequest = null;

        if (getIntent().getExtras() != null) {

            // The extra is cast to RegisterRequest. A bundle without that key gives null and the
            // else branch.
            registerRequest = (RegisterRequest) getIntent().getExtras().getSerializable(RegisterActivity.USE_FACEBOOK_FOR_REGISTRATION_BUNDLE_KEY);
        }

        if (registerRequest != null) {

            editTextEmail.setText(registerRequest.getEmail());

            // The email field is hidden only when the request has a non-empty email. Both password
            // fields are always hidden and set to the same password, so the comparison below finds
            // them equal.
            if (registerRequest.getEmail() != null && !registerRequest.getEmail().equals("")) {
                editTextEmail.setVisibility(View.GONE);
            }
            editTextPassword.setText(registerRequest.getPassword());
            editTextPassword.setVisibility(View.GONE);
            editTextConfirmPassword.setText(registerRequest.getPassword());
            editTextConfirmPassword.setVisibility(View.GONE);

            registerPresenter.validateEmailFormat(registerRequest.getEmail());

            registerPresenter.comparePasswords(registerRequest.getPassword(), registerRequest.getPassword());


        } else {

            // With no request, all fields are shown and the email is emptied.
            editTextEmail.setText("");
            editTextEmail.setVisibility(View.VISIBLE);
            editTextPassword.setVisibility(View.VISIBLE);
            editTextConfirmPassword.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows an OK-only dialog whose OK resets the whole form through onClick(DialogInterface,
     * int). Any exception while showing it is swallowed.
     */
    private void showPrompt(int title, int icon, int message) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(title);
            builder.setIcon(icon);
            builder.setMessage(getString(message));

            builder.setNeutralButton(getString(R.string.button_ok), this);

            builder.create().show();
        } catch (Exception e) {

        }

    }

    /**
     * Works like the other overload but takes a caller-chosen OK listener. The message is passed
     * as a resource id instead of being resolved with getString.
     */
    private void showPrompt(DialogInterface.OnClickListener listener, int title, int icon, int message) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(title);
            builder.setIcon(icon);
            builder.setMessage(message);

            builder.setNeutralButton(R.string.button_ok, listener);

            builder.create().show();
        } catch (Exception e) {

        }

    }


    @Override
    public void overrideLoginButtonAppearance() {

        // The icon is enlarged by 1.45 and truncated to int, so a 24-pixel intrinsic width becomes
        // 34 (34.8 truncated). setBounds is needed because setCompoundDrawables uses the
        // drawable's current bounds, unlike the WithIntrinsicBounds variant.
        float scaleFactor = 1.45f;

        Drawable drawableToScale = this.getResources().getDrawable(R.drawable.com_facebook_button_icon);

        int newWidth = (int) (drawableToScale.getIntrinsicWidth() * scaleFactor);
        int newHeight = (int) (drawableToScale.getIntrinsicHeight() * scaleFactor);

        drawableToScale.setBounds(0, 0, newWidth, newHeight);

        fbButtonLogin.setCompoundDrawables(drawableToScale, null, null, null);
        fbButtonLogin.setCompoundDrawablePadding(
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
        // Left, top and bottom padding come from dimension resources, and right padding is zero.
        fbButtonLogin.setPadding(
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top),
                0,
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));

    }

}
