package com.norlavio.android.home.securityprivacy.nearby;

import com.norlavio.android.home.securityprivacy.ProximitySettingsView;

/**
 * Adds the confirmation prompt to the shared proximity view contract.
 */
public interface NearbySettingsView extends ProximitySettingsView {

	/**
	 * Show an alert to ask user whether to change the information visibility settings.
	 */
	void showSettingsChangePrompt();
}
