/*
 * Declares the two screen actions the home menu presenter can call.
 */
package com.norlavio.android.home;

public interface HomeMenuView {
    void updateProfileName();


    void showCityCountrySelectionPrompt();
}
