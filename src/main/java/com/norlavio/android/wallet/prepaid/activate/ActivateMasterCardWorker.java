/*
 * Sends one card activation request built from the activation key and the card number.
 */
package com.norlavio.android.wallet.prepaid.activate;

public interface ActivateMasterCardWorker {

    void activateMasterCard(String activationKey, String cardNumber);
}
