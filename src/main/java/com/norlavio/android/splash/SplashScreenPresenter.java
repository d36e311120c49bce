/*
 * The view starts lookup and loading; the worker reports outcomes back.
 */
package com.norlavio.android.splash;

import android.content.Context;

public interface SplashScreenPresenter {

    void checkForExistingUser(Context context);
    void loadStartupComponents(Context context);
    void onUserRetrieved();
    void onNoUserFound();
}
