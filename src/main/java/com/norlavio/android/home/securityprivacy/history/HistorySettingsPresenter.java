/*
 * Declares the actions the history settings screen can start and the outcome callbacks its worker
 * reports back through.
 */
package com.norlavio.android.home.securityprivacy.history;

import android.content.Context;

public interface HistorySettingsPresenter {
	void clearChatHistory(Context context);
	void clearImageCache(Context context);
	void onClearChatHistorySuccessful();
	void onClearChatHistoryFailed();
	void onClearImageSuccessful();
	void onClearImageFailed();
	void onGenericError();
}
