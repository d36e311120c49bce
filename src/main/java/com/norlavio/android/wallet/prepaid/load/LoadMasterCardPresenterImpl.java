/*
 * Middle layer between the load screen and the network worker. loadMasterCard shows the view's
 * progress dialog and hands the amount to a LoadMasterCardWorkerImpl built in the constructor,
 * which reports the outcome by calling one of the listener methods here. Every callback first
 * hides the progress dialog and then picks a dialog: success gets the confirmation, insufficient
 * cash and daily limit get their own dialogs, and every other outcome, including the card-status
 * codes, shows the generic error.
 */
package com.norlavio.android.wallet.prepaid.load;

/**
 * Presenter that implements {@link LoadMasterCardPresenter}
 * <p>
 */
public class LoadMasterCardPresenterImpl implements LoadMasterCardPresenter {
    private static final String TAG = LoadMasterCardPresenterImpl.class.getSimpleName();
    private LoadMasterCardView loadMasterCardView;
    private LoadMasterCardWorker loadMasterCardWorker;

    public LoadMasterCardPresenterImpl(LoadMasterCardView loadMasterCardView) {
        this.loadMasterCardView = loadMasterCardView;
        // The worker keeps this presenter as its callback target, so both objects refer to each
        // other for the life of the screen.
        loadMasterCardWorker = new LoadMasterCardWorkerImpl(this);
    }

    @Override
    public void loadMasterCard(double amount) {
        // Progress must be shown before the worker call, because the worker can report a generic
        // error synchronously, and that callback's hideProgress would otherwise run before the
        // dialog is shown.
        loadMasterCardView.showProgress();
        loadMasterCardWorker.loadMasterCard(amount);
    }

    @Override
    public void onGenericError() {
        loadMasterCardView.hideProgress();
        loadMasterCardView.showGenericError();
    }

    @Override
    public void onRequestSuccessful() {
        loadMasterCardView.hideProgress();
        loadMasterCardView.showLoadConfirmationDialog();
    }

    @Override
    public void onNoMasterCard() {
        loadMasterCardView.hideProgress();
        loadMasterCardView.showGenericError();
    }

    @Override
    public void onMasterCardPending() {
        loadMasterCardView.hideProgress();
        loadMasterCardView.showGenericError();
    }

    @Override
    public void onAwaitingActivation() {
        loadMasterCardView.hideProgress();
        loadMasterCardView.showGenericError();
    }

    @Override
    public void onMasterCardActivated() {
        loadMasterCardView.hideProgress();
        loadMasterCardView.showGenericError();
    }

    @Override
    public void onNotEnoughCash() {
        loadMasterCardView.hideProgress();
        loadMasterCardView.showInsufficientBalanceDialog();
    }

    @Override
    public void onDailyLimitExceeded() {
        loadMasterCardView.hideProgress();
        loadMasterCardView.showDailyLimitExceededDialog();
    }

    @Override
    public void onInvalidActivationKey() {
        loadMasterCardView.hideProgress();
        loadMasterCardView.showGenericError();
    }
}
