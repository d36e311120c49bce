/*
 * Callbacks reporting whether a proximity settings change succeeded, failed or hit an error.
 */
package com.norlavio.android.home.securityprivacy;

public interface OnProximitySettingsChangeListener {

    public void onProximitySettingsChange();

    public void onProximitySettingsChangeFailed();

    void onProximitySettingsChangeError();

}
