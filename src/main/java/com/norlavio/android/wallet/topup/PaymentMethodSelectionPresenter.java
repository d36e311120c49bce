/*
 * Contract the view calls into: reporting a finished transaction, loading top-up or cash-out
 * selections, and ordering, activating, loading or cashing out a master card. It also extends the
 * worker's listener interfaces and the list click listener, so one object takes view requests,
 * worker results and list clicks. Three master card callbacks have response-carrying variants that
 * pass the data on to the next screen.
 */
package com.norlavio.android.wallet.topup;

import android.widget.AdapterView;

import com.norlavio.android.models.api.wallet.PaymentMasterCardResponse;
import com.norlavio.android.utils.OnGenericErrorListener;

public interface PaymentMethodSelectionPresenter extends
        OnPaymentMethodSelectionsRetrieveListener,
        OnPrepaidMasterCardRetrieveListener, OnGenericErrorListener,
        AdapterView.OnItemClickListener {
    public void sendTransactionRequest(int transactionType, int paymentMethodId,
                                       String transactionId);

    public void retrieveTopUpSelections();
    public void retrieveCashOutSelections();

    public void orderMasterCard();
    public void activateMasterCard(String activationKey, String cardNumber);
    public void loadMasterCard(int amount);
    public void cashoutMasterCard();

    public void onNoMasterCard(PaymentMasterCardResponse paymentMasterCardResponse);
    public void onMasterCardActivated(PaymentMasterCardResponse paymentMasterCardResponse);
    public void onAwaitingActivation(PaymentMasterCardResponse paymentMasterCardResponse);
}
