/*
 * Shows a list of payment methods for topping up or cashing out the wallet, with the mode chosen
 * by the TOP_UP boolean extra of the launching intent. The activity creates a
 * PaymentMethodSelectionPresenterImpl with itself as the view, asks it for selections, and
 * receives the array back through showPaymentMethodSelections. List clicks go straight to the
 * presenter, which calls navigateToPaymentMethodScreen. The Prepaid MasterCard entry then runs the
 * presenter's master card flow, and any other entry opens PaymentMethodWebView for a result. When
 * that screen returns RESULT_OK, the activity forwards a non-empty transaction_id to the
 * presenter, passes the result data back to its own caller and finishes.
 */
package com.norlavio.android.wallet.topup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.PaymentMethod;
import com.norlavio.android.models.api.wallet.PaymentMasterCardResponse;
import com.norlavio.android.wallet.prepaid.activate.ActivateMasterCardActivity;
import com.norlavio.android.wallet.prepaid.load.LoadMasterCardActivity;
import com.norlavio.android.wallet.prepaid.order.OrderMasterCardActivity;
import com.norlavio.android.wallet.transfer.PaymentMethodSelectionAdapter;

import java.util.Arrays;

public class PaymentMethodSelectionActivity extends BaseActivity implements PaymentMethodSelectionView {
    /**
     * Boolean intent extra read by isTopUpMode; when it is absent the screen runs in cash-out
     * mode.
     */
    public static final String BUNDLE_KEY_TOPUP = "TOP_UP";
    /**
     * Extra that gives the web view the numeric payment method id in top-up mode, or 0 when the id
     * is not a number.
     */
    public static final String BUNDLE_KEY_TOPUP_TYPE = "TOP_UP_TYPE";
    /**
     * Key used both to send the method id to the web view and to read it back from the result
     * data, with 0 as the default in both directions.
     */
    public static final String BUNDLE_PAYMENT_METHOD_ID = "PAYMENT_METHOD_ID";
    private static final String TAG = PaymentMethodSelectionActivity.class
            .getSimpleName();

    /**
     * Created in onCreate before initializeViews, because initializeViews registers it as the
     * list's click listener.
     */
    private PaymentMethodSelectionPresenter paymentMethodSelectionPresenter;

    private ListView listTopUpSelections;
    /**
     * A single non-cancelable dialog created once in initializeViews and reused by both
     * showProgress overloads and by hideProgress.
     */
    private ProgressDialog progressDialog;

    /**
     * Handles the result of the web view opened by navigateToPaymentMethodScreen, and only
     * RESULT_OK is processed. Request code 101 (top-up) sends transaction type 101, and any other
     * code, such as 102 for cash-out, sends -1. In both cases the method id comes from the result
     * data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String transactionId = data.getStringExtra("transaction_id");
            // A missing or empty transaction_id skips both branches, so no transaction request is
            // sent, but the activity still returns RESULT_OK and finishes below.
            boolean isTransactionValid = transactionId != null
                    && !transactionId.equals("");
            if (isTransactionValid && requestCode == 101) {
                int paymentMethodType = 101;
                int paymentMethodId = data.getIntExtra(
                        BUNDLE_PAYMENT_METHOD_ID, 0);

                paymentMethodSelectionPresenter.sendTransactionRequest(paymentMethodType, paymentMethodId, transactionId);
            } else if (isTransactionValid) {
                int paymentMethodType = -1;
                int paymentMethodId = data.getIntExtra(
                        BUNDLE_PAYMENT_METHOD_ID, 0);

                paymentMethodSelectionPresenter.sendTransactionRequest(paymentMethodType, paymentMethodId, transactionId);
            }
            // The caller receives the same data intent, including transaction_id and the payment
            // method id.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Setting RESULT_CANCELED before the default handling finishes the activity lets the caller
     * tell backing out apart from a completed payment.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button goes through onBackPressed, so the caller also gets
        // RESULT_CANCELED in that case.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setRetrieveProgressVisible(boolean isVisible) {
    }

    /**
     * Replaces the list's adapter on every call; Arrays.asList gives a fixed-size list backed by
     * the array.
     */
    @Override
    public void showPaymentMethodSelections(PaymentMethod[] paymentMethods) {
        PaymentMethodSelectionAdapter adapter = new PaymentMethodSelectionAdapter(
                this, Arrays.asList(paymentMethods));

        listTopUpSelections.setAdapter(adapter);
    }

