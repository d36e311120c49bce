/*
 * Display operations a proximity settings screen offers: progress, failure and error messages,
 * reverting values, change notice.
 */
package com.norlavio.android.home.securityprivacy;

public interface ProximitySettingsView {

    void setChangeSettingsProgressVisible(boolean visible);

    void showProximitySettingsChangeFailed();

    void showProximitySettingsChangeError();

    void revertViewValues();

    void onProximitySettingsChange();
}
