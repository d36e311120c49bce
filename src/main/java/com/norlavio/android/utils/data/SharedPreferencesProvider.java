/*
 * Wraps one SharedPreferences handle, set through setSharedPreferences, behind static readers for
 * three tutorial-seen flags and a stored pin string. The static readers go through the shared
 * instance, so setSharedPreferences must run before any of them is called.
 */
package com.norlavio.android.utils.data;

import android.content.SharedPreferences;

public class SharedPreferencesProvider {
    private static SharedPreferencesProvider instance = new SharedPreferencesProvider();
    SharedPreferences sharedPreferences;

    private SharedPreferencesProvider() {
    }

    public static SharedPreferencesProvider getInstance() {
        return instance;
    }

    /**
     * Reports false until the flag has been stored as true.
     */
    public static boolean isWalletActivationTutorialSeen() {
        return instance.sharedPreferences.getBoolean("hswa", false);
    }

    public static boolean isSendGiftTutorialSeen() {
        return instance.sharedPreferences.getBoolean("hssg", false);
    }

    public static boolean isPushNotificationTutorialSeen() {
        return instance.sharedPreferences.getBoolean("hspn", false);
    }

    /**
     * Falls back to an empty string when nothing is stored under this key.
     */
    public static String getSecuredPin() {
        return instance.sharedPreferences.getString("pin_key", "");
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }
}
