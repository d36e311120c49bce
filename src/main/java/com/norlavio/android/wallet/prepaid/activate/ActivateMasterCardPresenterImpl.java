/*
 * Drives the card activation screen. activateMasterCard shows progress and passes the key and card
 * number to a worker that was created with this presenter as its callback. Each callback hides
 * progress and then shows one dialog or error.
 */
package com.norlavio.android.wallet.prepaid.activate;

public class ActivateMasterCardPresenterImpl implements ActivateMasterCardPresenter {

    private static final String TAG = ActivateMasterCardPresenterImpl.class.getSimpleName();

    private ActivateMasterCardView activateMasterCardView;

    private ActivateMasterCardWorker activateMasterCardWorker;

    public ActivateMasterCardPresenterImpl(ActivateMasterCardView activateMasterCardView) {

        this.activateMasterCardView = activateMasterCardView;
        // The worker receives this presenter so that its response handling calls back into the
        // methods below.
        this.activateMasterCardWorker = new ActivateMasterCardWorkerImpl(this);
    }

    @Override
    public void activateMasterCard(String activationKey, String cardNumber) {

        activateMasterCardView.showProgress();
        activateMasterCardWorker.activateMasterCard(activationKey, cardNumber);
    }

    @Override
    public void onGenericError() {

        activateMasterCardView.hideProgress();
        activateMasterCardView.showGenericError();
    }

    /**
     * Only a successful response code leads to the confirmation dialog.
     */
    @Override
    public void onRequestSuccessful() {

        activateMasterCardView.hideProgress();
        activateMasterCardView.showActivationConfirmationDialog();
    }

    /**
     * No card, pending, awaiting activation and already activated all end in the same generic
     * error as a failed request; only the codes handled below get their own dialogs.
     */
    @Override
    public void onNoMasterCard() {

        activateMasterCardView.hideProgress();
        activateMasterCardView.showGenericError();
    }

    @Override
    public void onMasterCardPending() {

        activateMasterCardView.hideProgress();
        activateMasterCardView.showGenericError();
    }

    @Override
    public void onAwaitingActivation() {

        activateMasterCardView.hideProgress();
        activateMasterCardView.showGenericError();
    }

    @Override
    public void onMasterCardActivated() {

        activateMasterCardView.hideProgress();
        activateMasterCardView.showGenericError();
    }

    @Override
    public void onNotEnoughCash() {

        activateMasterCardView.hideProgress();
        activateMasterCardView.showInsufficientBalanceDialog();
    }

    @Override
    public void onDailyLimitExceeded() {

        activateMasterCardView.hideProgress();
        activateMasterCardView.showDailyLimitExceededDialog();
    }

    @Override
    public void onInvalidActivationKey() {

        activateMasterCardView.hideProgress();
        activateMasterCardView.showInvalidActivationKeyDialog();
    }
}
