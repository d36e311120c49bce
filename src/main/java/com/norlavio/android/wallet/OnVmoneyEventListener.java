package com.norlavio.android.wallet;

/**
 * @(#)OnVmoneyEventListener.java
 *
 * 
 * Listener which communicates the status of Vmoney operations
 *
 */
public interface OnVmoneyEventListener {

	/**
	 * Each callback reports one distinct failure and carries no details.
	 */
	void onVmoneyConnectionFailed();

	void onVmoneyMobileNumberAlreadyUsed();

	void onVmoneySignUpFailed();

}
