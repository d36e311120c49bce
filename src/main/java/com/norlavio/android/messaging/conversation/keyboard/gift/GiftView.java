/*
 * Lists the screen operations the gift presenter drives: progress and wallet display, gift
 * details, one prompt for each trade failure outcome, and returning to the parent screen after a
 * gift is sent.
 */
package com.norlavio.android.messaging.conversation.keyboard.gift;

import com.norlavio.android.models.api.gift.CheersGift;

public interface GiftView {

    void showProgress();

    void hideProgress();

    /**
     * amount is a display string that the worker has already formatted to two decimal places.
     */
    void showWalletDetails(String currencyCode, String amount);

    void showWalletLoading();

    void showWalletLoadFailed();

    void showWalletStatusError();

    void showWalletFragment();

    void hideWalletFragment();

    void showGiftDetails(CheersGift gift);

    void hideGiftDetails();

    void showSendGiftFailed();

    void showMessage(String message);

    void showError();

    void updateList();

    void showInsufficientBalancePrompt();

    void showInvalidUserPrompt();

    void showTransactionNotAllowed();

    void backToParent();

    void showDailyLimitExceeded();

    void showSenderWalletBlocked();

    void showReceiverWalletBlocked();

    void showWalletNotBalanced();

}
