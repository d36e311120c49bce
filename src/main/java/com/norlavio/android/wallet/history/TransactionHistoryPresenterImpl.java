/*
 * Mediates between the history view and the worker. fillData starts a fetch for one page only when
 * no fetch is running. Each of the three worker callbacks clears the loading flag, hides progress
 * and passes the result to the view. Because only those callbacks clear isLoading, the worker has
 * to call one of them for every request, or no further page will load.
 */
package com.norlavio.android.wallet.history;

import android.content.Context;

import com.norlavio.android.models.TransactionData;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.List;

public class TransactionHistoryPresenterImpl implements TransactionHistoryPresenter {

    private TransactionHistoryView transactionHistoryView;
    private TransactionHistoryWorker transactionHistoryWorker;
    /**
     * Blocks a second request while one is outstanding. fillData calls that arrive during a load,
     * for example from scrolling, are dropped rather than queued.
     */
    private boolean isLoading = false;

    public TransactionHistoryPresenterImpl(TransactionHistoryView transactionHistoryView) {
        this.transactionHistoryView = transactionHistoryView;
        transactionHistoryWorker = new TransactionHistoryWorkerImpl(this);
    }
    @Override
    public void fillData(Context context, long pageNumber) {

        if (!isLoading) {
            isLoading = true;

            // get User Profile here
            final UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
            transactionHistoryWorker.getTransactionHistory(context, userProfile, pageNumber);
        }
    }

    @Override
    public void appendToList(List<TransactionData> transactionDataList) {
        isLoading = false;
        transactionHistoryView.hideProgress();
        transactionHistoryView.showContent();
        transactionHistoryView.appendToList(transactionDataList);
    }

    @Override
    public void showError() {
        isLoading = false;
        transactionHistoryView.hideProgress();
        transactionHistoryView.showError();
    }

    @Override
    public void showNoResult() {
        isLoading = false;
        transactionHistoryView.hideProgress();
        transactionHistoryView.showEmpty();
    }
}
