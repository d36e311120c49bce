/*
 * Callbacks for the outcome of a prepaid master card request: no card, pending, awaiting
 * activation, activated, one of three refusal reasons, or plain success.
 */
package com.norlavio.android.wallet.topup;

public interface OnPrepaidMasterCardRetrieveListener {
    public void onNoMasterCard();

    public void onMasterCardPending();

    public void onMasterCardActivated();

    public void onAwaitingActivation();

    public void onDailyLimitExceeded();

    public void onNotEnoughCash();

    public void onInvalidActivationKey();

    public void onRequestSuccessful();
}
