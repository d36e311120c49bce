/*
 * Turns a failed or errored visibility-setting change into view updates: each of the two callbacks
 * hides the progress indicator, shows its own message and restores the view's values.
 */
package com.norlavio.android.home.securityprivacy;

/**
 * Base presenter for all visibility settings
 * 
 *
 */
public abstract class VisibilitySettingsPresenter implements OnVisibilitySettingsChangeListener{

	/**
	 * Set once by the constructor and driven by both failure callbacks.
	 */
	private VisibilitySettingsView visibilitySettingsView;

	public VisibilitySettingsPresenter(VisibilitySettingsView visibilitySettingsView) {
		this.visibilitySettingsView = visibilitySettingsView;
	}

	@Override
	public void onVisibilityChangeFailed() {
		visibilitySettingsView.hideChangeSettingsProgress();
		visibilitySettingsView.showVisibilityChangeFailed();
		visibilitySettingsView.revertViewValues();
	}

	@Override
	public void onVisibilityChangeError() {
		visibilitySettingsView.hideChangeSettingsProgress();
		visibilitySettingsView.showVisibilityChangeError();
		visibilitySettingsView.revertViewValues();
	}

}