    /**
     * Called from the presenter's onItemClick. Only an entry named exactly "Prepaid MasterCard"
     * starts the presenter's cashoutMasterCard flow, which shows the progress dialog and ends in
     * one of the master card callbacks. Every other entry opens the web view with the entry's URL
     * and the current title.
     */
    @Override
    public void navigateToPaymentMethodScreen(PaymentMethod paymentMethod) {
        if (paymentMethod.getPaymentMethod().equals("Prepaid MasterCard")) {
            paymentMethodSelectionPresenter.cashoutMasterCard();
        } else {
            Intent intent = new Intent(this, PaymentMethodWebView.class);
            intent.putExtra("weblink", paymentMethod.getUrl());
            intent.putExtra("activity_title", getTitle());
            // A non-numeric id such as "abc" is sent as 0 instead of throwing.
            try {
                intent.putExtra(BUNDLE_PAYMENT_METHOD_ID,
                        Integer.valueOf(paymentMethod.getPaymentMethodId()));
            } catch (NumberFormatException ex) {
                intent.putExtra(BUNDLE_PAYMENT_METHOD_ID, 0);
            }

            // Top-up uses request code 101 and cash-out uses 102; onActivityResult turns 101 into
            // transaction type 101, and PAYMENT_TYPE_TOPUP tells the web view which mode it is in.
            if (isTopUpMode()) {
                try {
                    int paymentMethodId = Integer.parseInt(paymentMethod
                            .getPaymentMethodId());
                    intent.putExtra(BUNDLE_KEY_TOPUP_TYPE, paymentMethodId);
                } catch (NumberFormatException ex) {
                    intent.putExtra(BUNDLE_KEY_TOPUP_TYPE, 0);
                }

                intent.putExtra("PAYMENT_TYPE_TOPUP", true);

                startActivityForResult(intent, 101);
            } else {
                intent.putExtra("PAYMENT_TYPE_TOPUP", false);
                startActivityForResult(intent, 102);
            }
        }
    }

    /**
     * Opens the order screen without response data; the presenter's no-argument onNoMasterCard
     * uses this.
     */
    @Override
    public void navigateToPrepaidMasterCardScreen() {
        Intent intent = new Intent(this, OrderMasterCardActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the response as a Parcelable under "prepaid_response", the same key the load and
     * activation screens receive.
     */
    @Override
    public void navigateToPrepaidMasterCardScreen(PaymentMasterCardResponse paymentMasterCardResponse) {
        Intent intent = new Intent(this, OrderMasterCardActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("prepaid_response", paymentMasterCardResponse);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void navigateToPrepaidMasterCardActivationScreen() {
        showMessage("navigateToPrepaidMasterCardActivationScreen");
    }

    @Override
    public void navigateToLoadPrepaidMasterCardScreen() {
        showMessage("navigateToLoadPrepaidMasterCardScreen");
    }

    @Override
    public void navigateToLoadPrepaidMasterCardScreen(PaymentMasterCardResponse paymentMasterCardResponse) {
        Intent intent = new Intent(this, LoadMasterCardActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("prepaid_response", paymentMasterCardResponse);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void navigateToPrepaidMasterCardActivationScreen(PaymentMasterCardResponse paymentMasterCardResponse) {
        Intent intent = new Intent(this, ActivateMasterCardActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("prepaid_response", paymentMasterCardResponse);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Shown when the presenter reports a pending card; any exception thrown while building or
     * showing the dialog is caught, so the screen stays open.
     */
    @Override
    public void showPendingMasterCardDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    PaymentMethodSelectionActivity.this);
            builder.setTitle(R.string.wallet_prepaid_mastercard);
            builder.setMessage(R.string.wallet_prepaid_processing)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });
            final AlertDialog alert = builder.create();

            alert.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void showProgress() {
        // Each call overwrites the message, so this restores the default after the String overload
        // has shown a custom one.
        progressDialog.setMessage(getString(R.string.loading_prepaid_mastercard));
        progressDialog.show();
    }

    @Override
    public void showProgress(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Callbacks call this whether or not the dialog was shown, so the dismiss only runs when
        // it is open.
        if (progressDialog.isShowing()) {
            // dismiss() keeps the dialog instance, so later showProgress calls can reuse it.
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached through the presenter's onGenericError after the progress dialog has been hidden.
     */
    @Override
    public void onGenericError() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    PaymentMethodSelectionActivity.this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.generic_error_message)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }
    }

    private boolean isTopUpMode() {
        // Defaults to false, so an intent without the TOP_UP extra gives cash-out mode.
        return getIntent().getBooleanExtra(BUNDLE_KEY_TOPUP, false);
    }

    /**
     * Order matters here: the presenter must exist before initializeViews wires it to the list,
     * and the list must exist before selections are shown. In cash-out mode the header text and
     * title are replaced before cash-out selections are requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializePresenter();
        initializeViews();
        initializeViewValues();

        if (isTopUpMode()) {
            paymentMethodSelectionPresenter.retrieveTopUpSelections();
        } else {
            TextView message = (TextView) findViewById(R.id.topUpSelectionMessageMessage);
            message.setText(getString(R.string.cashout_choose));
            this.setTitle(R.string.label_cashout);

            paymentMethodSelectionPresenter.retrieveCashOutSelections();
        }
    }

    private void initializeViewValues() {
        paymentMethodSelectionPresenter.retrieveTopUpSelections();
    }

    /**
     * Sets the layout, connects list clicks to the presenter and prepares the reusable progress
     * dialog.
     */
    private void initializeViews() {
        setContentView(R.layout.activity_wallet_topup);
        listTopUpSelections = (ListView) findViewById(R.id.topUpSelectionList);
        listTopUpSelections.setOnItemClickListener(paymentMethodSelectionPresenter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_prepaid_mastercard));
        progressDialog.setCancelable(false);
    }

    private void initializePresenter() {
        paymentMethodSelectionPresenter = new PaymentMethodSelectionPresenterImpl(this);
    }
}
