/*
 * Shows a screen where the user asks the server to e-mail a wallet statement, and shows the result
 * in a dialog. A button tap builds the request and sends it on a background task while a progress
 * dialog is shown. The task reports back through onRequestSuccess or onRequestFailure; both hide
 * the progress dialog and then show a dialog. Only a response carrying the successful code makes
 * the dialog's OK close the screen. onStart and onStop open and close the analytics session.
 */
package com.norlavio.android.wallet.statement;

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
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.wallet.TransactionHistoryRequest;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PostRequestAsync;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

/**
 * Requests a statement of the wallet transactions by e-mail. The request covers the same period
 * as the transaction history screen, and the server mails it to the account's e-mail address.
 */
public class TransactionStatementActivity extends BaseActivity implements View.OnClickListener, PostRequestListener {

    /**
     * Created once in onCreate and reused for every request; it is shown before each send, and
     * hideProgress dismisses it only while it is showing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_statement);

        // The profile must be present, as on the history screen that opens this one.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
        textViewDescription.setText(getString(R.string.transaction_statement_message, userProfile.getEmail()));

        Button buttonRequestStatement = (Button) findViewById(R.id.buttonRequestStatement);
        buttonRequestStatement.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_sending));
        // Not cancelable, so Back does not dismiss it while the request runs; only the two
        // callbacks do.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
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
        // Home also falls through to super, and the method returns whatever super answers.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonRequestStatement:
                requestStatement();
                break;
        }
    }

    /**
     * The body is the history request of the first page; the path is the payment service's
     * history e-mail endpoint.
     */
    private void requestStatement() {
        TransactionHistoryRequest transactionHistoryRequest = TransactionHistoryRequest.generateRequest(1);
        String path = Constants.WS_WALLET + Constants.WS_SERVICE_WALLET_TRANSACTION_HISTORY_EMAIL;
        JsonRequest jsonRequest = new JsonRequest(path, new Gson().toJson(transactionHistoryRequest));

        // Shown before the task starts, so every path below must end in a callback that hides it.
        progressDialog.show();
        PostRequestAsync task = new PostRequestAsync(this, this);
        try {
            // The thread pool executor runs the task alongside other AsyncTasks instead of in the
            // serial queue. If the pool refuses the task, the failure path runs directly, so the
            // progress dialog is still dismissed and the error dialog appears.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException e) {
            onRequestFailure();
        }
    }

    @Override
    public void onRequestSuccess(String response) {
        hideProgress();

        // A null response or any code other than the successful one, such as a server error code,
        // leads to the error dialog, which leaves the screen open.
        JsonResponse jsonResponse = response == null ? null : new Gson().fromJson(response, JsonResponse.class);
        if (jsonResponse != null && ResponseCode.SUCCESSFUL.getResponseCode().equals(jsonResponse.getResponseCode())) {
            showDialog(R.string.success, R.string.transaction_statement_sent, true);
        } else {
            showDialog(R.string.error, R.string.transaction_statement_error_message, false);
        }
    }

    @Override
    public void onRequestFailure() {
        hideProgress();
        showDialog(R.string.error, R.string.transaction_statement_error_message, false);
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * After a sent statement, OK also closes the screen and returns to the history.
     */
    private void showDialog(int titleId, int messageId, final boolean closeScreen) {
        // Any exception thrown while building or showing the dialog is caught and ignored, so the
        // callback returns without showing a dialog.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleId);
            builder.setMessage(messageId);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (closeScreen) {
                        // closeScreen is final so the anonymous listener can read it; it is true
                        // only after a successful send.
                        finish();
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {

        }
    }
}
