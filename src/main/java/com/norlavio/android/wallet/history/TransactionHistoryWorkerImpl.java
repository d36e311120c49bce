/*
 * Fetches one page of transaction history with a JSON POST and passes the result to the presenter.
 * getTransactionHistory builds the request from the page number and runs PostRequestAsync on the
 * thread pool. Its listener parses the reply with Gson. A successful reply with transactions
 * starts a second background task, ProcessTransactionAsync, which drops filtered transactions and
 * interleaves date header rows with detail rows before appendToList receives them. A null body, a
 * non-success code or an empty transaction list each lead to showNoResult, and a request failure
 * leads to showError.
 */
package com.norlavio.android.wallet.history;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.TransactionData;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.wallet.CheersTransactions;
import com.norlavio.android.models.api.wallet.TransactionHistoryRequest;
import com.norlavio.android.models.api.wallet.TransactionHistoryResponse;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.joda.time.LocalDate;

public class TransactionHistoryWorkerImpl implements TransactionHistoryWorker {

    public static final String TAG = TransactionHistoryWorkerImpl.class.getSimpleName();

    /**
     * Set once in the constructor and read from both task callbacks, so every outcome of a request
     * reaches this presenter.
     */
    private TransactionHistoryPresenter transactionHistoryPresenter;

    public TransactionHistoryWorkerImpl(TransactionHistoryPresenter transactionHistoryPresenter) {

        this.transactionHistoryPresenter = transactionHistoryPresenter;
    }

    @Override
    public void getTransactionHistory(Context context, UserProfile userProfile, long pageNumber) {

        // The page number is the only value placed in the request body; the context goes to
        // PostRequestAsync.
        final TransactionHistoryRequest transactionHistoryRequest = TransactionHistoryRequest.generateRequest(pageNumber);
        final JsonRequest jsonRequest = JsonRequest.generateTransactionHistoryRequest(transactionHistoryRequest);

        PostRequestAsync task = new PostRequestAsync(context, new PostRequestListener() {
            @Override
            public void onRequestSuccess(String response) {

                // A null body counts as an empty page rather than an error, so the view shows no
                // results.
                if (response != null) {

                    Gson gson = new Gson();
                    TransactionHistoryResponse transactionHistoryResponse = gson.fromJson(response, TransactionHistoryResponse.class);
                    // Calling equals on the known success code means a missing code in the parsed
                    // reply compares false and falls through to showNoResult.
                    if (ResponseCode.SUCCESSFUL.getResponseCode().equals(transactionHistoryResponse.getResponseCode())) {

                        if (!transactionHistoryResponse.getCheersTransactions().isEmpty()) {

                            // Grouping runs off the main thread, and its result comes back through
                            // onPostExecute on the main thread before it reaches the presenter.
                            ProcessTransactionAsync task =
                                new ProcessTransactionAsync(new AsyncTaskListener() {
                                    @Override
                                    public void onTaskSuccess(Object object) {

                                        // The object is the list returned by doInBackground, with
                                        // headers and details already in display order.
                                        List<TransactionData> transactionDataList = (List<TransactionData>) object;
                                        transactionHistoryPresenter.appendToList(transactionDataList);
                                    }

                                    @Override
                                    public void onTaskSuccess() {

                                    }

                                    @Override
                                    public void onTaskError() {

                                        transactionHistoryPresenter.showError();
                                    }
                                });

                            try {

                                // The transaction list is the task's single parameter, read as
                                // params[0] in doInBackground.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            transactionHistoryResponse.getCheersTransactions());

                            } catch (RejectedExecutionException e1) {
                            }
                        } else {

                            // A successful reply with no transactions is shown as no result, not
                            // as an error.
                            transactionHistoryPresenter.showNoResult();
                        }
                    } else {

                        transactionHistoryPresenter.showNoResult();
                    }
                } else {

                    transactionHistoryPresenter.showNoResult();
                }
            }

            @Override
            public void onRequestFailure() {

                transactionHistoryPresenter.showError();
            }
        });

        try {

            // The thread pool executor lets this request run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);

        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Takes one list of transactions and returns header and detail rows in input order; an empty
     * input list gives an empty result.
     */
    private static class ProcessTransactionAsync extends AsyncTask<List<CheersTransactions>, Void, List<TransactionData>> {

        private AsyncTaskListener asyncTaskListener;

        private ProcessTransactionAsync(AsyncTaskListener asyncTaskListener) {

            this.asyncTaskListener = asyncTaskListener;
        }

        @Override
        protected List<TransactionData> doInBackground(List<CheersTransactions>... params) {

            List<TransactionData> transactionDataList = new ArrayList<>();
            List<CheersTransactions> cheersTransactionsList = params[0];
            // Date of the most recent kept transaction, null until the first one so that the first
            // kept transaction always opens a group.
            LocalDate dateForProcessing = null;
            for (int i = 0; i < cheersTransactionsList.size(); i++) {

                CheersTransactions cheersTransaction = cheersTransactionsList.get(i);

                // transactions whose status id is 3 are left out of the list
                boolean validTransaction = cheersTransaction.getCheersTransactionStatus().getId() != 3L;
                if (validTransaction) {

                    // Grouping compares calendar dates in the default time zone, so two times on
                    // the same day share a header whatever their time of day.
                    LocalDate currentDate = new LocalDate(cheersTransaction.getTransactionTime());
                    // A new group starts when the calendar date differs from the previous kept
                    // transaction. For example, days 40, 40, 41 give header, detail, detail,
                    // header, detail. A day that comes back after another day gets a second
                    // header.
                    if (dateForProcessing == null || !currentDate.equals(dateForProcessing)) {

                        dateForProcessing = currentDate;
                        // The header copies fields from the first kept transaction of its day but
                        // no amount; setHeader(true) marks it as a date row.
                        TransactionData transactionHeader = new TransactionData();
                        transactionHeader.setHeader(true);
                        transactionHeader.setCheersTransactionStatus(cheersTransaction.getCheersTransactionStatus());
                        transactionHeader.setCurrency(cheersTransaction.getCurrency());
                        transactionHeader.setTransactionTime(cheersTransaction.getTransactionTime());
                        transactionHeader.setTransactionType(cheersTransaction.getTransactionType());
                        transactionHeader.setRunningBalance(cheersTransaction.getRunningBalance());
                        transactionDataList.add(transactionHeader);
                    }

                    // Every kept transaction also gets its own detail row, which, unlike the
                    // header, carries the amount.
                    TransactionData transactionDetail = new TransactionData();
                    transactionDetail.setHeader(false);
                    transactionDetail.setCheersTransactionStatus(cheersTransaction.getCheersTransactionStatus());
                    transactionDetail.setRunningBalance(cheersTransaction.getRunningBalance());
                    transactionDetail.setCurrency(cheersTransaction.getCurrency());
                    transactionDetail.setTransactionTime(cheersTransaction.getTransactionTime());
                    transactionDetail.setTransactionType(cheersTransaction.getTransactionType());
                    transactionDetail.setAmount(cheersTransaction.getAmount());
                    transactionDataList.add(transactionDetail);
                }
            }

            return transactionDataList;
        }

        @Override
        protected void onPostExecute(List<TransactionData> transactionDataList) {

            // The listener comes from the constructor; if it is null, the result is dropped
            // without any callback.
            if (asyncTaskListener != null) {
                asyncTaskListener.onTaskSuccess(transactionDataList);
            }
        }
    }
}
