/*
 * Runs the six-page onboarding pager with login, register and skip buttons beneath it. onCreate
 * builds the views and then records in shared preferences that the intro was seen, so the flag is
 * set as soon as the screen opens. Page changes restyle the indicator and the button bar. Every
 * navigation method starts the next activity and finishes this one, so back does not return here.
 */
package com.norlavio.android.introduction;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.registration.RegisterActivity;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.CirclePageIndicator;

public class IntroductionActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private CirclePageIndicator circlePageIndicator;
    private View viewButtonsBackground;
    private Button buttonSkip;
    private ViewPager viewPager;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Do nothing.
    }

    /**
     * Page 0 keeps white dots over a transparent button bar, and any later page switches to grey
     * dots on the main colour. Skip shows only on pages 1 to 4, because there is nothing to skip
     * on the first page or on page 5, the last one.
     */
    @Override
    public void onPageSelected(int position) {
        if (position != 0) {
            setPagerIndicatorDark(true);
            setButtonsBackgroundVisible(true);
        } else {
            setPagerIndicatorDark(false);
            setButtonsBackgroundVisible(false);
        }

        if (position != 0 && position != 5) {
            setSkipButtonVisible(true);
        } else {
            setSkipButtonVisible(false);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing.
    }

    /**
     * The home item acts like back; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superResult;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            superResult = true;
        } else {
            superResult = super.onOptionsItemSelected(item);
        }
        return superResult;
    }

    /**
     * Login and register both finish this activity, and overridePendingTransition(0, 0) removes
     * the animation so the swap is instant.
     */
    public void navigateToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    public void navigateToRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens MainActivity flagged as a first-time, not-connected visit. Unlike the other two, the
     * default transition plays.
     */
    public void navigateToPeopleTab() {
        Bundle extras = new Bundle();
        extras.putBoolean("is_first_time", true);
        extras.putBoolean("is_connected", false);
        Intent intent = new Intent(IntroductionActivity.this, MainActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.introRegister:
                navigateToRegister();
                break;
            case R.id.introLogin:
                navigateToLogin();
                break;
            case R.id.introSkip:
                navigateToLastPage();
                break;
        }
    }

    /**
     * getCount() is 6, one past the last index 5. ViewPager clamps it to 5, so this scrolls
     * smoothly to the final page, whose selection then hides skip.
     */
    private void navigateToLastPage() {
        viewPager.setCurrentItem(viewPager.getAdapter().getCount(), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeViews();
        // Runs on every creation, including recreation, and writes the flag before the user has
        // read any page.
        saveIntroHasSeenFlag();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void setSkipButtonVisible(boolean visible) {
        if (visible) {
            buttonSkip.setVisibility(View.VISIBLE);
        } else {
            buttonSkip.setVisibility(View.GONE);
        }
    }

    private void setPagerIndicatorDark(boolean dark) {
        if (dark) {
            circlePageIndicator.setPageColor(Color.GRAY);
        } else {
            circlePageIndicator.setPageColor(Color.WHITE);
        }
    }

    private void setButtonsBackgroundVisible(boolean visible) {
        if (visible) {
            viewButtonsBackground.setBackgroundColor(getResources().getColor(R.color.main));
        } else {
            viewButtonsBackground.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * The adapter must be set before setViewPager, which needs one. The listener goes on the
     * indicator, which takes over the pager's listener and relays page changes to it.
     */
    private void initializeViews() {
        setContentView(R.layout.activity_introduction);
        setTitle(R.string.tutorial);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.introPageIndicator);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setOnPageChangeListener(this);
        // The radius is in pixels, so 5 dp is scaled by density; for example, 5 × 3.0 gives 15 px.
        float density = getResources().getDisplayMetrics().density;
        circlePageIndicator.setBackgroundColor(0);
        circlePageIndicator.setRadius(5 * density);
        circlePageIndicator.setFillColor(getResources().getColor(R.color.main));
        circlePageIndicator.setPageColor(Color.WHITE);

        viewButtonsBackground = findViewById(R.id.introButtonsLayout);
        // onPageSelected is not called for the first page shown, so the page-0 state (transparent
        // bar, hidden skip) is set here by hand.
        viewButtonsBackground.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        Button login = (Button) findViewById(R.id.introLogin);
        login.setOnClickListener(this);
        Button register = (Button) findViewById(R.id.introRegister);
        register.setOnClickListener(this);

        buttonSkip = (Button) findViewById(R.id.introSkip);
        buttonSkip.setOnClickListener(this);
        buttonSkip.setVisibility(View.GONE);
    }

    private void saveIntroHasSeenFlag() {
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putBoolean("seen_intro", true);
        // apply() writes to disk in the background, but the new value is readable from these
        // preferences at once.
        preferencesEditor.apply();
    }

    /**
     * Maps pages 0 to 5 to the six intro fragments, and any other index falls back to the first
     * one.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment returnFragment;
            switch (pos) {
                case 0:
                    returnFragment = Intro1Fragment.newInstance("Intro1Fragment", "Instance 1");
                    break;

                case 1:
                    returnFragment = Intro2Fragment.newInstance("Intro2Fragment", "Instance 2");
                    break;

                case 2:
                    returnFragment = Intro3Fragment.newInstance("Intro3Fragment", "Instance 3");
                    break;

                case 3:
                    returnFragment = Intro4Fragment.newInstance("Intro4Fragment", "Instance 4");
                    break;

                case 4:
                    returnFragment = Intro5Fragment.newInstance("Intro5Fragment", "Instance 5");
                    break;
                case 5:
                    returnFragment = new Intro6Fragment();
                    break;
                default:
                    returnFragment = Intro1Fragment.newInstance("Intro1Fragment", "Instance 1");
                    break;
            }
            return returnFragment;
        }

        /**
         * Must equal the highest case above plus one; onPageSelected treats 5 as the last page.
         */
        @Override
        public int getCount() {
            return 6;
        }
    }
}
