/*
 * Hosts the three tutorials in a swipeable pager with a dot indicator, and marks the intro as seen
 * as soon as the activity is created. onCreate builds the views and then stores the "seen_intro"
 * flag. Each page is a TutorialFragment whose type follows the page position and whose got-it
 * button is hidden, so the user leaves with back or home rather than the button. A Flurry
 * analytics session runs from onStart to onStop.
 */
package com.norlavio.android.tutorial;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialsActivity extends BaseActivity {

    public TutorialsActivity() {
        super();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The action bar's home/up item is handled like the back key; every other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeViews();
        saveIntroHasSeenFlag();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period of the activity is one
        // session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void initializeViews() {
        setContentView(R.layout.activity_tutorials);

        setTitle(R.string.tutorial);

        // This is the framework action bar, which can be null depending on the theme, hence the
        // check before hiding it.
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        FragmentPagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.introPageIndicator);
        circlePageIndicator.setViewPager(pager);

        // setRadius takes pixels, so 5dp is converted with the screen density: 5 × 2.0 gives 10px
        // on a density-2.0 screen.
        final float density = getResources().getDisplayMetrics().density;
        circlePageIndicator.setBackgroundColor(Color.TRANSPARENT);
        circlePageIndicator.setRadius(5 * density);
        circlePageIndicator.setFillColor(getResources().getColor(R.color.main));
        circlePageIndicator.setPageColor(Color.WHITE);

    }

    /**
     * Written from onCreate, so the flag is set even if the user leaves without swiping through
     * any page.
     */
    private void saveIntroHasSeenFlag() {
        SharedPreferencesProvider sp = SharedPreferencesProvider.getInstance();
        SharedPreferences preferences = sp.getSharedPreferences();
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean("seen_intro", true);
        prefEditor.apply();
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
     * when no fragment exists yet for a position.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TutorialFragment tutorialFragment = new TutorialFragment();
            Bundle args = new Bundle();

            // Position 0 maps to wallet activation, 1 to send gift and 2 to push notification;
            // getCount limits positions to these three.
            switch (position) {
                case 0:
                    args.putInt(TutorialFragment.BUNDLE_TUTORIAL_TYPE,TutorialFragment.BUNDLE_WALLET_ACTIVATION);
                    break;
                case 1:
                    args.putInt(TutorialFragment.BUNDLE_TUTORIAL_TYPE,TutorialFragment.BUNDLE_SEND_GIFT);
                    break;
                case 2:
                    args.putInt(TutorialFragment.BUNDLE_TUTORIAL_TYPE,TutorialFragment.BUNDLE_PUSH_NOTIFICATION);
                    break;
            }
            // False makes every page hide its got-it button while keeping the layout's alignment.
            args.putBoolean(TutorialFragment.BUNDLE_SHOW_BUTTON,false);
            tutorialFragment.setArguments(args);
            return tutorialFragment;
        }

        @Override
        public int getCount() {
            final int NUM_OF_PAGES = 3;
            return NUM_OF_PAGES;
        }

    }

}
