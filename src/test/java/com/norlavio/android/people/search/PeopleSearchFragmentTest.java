/*
 * Runs Robolectric tests of People's Search page, covering search by name and search by gender,
 * last seen, maximum age and a picked city. Each test logs in on tab 2 through
 * PeopleSetup.peopleTab, fills the form through its views, taps search and polls the result grid
 * through names. names returns nothing while the grid is hidden. dragMaximumAgeTo moves the age
 * bar with touch events one pixel at a time, and the criteria test ends by checking the
 * preferences the search stores.
 */
package com.norlavio.android.people.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.location.search.LocationSearchActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.UserData;
import com.norlavio.android.people.PeopleSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleSearchFragmentTest {

    @Before
    @After
    public void freshDevice() throws Exception {
        PeopleSetup.freshDevice();
    }

    @Test
    public void searchingByNameListsPeopleWithAKnownDistanceFirst() throws Exception {
        double[] here = PeopleSetup.somewhere();
        // The nanosecond clock modulo 10^9, written in base 36 (at most six characters), makes a
        // tag that keeps other tests' people out of the name search.
        String tag = "Kw" + Long.toString(System.nanoTime() % 1000000000L, 36);
        Accounts me = PeopleSetup.person("Seeker", 1, 30, here);
        // The backend answers in name order; Echo alone has a known distance.
        for (String name : new String[]{"Alpha", "Bravo", "Charlie", "Delta"}) {
            // These four accounts have no location, so only Echo, placed at the spot, has a known
            // distance.
            PeopleSetup.person(name + " " + tag, 2, 30, null);
        }
        PeopleSetup.person("Echo " + tag, 1, 30, here);
        PeopleSetup.deviceAt(here);
        AppDriver app = AppDriver.launch();
        MainActivity main = PeopleSetup.peopleTab(app, me, 2);

        ((EditText) main.findViewById(R.id.searchField)).setText(tag);
        main.findViewById(R.id.searchButton).performClick();
        app.runUntil(() -> names(main).size() == 5, 10000);
        // Echo leads even though name order would put it last.
        assertEquals(List.of("Echo " + tag, "Alpha " + tag, "Bravo " + tag, "Charlie " + tag, "Delta " + tag), names(main));
    }

    @Test
    public void searchingByCriteriaFindsThoseInTheCityAndKeepsTheCriteria() throws Exception {
        double[] city = PeopleSetup.somewhere();
        // The seeker has no location, so the search relies on the city picked below.
        Accounts me = PeopleSetup.person("Seeker", 1, 30, null);
        PeopleSetup.person("Cora", 2, 30, city);
        // Bea is 0.1° (about 11 km) from the city and Dina is 2° (about 222 km). Cleo at 40 is
        // over the maximum age of 35, and Carl is male. Only Bea and Cora are expected to match.
        PeopleSetup.person("Bea", 2, 27, new double[]{city[0] + 0.1, city[1]});
        PeopleSetup.person("Cleo", 2, 40, city);
        PeopleSetup.person("Carl", 1, 30, city);
        PeopleSetup.person("Dina", 2, 30, new double[]{city[0] + 2, city[1]});
        AppDriver app = AppDriver.launch();
        MainActivity main = PeopleSetup.peopleTab(app, me, 2);

        // A new search shows men only; this one is for women.
        main.findViewById(R.id.checkFemale).performClick();
        main.findViewById(R.id.checkMale).performClick();
        main.findViewById(R.id.checkLastWeek).performClick();
        dragMaximumAgeTo(app, main, "35");

        // The city screen answers with the place the user picked.
        main.findViewById(R.id.searchCity).performClick();
        app.until(LocationSearchActivity.class, 2000);
        // The activity started for result is answered directly through receiveResult, with a
        // CompleteLocation extra keyed by the class's simple name.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CompleteLocation place = new CompleteLocation();
        place.setDescription("Testville");
        place.setLatitude(city[0]);
        place.setLongitude(city[1]);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(CompleteLocation.class.getSimpleName(), place));
        assertEquals("Testville", ((TextView) main.findViewById(R.id.searchCity)).getText().toString());

        main.findViewById(R.id.searchButton).performClick();
        app.runUntil(() -> !names(main).isEmpty(), 10000);
        assertEquals(List.of("Bea", "Cora"), names(main));

        SharedPreferences prefs = main.getSharedPreferences("cheers_data", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("search_male", true));
        assertTrue(prefs.getBoolean("search_female", false));
        assertFalse(prefs.getBoolean("search_trans", true));
        // The start age is never dragged, so it is expected to be stored as 18.
        assertEquals(18, prefs.getInt("search_start_age", 0));
        assertEquals(35, prefs.getInt("search_end_age", 0));
        assertEquals(7, prefs.getInt("search_last_seen", 0));
    }

    /** Drags the age bar's upper thumb left from the bar's end until the upper age field reads the value. */
    static void dragMaximumAgeTo(AppDriver app, MainActivity main, String age) throws Exception {
        ViewGroup container = (ViewGroup) main.findViewById(R.id.searchAgeFromContainer);
        // The age bar is taken as the last child of its container.
        View bar = container.getChildAt(container.getChildCount() - 1);
        EditText to = (EditText) main.findViewById(R.id.searchAgeTo);
        long down = SystemClock.uptimeMillis();
        // The drag starts at the bar's rightmost pixel at half height, where the upper thumb sits
        // at the maximum. The width check makes sure the bar has been laid out.
        float x = bar.getWidth() - 1, y = bar.getHeight() / 2f;
        assertTrue(bar.getWidth() > 0);
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move goes one pixel left until the upper field reads the age or x reaches 0. If the
        // age never appears, the final assert fails.
        while (!to.getText().toString().equals(age) && x > 0) {
            x -= 1;
            bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        app.run(100);
        assertEquals(age, to.getText().toString());
    }

    /** Profile names in the result grid, in its order. */
    public static List<String> names(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.searchResultGrid);
        List<String> names = new ArrayList<>();
        // Because visibility is checked in the loop condition, a hidden grid yields an empty list
        // without its adapter being read.
        for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getAdapter().getCount(); i++) {
            names.add(((UserData) grid.getAdapter().getItem(i)).getProfileName());
        }
        return names;
    }
}
