/*
 * A Robolectric test that a city picked from the place suggestions on the location search screen
 * comes back to People search. The chosen city's coordinates then limit who is found. Two people
 * share a fresh tag: one near Makati and one in Cebu, so only the first should match. searchView
 * finds the SearchView in the screen's view tree, depth first.
 */
package com.norlavio.android.location.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.people.PeopleSetup;
import com.norlavio.android.people.search.PeopleSearchFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationSearchActivityTest {

    @Before
    @After
    public void freshDevice() throws Exception {
        PeopleSetup.freshDevice();
    }

    @Test
    public void aCityPickedFromThePlacesSuggestionsComesBackToThePeopleSearch() throws Exception {
        // A fresh tag keeps people from earlier runs out of the results. nanoTime modulo
        // 1,000,000,000 in base 36 is at most six characters, since 36^6 is about 2.18 billion, so
        // the tag is at most eight characters.
        String tag = "Cy" + Long.toString(System.nanoTime() % 1000000000L, 36);
        Accounts me = PeopleSetup.person("Seeker", 1, 30, null);
        // One person is placed near Makati and one in Cebu, about 570 km apart, so only the first
        // is near the picked city.
        PeopleSetup.person("Mika " + tag, 1, 30, new double[]{14.5550, 121.0250});
        PeopleSetup.person("Cebu " + tag, 1, 30, new double[]{10.3157, 123.8854});
        AppDriver app = AppDriver.launch();
        MainActivity main = PeopleSetup.peopleTab(app, me, 2);

        main.findViewById(R.id.searchCity).performClick();
        LocationSearchActivity screen = app.until(LocationSearchActivity.class, 2000);
        // The test waits until the action bar's SearchView exists before typing into it.
        app.runUntil(() -> searchView(screen.getWindow().getDecorView()) != null, 2000);
        SearchView search = searchView(screen.getWindow().getDecorView());
        // Passing false fills in the query without submitting it, which is enough for the screen
        // to ask for suggestions.
        search.setQuery("Maka", false);
        ListView suggestions = (ListView) screen.findViewById(R.id.locationSearchList);
        // "Maka" must give exactly two suggestions, and the first is checked field by field.
        app.runUntil(() -> suggestions.getAdapter().getCount() == 2, 5000);
        CompleteLocation makati = (CompleteLocation) suggestions.getAdapter().getItem(0);
        assertEquals("Makati, Metro Manila, Philippines", makati.getDescription());
        assertEquals("Makati", makati.getCity());
        assertEquals("PH", makati.getCountryInitials());
        assertEquals("NCR", makati.getRegionKey());

        shadowOf(suggestions).performItemClick(0);
        // The picked city is handed back to Main, which shows its description in the city field.
        AppDriver.returnResult(screen, main);
        assertEquals("Makati, Metro Manila, Philippines", ((TextView) main.findViewById(R.id.searchCity)).getText().toString());

        // The search goes out with the city's coordinates: only the one near Makati is found.
        ((EditText) main.findViewById(R.id.searchField)).setText(tag);
        main.findViewById(R.id.searchButton).performClick();
        // Once any result appears, the list must be exactly the person near Makati.
        app.runUntil(() -> !PeopleSearchFragmentTest.names(main).isEmpty(), 10000);
        assertEquals(List.of("Mika " + tag), PeopleSearchFragmentTest.names(main));
    }

    /** The search field the screen shows in its action bar. */
    static SearchView searchView(View view) {
        // The view itself is returned when it is a SearchView.
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        // The loop checks instanceof before each cast, so a plain view ends it at once; children
        // are searched in order and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // null means no SearchView anywhere in this subtree, which keeps the wait above polling.
        return null;
    }
}
