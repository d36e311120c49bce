/*
 * Separates the server update from saving the profile locally.
 */
package com.norlavio.android.home.securityprivacy.nearby;

import android.content.Context;

public interface NearbySettingsWorker {

	void updateNearbySettingsOnServer(String newNearbySettings);
	void updateNearbySettingsLocally(Context context, String newNearbySettings);
}
