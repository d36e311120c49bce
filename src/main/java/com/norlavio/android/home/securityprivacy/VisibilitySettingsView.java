package com.norlavio.android.home.securityprivacy;

/**
 * Interface for all visibility settings definition that needs to be defined by a visibility setting status view.
 * 
 *
 */
public interface VisibilitySettingsView {
	void showChangeSettingsProgress();
	void hideChangeSettingsProgress();
	void showVisibilityChangeError();
	void showVisibilityChangeFailed();
	void onVisibilityChange();
	/**
	 * Resets the on-screen choice to the stored setting after a change is refused.
	 */
	void revertViewValues();
}
