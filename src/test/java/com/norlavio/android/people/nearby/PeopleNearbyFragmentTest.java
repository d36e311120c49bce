/*
 * Runs Robolectric tests of People's Nearby grid, covering paging, pull-to-refresh and the gender
 * filter. Accounts are placed at set distances north of a random spot, the app logs in and People
 * is tapped. The grid and names helpers then poll the grid's adapter. The fragment helper finds
 * the Nearby fragment whose view sits in the People pager, so onRefresh can be called on it
 * directly. The filter test finishes by reading the preferences the filter saves.
 */
package com.norlavio.android.people.nearby;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.AbsListView;
import android.widget.GridView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.UserData;
import com.norlavio.android.people.PeopleSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleNearbyFragmentTest {

    @Before
    @After
    public void freshDevice() throws Exception {
        PeopleSetup.freshDevice();
    }

    @Test
    public void nearbyPeopleLoadPageByPageAndPullingRefreshesTheFirstPage() throws Exception {
        double[] here = PeopleSetup.somewhere();
        Accounts me = PeopleSetup.person("Nia", 2, 30, here);
        // The 22 people sit 0.001° apart (about 111 m), from "Near 0" closest to "Near 21"
        // farthest, with genders alternating between 1 and 2.
        for (int i = 0; i < 22; i++) {
            PeopleSetup.person("Near " + i, 1 + i % 2, 20 + i, new double[]{here[0] + 0.001 * (i + 1), here[1]});
        }
        PeopleSetup.deviceAt(here);
        AppDriver app = AppDriver.launch();
        MainActivity main = Session.logIn(app, me);
        main.findViewById(R.id.buttonPeople).performClick();
        // A first page of 20 leaves two people for the next page.
        app.runUntil(() -> grid(main).getAdapter().getCount() == 20, 10000);
        GridView grid = grid(main);
        assertEquals("Near 0", names(grid).get(0));

        // The grid scrolled to its last row asks for the next page.
        shadowOf(grid).getOnScrollListener().onScroll(grid, 8, 12, 20);
        app.runUntil(() -> grid.getAdapter().getCount() == 22, 10000);
        assertEquals("Near 21", names(grid).get(21));

        // Someone new comes closer; pulling the grid down loads the first page again.
        PeopleSetup.person("Newcomer", 2, 25, new double[]{here[0] + 0.0001, here[1]});
        fragment(main).onRefresh();
        app.runUntil(() -> grid.getAdapter().getCount() == 20 && names(grid).get(0).equals("Newcomer"), 10000);
    }

    @Test
    public void filteringByGenderShowsOnlyThoseAndIsSaved() throws Exception {
        double[] here = PeopleSetup.somewhere();
        Accounts me = PeopleSetup.person("Fay", 2, 30, here);
        PeopleSetup.person("Mark", 1, 31, here);
        PeopleSetup.person("Fiona", 2, 32, here);
        PeopleSetup.person("Tess", 3, 33, here);
        PeopleSetup.deviceAt(here);
        AppDriver app = AppDriver.launch();
        MainActivity main = Session.logIn(app, me);
        main.findViewById(R.id.buttonPeople).performClick();
        // The other three people are expected, one of each gender.
        app.runUntil(() -> names(grid(main)).size() == 3, 10000);

        shadowOf(main).clickMenuItem(R.id.action_nearby_filter);
        PeopleNearbyFilterActivity filter = app.until(PeopleNearbyFilterActivity.class, 2000);
        // Both clicks untick boxes that start ticked, which leaves only Female, so "Fiona" alone
        // must remain.
        filter.findViewById(R.id.nearbyMaleCheckBox).performClick();
        filter.findViewById(R.id.nearbyTransgenderCheckBox).performClick();
        filter.findViewById(R.id.nearbyFilterApply).performClick();
        assertTrue(filter.isFinishing());
        AppDriver.returnResult(filter, main);
        // The grid is re-fetched on each poll and null-checked, because the page may be rebuilt
        // when the result arrives.
        app.runUntil(() -> grid(main) != null && names(grid(main)).equals(List.of("Fiona")), 10000);

        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // the assert.
        SharedPreferences prefs = main.getSharedPreferences("cheers_data", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("has_nearby_filters", false));
        assertTrue(prefs.getBoolean("nearby_female", false));
        assertEquals(false, prefs.getBoolean("nearby_male", true));
        assertEquals(false, prefs.getBoolean("nearby_trans", true));
        assertTrue(prefs.getBoolean("nearby_show_all", false));
    }

    static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.nearbyUsersGrid);
    }

    /** The Nearby page the People screen shows. */
    static PeopleNearbyFragment fragment(MainActivity main) {
        // Matching on the view's parent picks the Nearby fragment attached to the People pager and
        // skips any instance without a view.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PeopleNearbyFragment && f.getView() != null && f.getView().getParent() == main.findViewById(R.id.pager)) {
                return (PeopleNearbyFragment) f;
            }
        }
        // If no shown Nearby page is found, the AssertionError fails the calling test.
        throw new AssertionError("no Nearby page shown");
    }

    /** Profile names in the grid, in its order. */
    static List<String> names(AbsListView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((UserData) grid.getAdapter().getItem(i)).getProfileName());
        }
        return names;
    }
}
