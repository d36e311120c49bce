package com.norlavio.android.wallet.prepaid.load;

import com.norlavio.android.utils.OnGenericErrorListener;
import com.norlavio.android.wallet.topup.OnPrepaidMasterCardRetrieveListener;

/**
 * A presentation layer for loading prepaid cards
 * <p>
 */
public interface LoadMasterCardPresenter
        extends OnPrepaidMasterCardRetrieveListener,
        OnGenericErrorListener {
    /**
     * Starts a load of the given amount. Results come back through the inherited listener
     * callbacks.
     */
    void loadMasterCard(double amount);
}
