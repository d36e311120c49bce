/*
 * Screen operations the history presenter uses for progress, confirmations and errors.
 */
package com.norlavio.android.home.securityprivacy.history;

public interface HistorySettingsView {
	void showProgress();
	void hideProgress();
	void showChatClearedConfirmationDialog();
	void showImagesClearedConfirmationDialog();
	void showMessage(String message);
	void showGenericError();
}
