/*
 * Adds a reminder dialog to the shared visibility settings view.
 */
package com.norlavio.android.home.securityprivacy.messages;

import com.norlavio.android.home.securityprivacy.VisibilitySettingsView;

public interface MessageAcceptanceSettingsView extends VisibilitySettingsView {

	void showUpdateReminderPrompt();
}
