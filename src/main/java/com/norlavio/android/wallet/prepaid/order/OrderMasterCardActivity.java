/*
 * Shows the order text, with the card fees added when the extra carries them, and on submit builds
 * an order request, shows a blocking progress dialog and runs a PostRequestAsync on the thread
 * pool, passing this activity, which implements PostRequestListener. The reply arrives in
 * onRequestSuccess or onRequestFailure; each hides the progress and shows a single OK dialog. Only
 * a successful or already pending order closes the screen after OK; every other outcome leaves it
 * open so the user can try again.
 */
package com.norlavio.android.wallet.prepaid.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.wallet.PaymentMasterCardResponse;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

/**
 * Order prepaid card page, opened when the user has no card yet. It shows the card fees from the
 * "prepaid_response" extra, when there is one, and sends the order on submit.
 */
public class OrderMasterCardActivity extends BaseActivity implements View.OnClickListener, PostRequestListener {

    /**
     * Created in initializeViews; orderMasterCard shows it and hideProgress dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initializeValues, because setContentView has to come before findViewById
        // can find textViewDescription.
        initializeViews();
        // getExtras is null when the intent carries no extras; initializeValues accepts that.
        initializeValues(getIntent().getExtras());
    }

    private void initializeViews() {
        setContentView(R.layout.activity_wallet_prepaid_order);

        Button buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(this);

        // Not cancelable, so only the reply closes it while the order request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_sending));
        progressDialog.setCancelable(false);
    }

    /**
     * Without the extra only the order message is shown.
     */
    private void initializeValues(Bundle bundle) {
        String description = getString(R.string.wallet_prepaid_order_message);

        if (bundle != null) {
            PaymentMasterCardResponse paymentMasterCardResponse = bundle.getParcelable("prepaid_response");
            if (paymentMasterCardResponse != null) {
                // The three values fill the fee string's format arguments in the order initial
                // fee, annual fee, currency, and the result is appended after a blank line.
                description += "\n\n" + getString(R.string.wallet_prepaid_order_fees,
                        paymentMasterCardResponse.getInitialFee(),
                        paymentMasterCardResponse.getAnnualFee(),
                        paymentMasterCardResponse.getCurrency());
            }
        }

        TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
        textViewDescription.setText(description);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSubmit:
                orderMasterCard();
                break;
        }
    }

    private void orderMasterCard() {
        BaseRequest baseRequest = BaseRequest.generateRequest();
        // Without a base request the order stops before the progress dialog is shown, so there is
        // nothing to hide.
        if (baseRequest == null) {
            showDialog(R.string.error, R.string.generic_error_message, false);
            return;
        }

        progressDialog.show();
        JsonRequest jsonRequest = JsonRequest.generateOrderMasterCardRequest(baseRequest);
        // The activity is passed twice: as the context and as the listener that receives the
        // result.
        PostRequestAsync task = new PostRequestAsync(this, this);
        try {
            // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it
            // behind them; if the pool rejects it, the failure path hides the progress dialog
            // shown above.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException e) {
            onRequestFailure();
        }
    }

    /**
     * A successful order, or a card already being processed, ends on the "processing" message and
     * closes the screen. Too little balance for the fees has its own message; any other code is a
     * generic error.
     */
    @Override
    public void onRequestSuccess(String response) {
        hideProgress();

        // A null reply is treated like a failed request.
        if (response == null) {
            showDialog(R.string.error, R.string.generic_error_message, false);
            return;
        }

        PaymentMasterCardResponse paymentMasterCardResponse = new Gson().fromJson(response, PaymentMasterCardResponse.class);
        // The constants are on the left of equals, so a reply without a response code falls
        // through to the generic error instead of throwing.
        String responseCode = paymentMasterCardResponse.getResponseCode();
        if (ResponseCode.SUCCESSFUL.getResponseCode().equals(responseCode)
                || ResponseCode.MASTERCARD_PENDING.getResponseCode().equals(responseCode)) {
            // Passing true closes the screen once OK is pressed.
            showDialog(R.string.wallet_prepaid_mastercard, R.string.wallet_prepaid_processing, true);
        } else if (ResponseCode.INSUFFICIENT_CASH.getResponseCode().equals(responseCode)) {
            showDialog(R.string.wallet_prepaid_mastercard, R.string.wallet_insufficient_balance, false);
        } else {
            showDialog(R.string.error, R.string.generic_error_message, false);
        }
    }

    @Override
    public void onRequestFailure() {
        hideProgress();
        showDialog(R.string.error, R.string.generic_error_message, false);
    }

    private void hideProgress() {
        // The check lets hideProgress run even when the dialog is no longer showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so a reply that arrives
     * after the activity has gone shows nothing.
     */
    private void showDialog(int titleId, int messageId, final boolean closeScreen) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleId);
            builder.setMessage(messageId)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (closeScreen) {
                                // Runs after dismiss, so the dialog is gone before the activity
                                // finishes.
                                finish();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {}
    }
}
