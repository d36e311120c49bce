/*
 * Navigation actions of the security and privacy screen; navigateToSettings picks the shared
 * settings screen by label.
 */
package com.norlavio.android.home.securityprivacy;

public interface SecurityPrivacyView {
    void navigateToSettings(String label);

    void navigateToLastSeenSettings();

    void navigateToHistorySettings();

    void navigateToNearbySettings();

    void navigateToTradeOffersSettings();

    void navigateToMessageAcceptanceSettings();


}
