/*
 * Screen where the user enters an amount to load onto a prepaid card. It shows wallet balance,
 * card balance, fee, currency and the card's last four digits, all taken from a
 * PaymentMasterCardResponse passed in the launching intent, and sends the parsed amount to
 * LoadMasterCardPresenter. The presenter reports back through the LoadMasterCardView methods
 * implemented here, which show or hide one shared progress dialog and open one of several alert
 * dialogs; only the success dialog closes the screen. The amount field is reformatted to two
 * decimals when the keyboard's Done action or the field's IME back callback fires.
 */
package com.norlavio.android.wallet.prepaid.load;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.api.wallet.PaymentMasterCardResponse;
import com.norlavio.android.utils.EditTextImeBackListener;
import com.norlavio.android.utils.EditTextWithBack;

import java.util.Locale;

/**
 * Load prepaid card page
 * <p>
 */
public class LoadMasterCardActivity
        extends BaseActivity
        implements LoadMasterCardView,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        EditTextImeBackListener {
    private static final String TAG = LoadMasterCardActivity.class.getSimpleName();

    private Button buttonSubmit;
    private TextView availableBalance, lastFourCardNumberDigits, balance, lastBalanceUpdate, fee, loadFeeCurrencyHolder, loadAmountCurrencyHolder;
    private EditTextWithBack amount;
    /**
     * Created once in initializeViews and reused for every request; hideProgress is its only
     * dismissal path.
     */
    private ProgressDialog progressDialog;
    private LoadMasterCardPresenter loadMasterCardPresenter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is routed through onBackPressed, which leaves the screen, and the
        // superclass handler still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Presenter first, then views, then values: initializeValues writes into the TextViews
        // that initializeViews looks up, so swapping those two calls would leave the fields null;
        // getExtras() is null when the activity is started without extras, and initializeValues
        // then leaves the layout text as it is.
        initializePresenter();
        initializeViews();
        initializeValues(getIntent().getExtras());
    }

    private void initializeViews() {
        setContentView(R.layout.activity_wallet_prepaid_load);

        availableBalance = (TextView) findViewById(R.id.loadAvailableBalance);
        lastFourCardNumberDigits = (TextView) findViewById(R.id.loadLastFourCardNumber);
        balance = (TextView) findViewById(R.id.loadBalance);
        lastBalanceUpdate = (TextView) findViewById(R.id.loadBalanceLastUpdate);
        fee = (TextView) findViewById(R.id.loadFee);
        amount = (EditTextWithBack) findViewById(R.id.loadAmount);
        // Registering both listeners lets either way of leaving the keyboard normalize the typed
        // amount.
        amount.setOnEditTextImeBackListener(this);
        amount.setOnEditorActionListener(this);

        loadFeeCurrencyHolder = (TextView) findViewById(R.id.loadFeeCurrencyHolder);
        loadAmountCurrencyHolder = (TextView) findViewById(R.id.loadAmountCurrencyHolder);

        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_prepaid_mastercard_load));
        // Not cancelable, so the back key cannot dismiss it while a request runs; it closes only
        // when a presenter callback calls hideProgress.
        progressDialog.setCancelable(false);
    }

    private void initializePresenter() {
        loadMasterCardPresenter = new LoadMasterCardPresenterImpl(this);
    }

    private void initializeValues(Bundle bundle) {
        if (bundle != null) {
            // The launching code must store the Parcelable under this exact key.
            PaymentMasterCardResponse paymentMasterCardResponse = bundle.getParcelable("prepaid_response");

            availableBalance.setText(paymentMasterCardResponse.getWalletBalance());
            balance.setText(paymentMasterCardResponse.getCardBalance());
            fee.setText(paymentMasterCardResponse.getTransactionFee());

            loadFeeCurrencyHolder.setText(paymentMasterCardResponse.getCurrency());
            loadAmountCurrencyHolder.setText(paymentMasterCardResponse.getCurrency());

            // The layout text holds placeholder tokens that are replaced in place; for a text such
            // as "Card ending last_four" and digits "1234" the result is "Card ending 1234", and a
            // text without the token stays unchanged.
            String fourDigitsText = lastFourCardNumberDigits.getText().toString();
            fourDigitsText = fourDigitsText.replace("last_four", paymentMasterCardResponse.getLastFourDigit());

            String lastUpdate = lastBalanceUpdate.getText().toString();
            lastUpdate = lastUpdate.replace("last_update_date", paymentMasterCardResponse.getBalanceDate());

            lastFourCardNumberDigits.setText(fourDigitsText);
            lastBalanceUpdate.setText(lastUpdate);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSubmit:
                // An empty field shows a toast and never reaches the presenter, so no progress
                // dialog appears.
                if (amount.getText().toString().equals("")) {
                    showMessage(getString(R.string.wallet_prepaid_load_amount_required));
                } else {
                    try {
                        // Only emptiness and parseability are checked here; "12.50" becomes 12.5
                        // and goes to the presenter, while "abc" throws and shows the generic
                        // toast instead.
                        double load = Double.parseDouble(amount.getText().toString());
                        loadMasterCardPresenter.loadMasterCard(load);
                    } catch (NumberFormatException e) {
                        showMessage(getString(R.string.generic_error_message));
                    }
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
        // The check makes a second hideProgress call, or one with no dialog showing, do nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadConfirmationDialog() {
        // Success path: pressing OK dismisses the dialog and finishes the activity through
        // navigateBack. Any exception while building or showing the dialog is caught and ignored,
        // so no dialog appears in that case.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.wallet_prepaid_cashout_to_prepaid);
            builder.setMessage(R.string.wallet_prepaid_load_complete)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            navigateBack();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {}
    }

    @Override
    public void showInsufficientBalanceDialog() {
        // Only dismisses the dialog, leaving the screen open so a different amount can be entered.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.wallet_prepaid_mastercard);
            builder.setMessage(R.string.wallet_insufficient_balance)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {}
    }

    @Override
    public void showDailyLimitExceededDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.wallet_prepaid_mastercard);
            builder.setMessage(R.string.wallet_prepaid_daily_limit_error)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {}
    }

    @Override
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
        } catch (Exception e) {}
    }

    @Override
    public void showSessionExpired() {

    }

    @Override
    public void navigateBack() {
        // Closes the activity and returns to the previous screen; in this document it is reached
        // only from the success dialog's OK button.
        finish();
    }

    @Override
    public void onImeBack(EditTextWithBack ctrl, String text) {
        // After setText the cursor would sit at the start, so it is moved to the end of the
        // formatted text.
        amount.setText(formatAmount(amount.getText().toString()));
        amount.setSelection(amount.getText().length());
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            amount.setText(formatAmount(amount.getText().toString()));
            amount.setSelection(amount.getText().length());
        }
        // Returning false lets the widget's default handling of the action run as well as the
        // reformatting above.
        return false;
    }

    /**
     * Null or empty input gives "0.00"; "12.5" gives "12.50" and "3.456" gives "3.46"; text that
     * does not parse, such as "1,5", is returned as it is, so the user's input is never wiped.
     */
    private String formatAmount(String value) {
        double amount = 0;
        if (value != null && !value.equals("")) {
            try {
                amount = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return value;
            }
        }

        // Locale.US fixes the decimal separator as a dot, which Double.parseDouble in onClick can
        // read back; a comma from another locale would make the later parse fail.
        return String.format(Locale.US, "%.2f", amount);
    }
}
