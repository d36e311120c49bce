/*
 * Adds the confirmation prompt the last-seen presenter shows before a change.
 */
package com.norlavio.android.home.securityprivacy.lastseen;

import com.norlavio.android.home.securityprivacy.VisibilitySettingsView;

public interface LastSeenSettingsView extends VisibilitySettingsView {
	void showSettingsChangePrompt();
}
