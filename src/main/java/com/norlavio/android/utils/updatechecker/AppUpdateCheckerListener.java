package com.norlavio.android.utils.updatechecker;

/**
 * Receives the link to a release newer than the running one.
 */
public interface AppUpdateCheckerListener {
    /**
     * called when there is a new release which the user can download
     */
    void showPrompt(String urlString);
}
