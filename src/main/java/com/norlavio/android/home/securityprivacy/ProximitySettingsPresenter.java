/*
 * Abstract presenter sharing the failure and error handling for proximity setting changes: both
 * hide the view's progress, show the matching message, then have the view revert its values. The
 * success callback onProximitySettingsChange is left to subclasses to implement.
 */
package com.norlavio.android.home.securityprivacy;

public abstract class ProximitySettingsPresenter implements OnProximitySettingsChangeListener {

    protected ProximitySettingsView proximitySettingsView;

    public ProximitySettingsPresenter(ProximitySettingsView proximitySettingsView) {
        this.proximitySettingsView = proximitySettingsView;
    }

    @Override
    public void onProximitySettingsChangeFailed() {
        proximitySettingsView.setChangeSettingsProgressVisible(false);
        proximitySettingsView.showProximitySettingsChangeFailed();
        proximitySettingsView.revertViewValues();
    }

    @Override
    public void onProximitySettingsChangeError() {
        proximitySettingsView.setChangeSettingsProgressVisible(false);
        proximitySettingsView.showProximitySettingsChangeError();
        proximitySettingsView.revertViewValues();
    }
}
