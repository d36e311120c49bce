/*
 * Sits between the activity, which it sees as a PaymentMethodSelectionView, and a
 * PaymentMethodSelectionWorkerImpl that it creates with itself as the argument. Requests from the
 * view turn on a progress indicator and are handed to the worker unchanged. The worker's outcome
 * callbacks turn progress off and tell the view what to show or where to go. List clicks are
 * resolved to the clicked PaymentMethod and passed back to the view.
 */
package com.norlavio.android.wallet.topup;

import android.view.View;
import android.widget.AdapterView;

import com.norlavio.android.models.PaymentMethod;
import com.norlavio.android.models.api.wallet.PaymentMasterCardResponse;

public class PaymentMethodSelectionPresenterImpl implements PaymentMethodSelectionPresenter {
    private PaymentMethodSelectionView paymentMethodSelectionView;
    private PaymentMethodSelectionWorker paymentMethodSelectionWorker;

    /**
     * The view reference is kept for every later callback, and the worker receives this presenter
     * at construction.
     */
    public PaymentMethodSelectionPresenterImpl(
            PaymentMethodSelectionView paymentMethodSelectionView) {
        this.paymentMethodSelectionView = paymentMethodSelectionView;
        this.paymentMethodSelectionWorker = new PaymentMethodSelectionWorkerImpl(
                this);
    }

    @Override
    public void sendTransactionRequest(int transactionType,
                                       int paymentMethodId, String transactionId) {
        paymentMethodSelectionWorker.sendTransactionRequest(transactionType,
                paymentMethodId, transactionId);
    }

    /**
     * Selection loads use setRetrieveProgressVisible, while master card requests use the progress
     * dialog through showProgress and hideProgress.
     */
    @Override
    public void retrieveTopUpSelections() {
        paymentMethodSelectionView.setRetrieveProgressVisible(true);
        paymentMethodSelectionWorker.retrieveTopUpSelections();
    }

    @Override
    public void retrieveCashOutSelections() {
        paymentMethodSelectionView.setRetrieveProgressVisible(true);
        paymentMethodSelectionWorker.retrieveCashOutSelections();
    }

    @Override
    public void orderMasterCard() {
        paymentMethodSelectionView.showProgress();
        paymentMethodSelectionWorker.orderMasterCard();
    }

    @Override
    public void activateMasterCard(String activationKey, String cardNumber) {
        paymentMethodSelectionView.showProgress();
        paymentMethodSelectionWorker.activateMasterCard(activationKey, cardNumber);
    }

    /**
     * Called by the view when the Prepaid MasterCard entry is clicked; the result comes back
     * through one of the master card callbacks below.
     */
    @Override
    public void cashoutMasterCard() {
        paymentMethodSelectionView.showProgress();
        paymentMethodSelectionWorker.cashoutMasterCard();
    }

    @Override
    public void loadMasterCard(int amount) {
        paymentMethodSelectionView.showProgress();
        paymentMethodSelectionWorker.loadMasterCard(amount);
    }

    /**
     * Response-carrying outcomes forward the response to the next screen: no card goes to the
     * order screen, activated to the load screen, and awaiting activation to the activation
     * screen.
     */
    @Override
    public void onNoMasterCard(PaymentMasterCardResponse paymentMasterCardResponse) {
        paymentMethodSelectionView.hideProgress();
        paymentMethodSelectionView.navigateToPrepaidMasterCardScreen(paymentMasterCardResponse);
    }

    @Override
    public void onMasterCardActivated(PaymentMasterCardResponse paymentMasterCardResponse) {
        paymentMethodSelectionView.hideProgress();
        paymentMethodSelectionView.navigateToLoadPrepaidMasterCardScreen(paymentMasterCardResponse);
    }

    @Override
    public void onAwaitingActivation(PaymentMasterCardResponse paymentMasterCardResponse) {
        paymentMethodSelectionView.hideProgress();
        paymentMethodSelectionView.navigateToPrepaidMasterCardActivationScreen(paymentMasterCardResponse);
    }

    /**
     * Looks up the clicked item by position in the list's own adapter; the cast relies on the
     * adapter holding PaymentMethod items, as the one built in showPaymentMethodSelections does.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        PaymentMethod paymentMethod = (PaymentMethod) adapterView.getAdapter()
                .getItem(position);
        paymentMethodSelectionView.navigateToPaymentMethodScreen(paymentMethod);
    }

    /**
     * Stops the selection progress, then hands the array to the view, which installs a new
     * adapter.
     */
    @Override
    public void onTopUpSelectionsRetrieve(PaymentMethod[] topUpSelections) {
        paymentMethodSelectionView.setRetrieveProgressVisible(false);
        paymentMethodSelectionView.showPaymentMethodSelections(topUpSelections);
    }

    /**
     * On failure only the selection progress is turned off, so the list keeps whatever adapter it
     * already had.
     */
    @Override
    public void onTopUpSelectionsRetrieveFailed() {
        paymentMethodSelectionView.setRetrieveProgressVisible(false);
    }

    /**
     * Hides the progress dialog before the view shows its error dialog, so the two do not stack.
     */
    @Override
    public void onGenericError() {
        paymentMethodSelectionView.hideProgress();
        paymentMethodSelectionView.onGenericError();
    }

    @Override
    public void onRequestSuccessful() {
        paymentMethodSelectionView.hideProgress();
    }

    /**
     * The no-argument variants navigate without response data, using the matching no-argument view
     * methods.
     */
    @Override
    public void onNoMasterCard() {
        paymentMethodSelectionView.hideProgress();
        paymentMethodSelectionView.navigateToPrepaidMasterCardScreen();
    }

    @Override
    public void onMasterCardPending() {
        paymentMethodSelectionView.hideProgress();
        paymentMethodSelectionView.showPendingMasterCardDialog();
    }

    @Override
    public void onAwaitingActivation() {
        paymentMethodSelectionView.hideProgress();
        paymentMethodSelectionView.navigateToPrepaidMasterCardActivationScreen();
    }

    @Override
    public void onMasterCardActivated() {
        paymentMethodSelectionView.hideProgress();
        paymentMethodSelectionView.navigateToLoadPrepaidMasterCardScreen();
    }

    @Override
    public void onDailyLimitExceeded() {

    }

    @Override
    public void onNotEnoughCash() {

    }

    @Override
    public void onInvalidActivationKey() {

    }

}
