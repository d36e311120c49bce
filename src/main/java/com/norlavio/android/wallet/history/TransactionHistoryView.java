/*
 * Screen operations the presenter drives: appending a page of rows, empty and error states, and
 * showing or hiding progress.
 */
package com.norlavio.android.wallet.history;

import com.norlavio.android.models.TransactionData;

import java.util.List;

public interface TransactionHistoryView {

    void appendToList(List<TransactionData> transactionDataList);

    void showTransactionHistory();

    void showError();

    void showEmpty();

    void showWalletCurrentBalanceRetrieveFailed();

    void showProgress();

    void hideProgress();

    void showContent();

    void updateList();
}
