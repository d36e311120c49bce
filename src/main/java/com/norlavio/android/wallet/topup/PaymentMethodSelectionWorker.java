/*
 * Operations the presenter forwards unchanged to its worker: transaction reporting, fetching
 * top-up or cash-out selections, and master card order, activation, load and cash-out.
 */
package com.norlavio.android.wallet.topup;

public interface PaymentMethodSelectionWorker {
    public void sendTransactionRequest(int transactionType, int paymentMethodId,
                                       String transactionId);

    public void retrieveTopUpSelections();
    public void retrieveCashOutSelections();

    public void orderMasterCard();
    public void activateMasterCard(String activationKey, String cardNumber);
    public void loadMasterCard(int amount);
    public void cashoutMasterCard();
}
