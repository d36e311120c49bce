package com.norlavio.android.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * @(#)WalletPresenter.java
 *
 * 
 * Presenter which mediates between Wallet views and model
 *
 */
public interface WalletPresenter extends OnWalletRequestListener, View.OnClickListener, DialogInterface.OnClickListener {
	
	/**
	 * This is called on every fragment start and after every activity result, so repeated calls
	 * must be tolerated.
	 */
	void retrieveWallet(Context context);

}
