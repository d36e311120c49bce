/*
 * Extending OnCheckedChangeListener lets the presenter itself be registered as the RadioGroup's
 * change listener.
 */
package com.norlavio.android.home.securityprivacy.messages;

import android.content.Context;
import android.widget.RadioGroup;

public interface MessageAcceptanceSettingsPresenter extends RadioGroup.OnCheckedChangeListener {

	void updateMessageAcceptanceSettingsLocally(Context applicationContext, String settings);
}
