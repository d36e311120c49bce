/*
 * Fetches one page of a user's transaction history for the presenter.
 */
package com.norlavio.android.wallet.history;

import android.content.Context;

import com.norlavio.android.models.UserProfile;

public interface TransactionHistoryWorker {

    void getTransactionHistory(Context context, UserProfile userProfile, long pageNumber);
}
