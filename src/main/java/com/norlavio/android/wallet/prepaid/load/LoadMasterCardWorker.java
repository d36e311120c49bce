package com.norlavio.android.wallet.prepaid.load;

/**
 * An interface class that handles the request in loading prepaid cards
 * <p>
 */
public interface LoadMasterCardWorker {
    /**
     * Sends a load request for the amount, reporting the outcome through the presenter.
     */
    void loadMasterCard(double amount);
}
