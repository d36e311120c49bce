/*
 * Collects an activation key and a card number, checks that neither is blank and hands them to the
 * presenter, which was built with this screen as its view. The presenter then drives the screen
 * through the view methods: it shows and hides the progress dialog, sends toast messages and opens
 * one of the outcome dialogs. Only the activation confirmation dialog closes the screen when its
 * OK is tapped; the error dialogs leave the form open so it can be corrected and sent again.
 */
package com.norlavio.android.wallet.prepaid.activate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;

/**
 * Activate prepaid card page. The user enters the activation key and the card number of the
 * card that was sent to them; the presenter sends them and reports the outcome.
 */
public class ActivateMasterCardActivity
        extends BaseActivity
        implements ActivateMasterCardView,
        View.OnClickListener {

    private EditText activationKey, cardNumber;
    private ProgressDialog progressDialog;
    /**
     * Created in initializePresenter with this activity as its view, so its callbacks reach the
     * methods below.
     */
    private ActivateMasterCardPresenter activateMasterCardPresenter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow behaves like Back; every item still goes on to the superclass,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The presenter is created first so the submit listener always has a target.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializePresenter();
        initializeViews();
    }

    private void initializeViews() {
        // The layout must be set before the findViewById lookups below, or they would find no
        // views.
        setContentView(R.layout.activity_wallet_prepaid_activate);

        activationKey = (EditText) findViewById(R.id.activateActivationKey);
        cardNumber = (EditText) findViewById(R.id.activateCardNumber);

        Button buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(this);

        // Not cancelable, so the user cannot leave it while the activation request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_sending));
        progressDialog.setCancelable(false);
    }

    private void initializePresenter() {
        activateMasterCardPresenter = new ActivateMasterCardPresenterImpl(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSubmit:
                // Both values are trimmed, so a field holding only spaces, e.g. "   ", becomes ""
                // and counts as empty.
                String key = activationKey.getText().toString().trim();
                String number = cardNumber.getText().toString().trim();
                // Both fields are needed; an empty one gets a message and no request is sent.
                if (key.equals("") || number.equals("")) {
                    showMessage(getString(R.string.wallet_prepaid_activation_fields_required));
                } else {
                    // The key is passed first and the card number second, matching the presenter's
                    // parameter order.
                    activateMasterCardPresenter.activateMasterCard(key, number);
                }
                break;
        }
    }

    @Override
    public void showProgress() {
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // The dialog is dismissed only while it is showing, so a repeated or early call does
        // nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void navigateBack() {
        // Finishes without setting a result for the screen that started this one.
        finish();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSessionExpired() {

    }

    @Override
    public void showGenericError() {
        // Like the other error dialogs, passes false so the user stays on the form after tapping
        // OK.
        showDialog(R.string.error, R.string.generic_error_message, false);
    }

    @Override
    public void showInsufficientBalanceDialog() {
        showDialog(R.string.wallet_prepaid_mastercard, R.string.wallet_insufficient_balance, false);
    }

    @Override
    public void showDailyLimitExceededDialog() {
        showDialog(R.string.wallet_prepaid_mastercard, R.string.wallet_prepaid_daily_limit_error, false);
    }

    @Override
    public void showInvalidActivationKeyDialog() {
        showDialog(R.string.wallet_prepaid_mastercard, R.string.wallet_prepaid_invalid_activation_key, false);
    }

    @Override
    public void showActivationConfirmationDialog() {
        showDialog(R.string.wallet_prepaid_mastercard, R.string.wallet_prepaid_activation_complete, true);
    }

    /**
     * Builds a dialog with a single OK button; closeScreen is final because the anonymous listener
     * captures it.
     */
    private void showDialog(int titleId, int messageId, final boolean closeScreen) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleId);
            builder.setMessage(messageId)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The dialog is dismissed before the activity finishes, so it is not
                            // left attached to a closing screen.
                            dialog.dismiss();
                            if (closeScreen) {
                                navigateBack();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {}
    }
}
