package com.norlavio.android.wallet;

/**
 * @(#)OnWalletRequestListener.java
 *
 * 
 * Listener which communicates the status of Wallet operations
 *
 */
public interface OnWalletRequestListener extends OnVmoneyEventListener {

	void onWalletRetrieveFailed();

	void onWalletRetrieve();

	void onWalletRetrieveLocallyFailed();

	/**
	 * Both onWalletRetrieve overloads must be implemented; this one is told whether the refresh
	 * was manual.
	 */
	void onWalletRetrieve(boolean isRefreshManual);
}
