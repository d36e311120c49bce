/*
 * Shows the user's wallet transactions as a paged list and opens the statement-request screen. The
 * activity is the view half of a presenter pair. onResume resets the list and page number and asks
 * the presenter for page 1. The presenter calls back with appendToList, showEmpty or showError.
 * Scrolling to the bottom of the list asks for the next page. pageNumber rises only when a page is
 * appended, and the presenter's loading flag stops overlapping requests.
 */
package com.norlavio.android.wallet.history;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.TransactionData;
import com.norlavio.android.wallet.statement.TransactionStatementActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryActivity extends BaseActivity implements TransactionHistoryView, View.OnClickListener,
        AbsListView.OnScrollListener {

    private static final String TAG = TransactionHistoryActivity.class.getName();
    private Button buttonRequestStatement;
    private ListView transactionDataListView;
    private TransactionHistoryAdapter transactionHistoryAdapter;
    private TransactionHistoryPresenter transactionHistoryPresenter;
    private List<TransactionData> transactionDataList;
    private ProgressDialog progressDialog;
    private RelativeLayout emptyMessageHolder;
    /**
     * The next page to request. It is reset to 1 on every resume and rises by one for each
     * appended page.
     */
    private int pageNumber;
    /**
     * The lastItem value for which a page was last requested, so one bottom-of-list position
     * triggers at most one fetch.
     */
    private int preLast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_history);
        transactionHistoryPresenter = new TransactionHistoryPresenterImpl(this);
        buttonRequestStatement = (Button) findViewById(R.id.buttonRequestStatement);
        transactionDataListView = (ListView) findViewById(R.id.listViewTransaction);
        transactionDataList = new ArrayList<TransactionData>();
        emptyMessageHolder = (RelativeLayout) findViewById(R.id.emptyMessageHolder);
        buttonRequestStatement.setOnClickListener(this);
        transactionDataListView.setOnScrollListener(this);
        FlurryAgent.logEvent("ViewTransHis");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any dialog left from an earlier resume before it is replaced.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_wallet_transaction_history));
        progressDialog.setCancelable(false);
        // Clearing and resetting on every resume reloads from page 1, for example after returning
        // from the statement screen, so rows are not duplicated.
        transactionDataList.clear();
        preLast = 0;
        pageNumber = 1;
        showTransactionHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.buttonRequestStatement:
                //call new activity here
                final Intent intent = new Intent(this, TransactionStatementActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void showError() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.transaction_history_error_message));

            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Closes the screen, since a failed load leaves nothing to show.
                    finish();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception e) {

        }
    }

    @Override
    public void showContent() {
        transactionDataListView.setVisibility(View.VISIBLE);
        emptyMessageHolder.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        // Acts only when nothing has been loaded. An empty later page keeps the earlier rows and
        // the statement button.
        if (transactionDataList.isEmpty()) {
            buttonRequestStatement.setEnabled(false);
            transactionDataListView.setVisibility(View.GONE);
            emptyMessageHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateList() {
        transactionHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendToList(List<TransactionData> transactionDataList) {
        // Incremented as each page arrives, so the next fillData asks for the following page. For
        // example, once page 1 is appended, the next bottom scroll requests page 2.
        pageNumber++;
        for (TransactionData transactionData: transactionDataList) {
            this.transactionDataList.add(transactionData);
        }
        updateList();
    }

    @Override
    public void showTransactionHistory() {

        // A new adapter is built over the same list on each call. Rows later added by appendToList
        // show up through notifyDataSetChanged without a new adapter.
        transactionHistoryAdapter = new TransactionHistoryAdapter(this, transactionDataList);
        transactionDataListView.setAdapter(transactionHistoryAdapter);
        transactionHistoryPresenter.fillData(getApplicationContext(), pageNumber);
    }

    @Override
    public void showProgress() {
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog.isShowing()) {
            // dismiss() keeps the dialog, so showProgress can show it again.
            progressDialog.dismiss();
        }
    }

    @Override
    public void showWalletCurrentBalanceRetrieveFailed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.generic_error_message));
            builder.setPositiveButton(R.string.button_ok, null);
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Scroll state changes are not needed
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        switch(absListView.getId()) {
            case R.id.listViewTransaction:
                // Example: with 20 rows, the first visible row at 12 and 8 rows visible, lastItem
                // is 20, which equals totalItemCount, so the current page is requested. Later
                // scroll events at 20 are ignored until the count grows. With an empty list both
                // values are 0, which equals the reset preLast, so no extra fetch fires on the
                // first layout.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if(preLast != lastItem) {
                        //to avoid multiple calls for last item
                        preLast = lastItem;

                        transactionHistoryPresenter.fillData(getApplicationContext(), pageNumber);
                    }
                }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop, so it covers the time the
        // activity is visible.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
