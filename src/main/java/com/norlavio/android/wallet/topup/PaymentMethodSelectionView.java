/*
 * Screen-side contract the presenter drives: list-loading progress, showing the selections, and
 * navigating to a payment method, order, activation or load screen, the last three with or without
 * the card response. It also offers a pending-card dialog, a progress dialog with a default or
 * custom message, short messages, and error display through OnGenericErrorListener.
 */
package com.norlavio.android.wallet.topup;

import com.norlavio.android.models.PaymentMethod;
import com.norlavio.android.models.api.wallet.PaymentMasterCardResponse;
import com.norlavio.android.utils.OnGenericErrorListener;

public interface PaymentMethodSelectionView extends OnGenericErrorListener {
    public void setRetrieveProgressVisible(boolean isVisible);

    public void showPaymentMethodSelections(
            PaymentMethod[] topUpSelections);

    public void navigateToPaymentMethodScreen(PaymentMethod paymentMethod);

    public void navigateToPrepaidMasterCardScreen();
    public void navigateToPrepaidMasterCardScreen(PaymentMasterCardResponse paymentMasterCardResponse);
    public void navigateToPrepaidMasterCardActivationScreen();
    public void navigateToPrepaidMasterCardActivationScreen(PaymentMasterCardResponse paymentMasterCardResponse);
    public void navigateToLoadPrepaidMasterCardScreen();
    public void navigateToLoadPrepaidMasterCardScreen(PaymentMasterCardResponse paymentMasterCardResponse);
    public void showPendingMasterCardDialog();

    public void showProgress();
    public void showProgress(String message);
    public void hideProgress();
    public void showMessage(String message);
}
