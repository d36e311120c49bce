/*
 * Runs Robolectric tests of the People screen's tab bar against the launched app, using accounts,
 * privacy settings and a device position prepared through PeopleSetup. Each test creates its
 * people first, puts the device at the same random spot, then launches, logs in and taps People.
 * The openPeople and pager helpers read the TabHost and ViewPager that MainActivity shows. Every
 * test starts and ends with PeopleSetup.freshDevice, so no session, position or contact list
 * carries over from one test to the next.
 */
package com.norlavio.android.people;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TabHost;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.UserData;
import com.norlavio.android.people.nearby.PeopleNearbyFilterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleFragmentTest {

    @Before
    @After
    public void freshDevice() throws Exception {
        PeopleSetup.freshDevice();
    }

    @Test
    public void theLastTabIsRememberedAndNearbyIsOffWhileTheUserIsHiddenFromIt() throws Exception {
        // The random spot keeps other tests' users out of nearby range, and the same array places
        // both the account and the device.
        double[] here = PeopleSetup.somewhere();
        Accounts me = PeopleSetup.person("Hidden Hana", 2, 28, here);
        // A searchPermission of 3 (Nobody) hides this user from nearby search, and the test
        // expects People to open on the disabled Nearby tab with its message.
        PeopleSetup.allow(me, "searchPermission", 3);
        PeopleSetup.deviceAt(here);

        AppDriver app = AppDriver.launch();
        MainActivity main = Session.logIn(app, me);
        TabHost tabs = openPeople(app, main);
        assertEquals(PeopleFragment.TAG_NEARBY_DISABLED, tabs.getCurrentTabTag());
        assertTrue(PeopleSetup.text(pager(main)).contains(main.getString(R.string.nearby_disabled_message)));

        // Tab 2 is Search, and the pager is expected to follow the tab to page 2.
        tabs.setCurrentTab(2);
        app.run(300);
        assertEquals(2, pager(main).getCurrentItem());

        // Going Home and back checks that the last tab survives: People now opens on Search at
        // pager page 2 instead of the disabled Nearby tab seen the first time.
        main.findViewById(R.id.buttonHome).performClick();
        app.run(300);
        tabs = openPeople(app, main);
        assertEquals(PeopleFragment.TAG_SEARCH, tabs.getCurrentTabTag());
        assertEquals(2, pager(main).getCurrentItem());
    }

    @Test
    public void nearbyStaysOffAfterFilteringWhileTheUserIsHiddenFromIt() throws Exception {
        double[] here = PeopleSetup.somewhere();
        Accounts me = PeopleSetup.person("Hidden Hugo", 1, 30, here);
        PeopleSetup.person("Nell", 2, 31, here);
        PeopleSetup.allow(me, "searchPermission", 3);
        PeopleSetup.deviceAt(here);

        AppDriver app = AppDriver.launch();
        MainActivity main = Session.logIn(app, me);
        assertEquals(PeopleFragment.TAG_NEARBY_DISABLED, openPeople(app, main).getCurrentTabTag());

        // The filter opens from the activity's menu item and is applied unchanged.
        // AppDriver.returnResult then hands its result to MainActivity, after which Nearby must
        // still be the disabled page.
        shadowOf(main).clickMenuItem(R.id.action_nearby_filter);
        PeopleNearbyFilterActivity filter = app.until(PeopleNearbyFilterActivity.class, 2000);
        filter.findViewById(R.id.nearbyFilterApply).performClick();
        AppDriver.returnResult(filter, main);
        app.run(500);
        // The tab host is read from the activity directly, because openPeople would tap People
        // again.
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(PeopleFragment.TAG_NEARBY_DISABLED, tabs.getCurrentTabTag());
        assertTrue(PeopleSetup.text(pager(main)).contains(main.getString(R.string.nearby_disabled_message)));
    }

    @Test
    public void aGuestSeesPeopleNearbyAndIsAskedToLogInOrSignUpElsewhere() throws Exception {
        // No account logs in here: Skip and then Peek Inside on the introduction lead to
        // MainActivity as a guest, which opens on Nearby.
        double[] here = PeopleSetup.somewhere();
        PeopleSetup.person("Gale", 1, 40, here);
        PeopleSetup.person("Gwen", 2, 41, here);
        PeopleSetup.deviceAt(here);
        AppDriver app = AppDriver.launch();
        IntroductionActivity intro = app.until(IntroductionActivity.class, 5000);
        intro.findViewById(R.id.introSkip).performClick();
        app.run(300);
        intro.findViewById(R.id.introPeekInside).performClick();
        MainActivity main = app.until(MainActivity.class, 5000);
        app.run(500);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(PeopleFragment.TAG_NEARBY, tabs.getCurrentTabTag());
        // The grid fills asynchronously after the location and backend calls, so the test polls
        // for up to 10000 until both people are listed.
        app.runUntil(() -> ((GridView) main.findViewById(R.id.nearbyUsersGrid)).getAdapter().getCount() == 2, 10000);
        GridView grid = (GridView) main.findViewById(R.id.nearbyUsersGrid);
        assertEquals("Gale", ((UserData) grid.getAdapter().getItem(0)).getProfileName());

        // Tab 0 is Connected. For a guest it shows the sign-up dialog instead, and its positive
        // button must lead to LoginActivity.
        tabs.setCurrentTab(0);
        app.run(300);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.signup_dialog_message), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.until(LoginActivity.class, 2000);
    }

    /** Taps People in the bottom menu and returns its tabs. */
    static TabHost openPeople(AppDriver app, MainActivity main) throws Exception {
        // app.run(500) gives the People screen time to set up its tabs before the tab host is
        // looked up and returned.
        main.findViewById(R.id.buttonPeople).performClick();
        app.run(500);
        return (TabHost) main.findViewById(android.R.id.tabhost);
    }

    static ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.pager);
    }
}
