/*
 * Starts the background clearing of chat history or the image cache.
 */
package com.norlavio.android.home.securityprivacy.history;

import android.content.Context;

public interface HistorySettingsWorker {
	void clearChatHistory(Context context);
	void clearImageCache(Context context);
}
