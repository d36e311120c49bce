/*
 * Navigation and progress calls the presenter makes on the splash screen.
 */
package com.norlavio.android.splash;

import android.os.Bundle;

public interface SplashScreenView {

  void redirectToLogin();

  void redirectToMain();

  void navigateToHome();

  void navigateToHome(Bundle bundle);

  void navigateToSecurityPin();

  void showProgress();

  void hideProgress();
}
