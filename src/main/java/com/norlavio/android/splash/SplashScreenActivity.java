/*
 * Decides where the app goes on launch. onCreate registers the app's preferences with
 * SharedPreferencesProvider and reads any notification extras. It then either sends a first-time
 * user to the introduction or asks the presenter to look up a stored user, and on both paths asks
 * the presenter to load startup components. The presenter later calls redirectToLogin or
 * redirectToMain, and redirectToMain picks the PIN screen, a main-screen tab or the plain main
 * screen. Every navigation finishes this activity and suppresses the transition animation.
 */
package com.norlavio.android.splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.login.SecurityPinActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.workers.PersistDeleteNotificationTrackerTask;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

import java.util.concurrent.RejectedExecutionException;

public class SplashScreenActivity extends BaseActivity implements SplashScreenView {

  public static final String TAG = SplashScreenActivity.class.getSimpleName();
  public static final String COMING_FROM_NOTIFICATION = "coming_from_notification";

  private ProgressBar progressBar;
  private boolean comingFromNotification = false;
  /**
   * This stays -1 until extras are read; Bundle.getInt yields 0 when the key is absent, so any
   * launch with extras overwrites it.
   */
  private int tabToShowOnMain = -1;
  private SplashScreenPresenter splashScreenPresenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FacebookSdk.sdkInitialize(this);

    splashScreenPresenter = new SplashScreenPresenterImpl(this);

    setContentView(R.layout.activity_splash_screen);

    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    // This must run before the preference read below and before the presenter starts, since both
    // go through this provider.
    SharedPreferencesProvider.getInstance()
        .setSharedPreferences(getSharedPreferences("cheers_data", MODE_PRIVATE));
    comingFromNotification = false;

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      comingFromNotification = bundle.getBoolean(COMING_FROM_NOTIFICATION);
      tabToShowOnMain = bundle.getInt("tab_to_show");
      String onwnerUser = bundle.getString("push_user_clear");
      // The tracker task is started, with this value, only when the push extra is present; a
      // rejected submission is dropped.
      if (onwnerUser != null) {
        PersistDeleteNotificationTrackerTask task = new PersistDeleteNotificationTrackerTask(getApplicationContext());
        try {
          task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, onwnerUser);
        } catch (RejectedExecutionException re) {}
      }
    }

    boolean hasSeenIntro = SharedPreferencesProvider.getInstance().getSharedPreferences()
        .getBoolean("seen_intro", false);

    // A launch from a notification skips the introduction even if it was never seen. The intro
    // path finishes here without a user lookup.
    if (!hasSeenIntro && !comingFromNotification) {
      startActivity(new Intent(this, IntroductionActivity.class));
      finish();
    } else {
      splashScreenPresenter.checkForExistingUser(getApplicationContext());
    }

    // This runs on both paths, including right after the intro was started and this activity
    // finished.
    splashScreenPresenter.loadStartupComponents(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The session opened here is closed in onStop, so it matches the activity's visible lifetime.
    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  @Override
  public void redirectToLogin() {
    startActivity(new Intent(this, LoginActivity.class));
    finish();
    overridePendingTransition(0, 0);
  }

  @Override
  public void redirectToMain() {

    // The empty-string default keeps equals from seeing null. The value check_startup sends the
    // user to the PIN screen ahead of any notification tab.
    String pinValue = SharedPreferencesProvider.getInstance().getSharedPreferences().getString("pin_key", "");

    if (pinValue.equals("check_startup")) {
      navigateToSecurityPin();
    } else if (comingFromNotification && tabToShowOnMain == Constants.TAB_MESSAGES) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("is_first_time", false);
      bundle.putBoolean("is_connected", false);
      bundle.putInt("tab_to_show", Constants.TAB_MESSAGES);
      navigateToHome(bundle);
    } else if (comingFromNotification && tabToShowOnMain == Constants.TAB_CONNECTION_REQUEST) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("is_first_time", false);
      bundle.putBoolean("is_connected", false);
      bundle.putInt("tab_to_show", Constants.TAB_CONNECTION_REQUEST);
      navigateToHome(bundle);
    } else {
      navigateToHome();
    }
  }

  @Override
  public void navigateToSecurityPin() {
    startActivity(new Intent(this, SecurityPinActivity.class));
    finish();
    overridePendingTransition(0, 0);
  }

  @Override
  public void navigateToHome() {
    startActivity(new Intent(this, MainActivity.class));
    finish();
    overridePendingTransition(0, 0);
  }

  @Override
  public void navigateToHome(Bundle bundle) {
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtras(bundle);
    startActivity(intent);
    finish();
    overridePendingTransition(0, 0);
  }

  @Override
  public void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideProgress() {
    progressBar.setVisibility(View.GONE);
  }
}
