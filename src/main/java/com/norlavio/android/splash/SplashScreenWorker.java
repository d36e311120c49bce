/*
 * Loads the stored user and startup data, and reports completion to the presenter.
 */
package com.norlavio.android.splash;

import android.content.Context;

public interface SplashScreenWorker {

    void getUserProfile(Context context);
    void loadStartupComponents(Context context);
    void areAllComponentsLoaded();
}
