/*
 * Splits the setting into a server request and a separate write to the locally stored profile.
 */
package com.norlavio.android.home.securityprivacy.messages;

import android.content.Context;
import android.content.res.Resources;

public interface MessageAcceptanceSettingsWorker {

	void updateMessageAcceptanceSettingsOnServer(Resources resource, 
			String newPrivacyVisibilitySettings);
	
	void updateMessageAcceptanceSettingsLocally(final Context applicationContext, 
			String newPrivacyVisibilitySettings);
}
