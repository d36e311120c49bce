/*
 * Sends a last-seen value to the server or saves it into the local profile.
 */
package com.norlavio.android.home.securityprivacy.lastseen;

import android.content.Context;

/**
 * Interface for lastSeen worker
 * 
 *
 */
public interface LastSeenSettingsWorker {
	void updateLastSeenSettingsOnServer(String newValue);
	void updateLastSeenSettingsLocally(Context context, String newValue);	
}
