/*
 * Wallet fetch, local save and load, and verification resend; as a PostRequestListener it also
 * takes its own request results.
 */
package com.norlavio.android.wallet;

import android.content.Context;

import com.norlavio.android.login.PostRequestListener;

public interface WalletWorker extends PostRequestListener {

    void retrieveWallet(Context context);

    void retrieveWalletLocally();

    void saveWalletLocally();

    void resendAccountVerification(Context context);

}
