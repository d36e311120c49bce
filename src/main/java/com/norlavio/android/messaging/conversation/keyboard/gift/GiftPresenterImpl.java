/*
 * Connects a GiftView to a GiftWorkerImpl that it creates itself. Calls from the view, such as
 * loadWalletDetails, sendGift and checkGifts, are passed on to the worker. The worker reports
 * results through the on... callbacks, and each callback turns its result into view calls. Every
 * callback except onLoadWalletSuccess hides the progress indicator first, which pairs it with the
 * showProgress call in sendGift.
 */
package com.norlavio.android.messaging.conversation.keyboard.gift;

import android.content.Context;

public class GiftPresenterImpl implements GiftPresenter {

    GiftView giftView;
    GiftWorker giftWorker;

    public GiftPresenterImpl(GiftView giftView) {
        this.giftView = giftView;
        // The worker gets this presenter as its callback target, so the presenter and its worker
        // hold references to each other.
        giftWorker = new GiftWorkerImpl(this);
    }

    @Override
    public void loadWalletDetails() {
        giftWorker.loadWallet();
    }

    @Override
    public void onLoadWalletSuccess(String currencyCode, String amount) {
        // Unlike the failure callbacks, this one does not hide progress. The amount arrives
        // already formatted to two decimal places.
        giftView.showWalletDetails(currencyCode, amount);
    }

    @Override
    public void onWalletLoadFail() {
        giftView.hideProgress();
        giftView.showWalletLoadFailed();
    }

    @Override
    public void onWalletStatusFail() {
        giftView.hideProgress();
        giftView.showWalletStatusError();
    }

    @Override
    public void sendGift(Context context, String jid, String profileName, long giftId, String giftType, double amount) {
        // Progress must be shown before the worker is called. The worker can report a wallet
        // failure synchronously, and that callback's hideProgress has to run after this
        // showProgress to clear it.
        giftView.hideGiftDetails();
        giftView.showProgress();

        giftWorker.sendGift(context, jid, profileName, giftId, giftType, amount);
    }

    @Override
    public void onSendGiftSuccess() {
        giftView.hideProgress();
        giftView.backToParent();
    }

    @Override
    public void onSendGiftFail() {
        giftView.hideProgress();
        giftView.showSendGiftFailed();
    }

    @Override
    public void onInsufficientBalance() {
        giftView.hideProgress();
        giftView.showInsufficientBalancePrompt();
    }

    @Override
    public void onInvalidUser() {
        giftView.hideProgress();
        giftView.showInvalidUserPrompt();
    }

    @Override
    public void onTransactionNotAllowed() {
        giftView.hideProgress();
        giftView.showTransactionNotAllowed();
    }

    @Override
    public void checkGifts(Context context) {
        giftWorker.checkGifts(context);
    }

    @Override
    public void onDailyLimitExceeded() {
        giftView.hideProgress();
        giftView.showDailyLimitExceeded();
    }

    @Override
    public void onSenderWalletBlocked() {
        giftView.hideProgress();
        giftView.showSenderWalletBlocked();
    }

    @Override
    public void onReceiverWalletBlocked() {
        giftView.hideProgress();
        giftView.showReceiverWalletBlocked();
    }

    @Override
    public void onWalletNotBalanced() {
        giftView.hideProgress();
        giftView.showWalletNotBalanced();
    }

}
