package com.norlavio.android.home.securityprivacy;

/**
 * Same three outcomes as the proximity listener: success, refused, or error.
 */
public interface OnVisibilitySettingsChangeListener {

    /**
     * Instance of this class will call this when our request for change in settings is successful.
     */
    void onVisibilityChange();

    /**
     * Instance of this class will call this when our request for change in settings has failed.
     */
    void onVisibilityChangeFailed();

    /**
     * Instance of this class will call this when we encounter error in our request for change in settings.
     */
    void onVisibilityChangeError();

}
