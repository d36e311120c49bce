/*
 * Declares the activation request and inherits the card-state and generic-error callbacks that the
 * worker reports outcomes through.
 */
package com.norlavio.android.wallet.prepaid.activate;

import com.norlavio.android.utils.OnGenericErrorListener;
import com.norlavio.android.wallet.topup.OnPrepaidMasterCardRetrieveListener;

public interface ActivateMasterCardPresenter extends OnPrepaidMasterCardRetrieveListener, OnGenericErrorListener {

    void activateMasterCard(String activationKey, String cardNumber);
}
