/*
 * Presenter contract: the view asks for a page with fillData, and the worker reports back through
 * the other three methods.
 */
package com.norlavio.android.wallet.history;

import android.content.Context;

import com.norlavio.android.models.TransactionData;

import java.util.List;

public interface TransactionHistoryPresenter {

    void fillData(Context context, long pageNumber);

    void appendToList(List<TransactionData> transactionData);

    void showError();

    void showNoResult();
}
