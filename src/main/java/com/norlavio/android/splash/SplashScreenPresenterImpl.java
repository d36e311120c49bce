/*
 * Relays between view and worker. It builds its own worker bound to itself and shows progress
 * before the profile lookup. On the worker's outcome it tells the view to go to main or login,
 * then hides progress.
 */
package com.norlavio.android.splash;

import android.content.Context;

public class SplashScreenPresenterImpl implements SplashScreenPresenter {

    SplashScreenView splashScreenView;
    SplashScreenWorker splashScreenWorker;

    public SplashScreenPresenterImpl(SplashScreenView splashScreenView) {
        this.splashScreenView = splashScreenView;
        splashScreenWorker = new SplashScreenWorkerImpl(this);
    }

    @Override
    public void checkForExistingUser(Context context) {
        splashScreenView.showProgress();
        splashScreenWorker.getUserProfile(context);
    }

    @Override
    public void loadStartupComponents(Context context) {
        splashScreenWorker.loadStartupComponents(context);
    }

    @Override
    public void onUserRetrieved() {
        // Navigation comes first; the view finishes itself, and progress is hidden afterwards.
        splashScreenView.redirectToMain();
        splashScreenView.hideProgress();
    }

    @Override
    public void onNoUserFound() {
        splashScreenView.redirectToLogin();
        splashScreenView.hideProgress();
    }
}
