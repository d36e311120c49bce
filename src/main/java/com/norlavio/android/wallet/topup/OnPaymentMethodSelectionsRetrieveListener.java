/*
 * Callback pair that reports either the fetched payment method selections or a failure to fetch
 * them.
 */
package com.norlavio.android.wallet.topup;

import com.norlavio.android.models.PaymentMethod;

public interface OnPaymentMethodSelectionsRetrieveListener {
    public void onTopUpSelectionsRetrieve(PaymentMethod[] topUpSelections);

    public void onTopUpSelectionsRetrieveFailed();
}
