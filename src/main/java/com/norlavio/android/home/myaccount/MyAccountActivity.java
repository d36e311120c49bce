/*
 * Shows the signed-in user's account screen and sends its actions through a presenter built in
 * onCreate: editing the email, logging out, deleting the account, changing the password and
 * opening personal details. onCreate fills the email field from the cached UserProfile and shows
 * or hides rows by wallet status and login method. It also starts a background balance fetch that
 * updates the cached wallet. The delete button reads that cached amount to choose between a plain
 * confirmation and a dialog offering cash-out when money remains. The presenter calls back into
 * the view methods here to show or hide the one shared progress dialog, show result prompts and
 * keep the field and profile email in step.
 */
package com.norlavio.android.home.myaccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.home.myaccount.wallet.PersonalDetailsActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.Wallet;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.wallet.WalletRequest;
import com.norlavio.android.models.api.wallet.WalletResponse;
import com.norlavio.android.registration.RegisterActivity;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.wallet.activation.AdvancedActivationActivity;
import com.norlavio.android.wallet.topup.PaymentMethodSelectionActivity;
import com.norlavio.android.workers.PostRequestAsync;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

/**
 * Acts as its own click listener for the rows and buttons and as the editor-action listener for
 * the email field.
 */
public class MyAccountActivity extends BaseActivity implements MyAccountView,
        View.OnClickListener, TextView.OnEditorActionListener {
    private final String TAG = MyAccountActivity.class.getName();

    private EditText emailAddressField;
    private MyAccountPresenter myAccountPresenter;
    /**
     * Reused by each navigation started from onClick and the donate listener; it holds only the
     * most recent intent.
     */
    private Intent intent;
    /**
     * Single progress dialog, created in onCreate and shared by logout and email-change progress;
     * its message is swapped for each use.
     */
    private ProgressDialog progressDialog;

    /**
     * Filled only by a successful balance fetch in getWalletBalance and stays null until then.
     */
    private String currencyCode;
    private String walletBalance;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up item behaves like Back, and the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only the Done action submits the email and returns true to consume it; any other action
        // returns false so the field's default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The raw field text goes to the presenter unchanged, so on failure the view's revert
            // methods restore the profile email.
            myAccountPresenter.changeEmail(this, emailAddressField.getText().toString());
            hideKeyboard();
            handled = true;
        }

        return handled;
    }

    /**
     * Fetches the balance in the background. On a successful response with a non-null amount, it
     * stores the currency code and amount, and the amount in the cached wallet that the delete
     * button checks. Any other outcome leaves them as they were.
     */
    private void getWalletBalance() {
        WalletRequest walletRequest = WalletRequest.generateRequest();
        JsonRequest jsonRequest = JsonRequest.generateWalletRequest(walletRequest);

        PostRequestListener postRequestListener = new PostRequestListener() {
            @Override
            public void onRequestSuccess(String response) {
                if (response != null) {
                    Gson gson = new Gson();
                    WalletResponse walletResponse = gson.fromJson(response, WalletResponse.class);

                    // The constant is compared against the response value in this order, so a null
                    // response code gives false instead of throwing.
                    if (ResponseCode.SUCCESSFUL.getResponseCode().equals(walletResponse.getResponseCode())) {
                        if (walletResponse.getAmount() != null) {
                            currencyCode = walletResponse.getBaseCurrency().getCurrencyCode();
                            walletBalance = walletResponse.getAmount();
                            // The delete button reads this cached wallet amount, so a fresh
                            // balance changes which delete dialog appears.
                            UserProfileProvider.getInstance().getUserProfile().getWallet().setAmount(walletBalance);
                        }
                    }
                }
            }

            @Override
            public void onRequestFailure() {
            }
        };

        PostRequestAsync postRequest = new PostRequestAsync(this, postRequestListener);

        try {
            // Runs on the shared thread pool so the request does not wait behind other AsyncTasks
            // on the default serial executor; if the pool rejects it, the cached balance stays as
            // it was.
            postRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException e) {
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutChangePassword:
                intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutAccountDetails:
                intent = new Intent(this, PersonalDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.buttonDelete:
                try {
                    UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                    Wallet wallet = userProfile.getWallet();
                    // A missing wallet, an empty amount string or an amount that parses to zero
                    // counts as empty. For example "0.00" gives 0 and opens the plain delete
                    // prompt, while "12.5" opens the options dialog. A null profile or null amount
                    // throws a NullPointerException, which is caught below and shows the generic
                    // error.
                    boolean isBalanceEmpty = wallet == null
                            || wallet.getAmount().isEmpty()
                            || wallet.getAmount().equals("")
                            || Double.valueOf(wallet.getAmount()) == 0;

                    if (isBalanceEmpty) {
                        showDeleteAccountPrompt();
                    } else {
                        showDeleteAccountOptions();
                    }
                } catch (NullPointerException e) {
                    showGenericError();
                }
                break;
            case R.id.buttonLogout:
                // Logs the event before the presenter shows logout progress and starts the worker.
                FlurryAgent.logEvent("Logout");
                myAccountPresenter.logoutCurrentUser(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void showDeleteAccountPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_action_warning);
            builder.setTitle(R.string.delete_account);
            builder.setMessage(R.string.delete_account_prompt);
            builder.setNegativeButton(R.string.button_cancel, null);
            // Only confirming starts the deletion through the presenter; Cancel just closes the
            // dialog.
            builder.setPositiveButton(R.string.label_delete, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    myAccountPresenter.deleteCurrentAccount(MyAccountActivity.this);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Handles the Cash out button, which is the negative button of the delete options dialog. It
     * opens cash-out when the user may cash out, otherwise advanced wallet activation when that
     * may be sent, and otherwise does nothing.
     */
    private DialogInterface.OnClickListener dialogCashOutListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            boolean donateButtonClicked = (i == AlertDialog.BUTTON_POSITIVE);
            boolean cashoutButtonClicked = (i == AlertDialog.BUTTON_NEGATIVE);

            if (!donateButtonClicked && cashoutButtonClicked) {
                UserProfile user = UserProfileProvider.getInstance().getUserProfile();

                if (user.canCashOut()) {
                    navigateToCashOutScreen();
                } else if (user.maySendAdvancedWalletActivation()) {
                    navigateToAdvancedWalletActivationScreen();
                }
            }
        }
    };

    private DialogInterface.OnClickListener dialogDonateListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            intent = new Intent(MyAccountActivity.this, DonationsActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Called from the cash-out listener; it starts the payment method screen for a result, with
     * the top-up extra set to false.
     */
    public void navigateToCashOutScreen() {
        Intent intent = new Intent(this, PaymentMethodSelectionActivity.class);
        intent.putExtra("bundle_key_topup", false);
        startActivityForResult(intent, 101);
    }

    private void navigateToAdvancedWalletActivationScreen() {
        Intent autoActivationSuccessIntent = new Intent(this, AdvancedActivationActivity.class);
        startActivity(autoActivationSuccessIntent);
        // Finishes this screen so Back from the activation screen does not return to My Account.
        finish();
    }

    /**
     * Runs once the options dialog is showing, when its buttons exist. It enables Cash out under
     * the same two conditions the cash-out listener checks, so an enabled Cash out always leads to
     * a screen.
     */
    private DialogInterface.OnShowListener deleteAccountDialogShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            UserProfile user = UserProfileProvider.getInstance().getUserProfile();

            AlertDialog alertDialog = (AlertDialog) dialog;

            // Donate button is always disabled
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(false);

            boolean cashoutPermitted = user.canCashOut() || user.maySendAdvancedWalletActivation();
            Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            neutralButton.setEnabled(cashoutPermitted);
        }
    };

    /**
     * show options available to delete account that has balance
     */
    public void showDeleteAccountOptions() {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        Wallet wallet = userProfile.getWallet();

        // The resource text holds the literal words "currency" and "amount", and each is replaced
        // by a plain string replace. The amount is parsed and formatted to two decimals, so "12.5"
        // becomes "12.50".
        String errorMsg = getString(R.string.delete_account_has_balance_prefix);
        errorMsg = errorMsg.replace("currency", wallet.getBaseCurrency().getCurrencyCode());
        errorMsg = errorMsg.replace("amount", String.format("%.2f", Double.valueOf(wallet.getAmount())));

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.delete_account);
            builder.setIcon(R.drawable.ic_action_warning);
            builder.setMessage(errorMsg);
            // Cancel is the neutral button, Cash out the negative one and Donate the positive one;
            // the show listener disables Donate and gates Cash out.
            builder.setNeutralButton(R.string.button_cancel, null);
            builder.setNegativeButton(R.string.label_cashout, dialogCashOutListener);
            builder.setPositiveButton(R.string.label_donate, null);

            AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(deleteAccountDialogShowListener);

            alertDialog.show();

            // The message view is looked up after show(), once the dialog's layout is in place, so
            // its text can be enlarged and centred.
            TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
            tv.setTextSize(15);
            tv.setGravity(Gravity.CENTER);
        } catch (Exception e) {
        }
    }

    /**
     * makeRestartActivityTask makes the login screen the root of a fresh task, so Back cannot
     * return to this screen.
     */
    public void redirectUserToLogin() {
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        ComponentName cn = loginIntent.getComponent();

        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
        startActivity(mainIntent);
    }

    /**
     * Same task reset as redirectUserToLogin, but rooted at the registration screen.
     */
    public void redirectUserToSignUp() {
        Intent registerIntent = new Intent(getApplicationContext(), RegisterActivity.class);
        ComponentName cn = registerIntent.getComponent();

        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
        startActivity(mainIntent);
    }

    public void showLogoutProgress() {
        // Skips when the dialog is already up, so a second request keeps the first message instead
        // of restarting the dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.loading_logout));
            progressDialog.show();
        }
    }

    public void showChangeEmailProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.loading_changing_email));
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog.isShowing()) {
            // dismiss() keeps the dialog instance so later show calls can reuse it.
            progressDialog.dismiss();
        }
    }

    public void showChangeEmailFailedPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.change_email_failed);
            builder.setNeutralButton(R.string.button_ok, null);
            AlertDialog alert = builder.create();
            alert.show();
            // Puts the field back to the profile email, since the rejected edit was never stored.
            revertEmailAddressField();
        } catch (Exception e) {
        }
    }

    @Override
    public void showEmailInvalidPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.change_email_invalid);
            builder.setNeutralButton(R.string.button_ok, null);
            AlertDialog alert = builder.create();
            alert.show();
            revertEmailAddressField();
        } catch (Exception e) {
        }
    }

    @Override
    public void showEmailChangeConfirmationPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.change_email_success_title);
            builder.setMessage(R.string.change_email_success);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {
        }
    }

    public void showGenericError() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.generic_error_message)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Restores the field from the cached profile, whose email only updateEmailAddressField changes
     * here.
     */
    public void revertEmailAddressField() {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        emailAddressField.setText(userProfile.getEmail(), TextView.BufferType.NORMAL);
    }

    /**
     * Called after a confirmed change; copies the field text into the cached profile so later
     * reverts use the new address.
     */
    public void updateEmailAddressField() {
        FlurryAgent.logEvent("ChangeEmailAddress");
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        userProfile.setEmail(emailAddressField.getText().toString());
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailAddressField.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
        UserProfile userProfile = userProfileProvider.getUserProfile();

        // The presenter builds its own worker, so it must exist before any listener set below can
        // call into it.
        myAccountPresenter = new MyAccountPresenterImpl(this);

        LinearLayout layoutChangePassword = (LinearLayout) findViewById(R.id.layoutChangePassword);
        layoutChangePassword.setOnClickListener(this);

        View viewChangePasswordDivider = findViewById(R.id.viewChangePasswordDivider);

        LinearLayout layoutAccountDetails = (LinearLayout) findViewById(R.id.layoutAccountDetails);
        layoutAccountDetails.setVisibility(View.GONE);

        View viewAccountDetailsDivider = findViewById(R.id.viewAccountDetailsDivider);

        // This is to hide the account details button
        layoutAccountDetails.setVisibility(View.GONE);

        emailAddressField = (EditText) findViewById(R.id.myAccountEmailField);
        emailAddressField.setOnClickListener(this);
        emailAddressField.setOnEditorActionListener(this);

        // Created once and made non-cancelable, so Back cannot dismiss logout or email progress;
        // each show method replaces the message set here.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_changing_email));
        progressDialog.setCancelable(false);

        Button buttonDelete = (Button) findViewById(R.id.buttonDelete);
        Button buttonLogout = (Button) findViewById(R.id.buttonLogout);

        emailAddressField.setText(userProfile.getEmail());

        // Personal details appear only for these four exact wallet status strings, and any other
        // status hides the row and its divider. A null profile, wallet or status throws here.
        boolean isAccountOwnerVisible = (userProfile.getWallet().getStatus().equals("Pending Activation Level 1")
                || userProfile.getWallet().getStatus().equals("Pending Activation Level 2")
                || userProfile.getWallet().getStatus().equals("Active Level 1")
                || userProfile.getWallet().getStatus().equals("Active Level 2"));

        if (isAccountOwnerVisible) {
            layoutAccountDetails.setVisibility(View.VISIBLE);
            viewAccountDetailsDivider.setVisibility(View.VISIBLE);
            layoutAccountDetails.setOnClickListener(this);
        } else {
            layoutAccountDetails.setVisibility(View.GONE);
            viewAccountDetailsDivider.setVisibility(View.GONE);
        }

        buttonDelete.setOnClickListener(this);
        buttonLogout.setOnClickListener(this);

        // Until this fetch returns, the delete button uses whatever amount the cached wallet
        // already holds.
        getWalletBalance();

        // When the stored "login_method" flag is true, the email cannot be edited and the
        // change-password row and divider are hidden; the flag reads as false if it is absent.
        boolean fbLogin = SharedPreferencesProvider.getInstance().getSharedPreferences().getBoolean("login_method", false);

        if (fbLogin) {
            emailAddressField.setEnabled(false);
            layoutChangePassword.setVisibility(View.GONE);
            viewChangePasswordDivider.setVisibility(View.GONE);
        } else {
            emailAddressField.setEnabled(true);
            layoutChangePassword.setVisibility(View.VISIBLE);
            viewChangePasswordDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the analytics session each time the screen becomes visible, and onStop closes it,
        // so the two calls must stay paired.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
