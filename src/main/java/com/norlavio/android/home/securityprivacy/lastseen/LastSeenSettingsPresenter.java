/*
 * Lets one object serve as presenter for the last-seen screen, its radio buttons, and its
 * confirmation dialog's buttons and dismissal.
 */
package com.norlavio.android.home.securityprivacy.lastseen;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public interface LastSeenSettingsPresenter extends DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
		View.OnClickListener {
	void updateLastSeenSettingsLocally(Context context, String newLastSeenSettingValue);
}
