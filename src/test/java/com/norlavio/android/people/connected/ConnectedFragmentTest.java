/*
 * Runs Robolectric tests of People's Connected page, using contacts made over XMPP with
 * PeopleSetup.befriended and shown after logging in on tab 0 through PeopleSetup.peopleTab. The
 * names helper reads the list adapter's profile names in order. The indicator helper reads the
 * drawable resource a row's status image was created from. One test covers presence, the name
 * filter and opening a profile. The other blocks a contact's account after the list has loaded and
 * expects a toast while the list stays enabled.
 */
package com.norlavio.android.people.connected;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.people.PeopleSetup;
import com.norlavio.android.people.details.DisplayProfileActivity;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectedFragmentTest {

    @Before
    @After
    public void freshDevice() throws Exception {
        PeopleSetup.freshDevice();
    }

    @Test
    public void myConnectionsShowTheirPresenceAndFilterByName() throws Exception {
        Accounts me = PeopleSetup.person("Connie", 2, 30, null);
        Accounts bobby = PeopleSetup.person("Bobby", 1, 31, null);
        Accounts carla = PeopleSetup.person("Carla", 2, 32, null);
        // Bobby's client stays connected so he shows as online. Carla's is closed at once, so her
        // row must not carry the online indicator.
        XMPPTCPConnection bobbys = PeopleSetup.befriended(me, bobby);
        PeopleSetup.befriended(me, carla).disconnect();

        AppDriver app = AppDriver.launch();
        MainActivity main = PeopleSetup.peopleTab(app, me, 0);
        ListView list = (ListView) main.findViewById(R.id.contactsListView);
        // Roster and presence arrive asynchronously, so the test waits until both rows exist and
        // the first one shows online.
        app.runUntil(() -> names(list).size() == 2 && indicator(list, 0) == R.drawable.online_indicator, 15000);
        assertEquals(List.of("Bobby", "Carla"), names(list));
        assertNotEquals(R.drawable.online_indicator, indicator(list, 1));

        ((TextView) main.findViewById(R.id.filterText)).setText("ca");
        // The lowercase "ca" is expected to leave only "Carla", so the filter must match
        // regardless of case.
        app.runUntil(() -> names(list).equals(List.of("Carla")), 2000);

        // A tap opens the connection's profile, already connected.
        shadowOf(list).performItemClick(0);
        DisplayProfileActivity profile = app.until(DisplayProfileActivity.class, 10000);
        assertEquals("Carla", profile.getTitle().toString());
        // Carla's birthday is today.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.birthdayFlag).getVisibility());
        // Once the profile has seen the existing connection, the connection button reads
        // label_disconnect.
        app.runUntil(() -> ((TextView) profile.findViewById(R.id.buttonConnReq)).getText()
                .toString().equals(profile.getString(R.string.label_disconnect)), 2000);
        // Bobby's own client was kept open for his presence and is closed here.
        bobbys.disconnect();
    }

    @Test
    public void aConnectionThatCannotBeLookedUpLeavesTheListUsable() throws Exception {
        Accounts me = PeopleSetup.person("Dora", 2, 30, null);
        Accounts gone = PeopleSetup.person("Gone", 1, 31, null);
        PeopleSetup.befriended(me, gone).disconnect();

        AppDriver app = AppDriver.launch();
        MainActivity main = PeopleSetup.peopleTab(app, me, 0);
        ListView list = (ListView) main.findViewById(R.id.contactsListView);
        // The test waits for the row first, so the list already holds the contact that the backend
        // will no longer find once the account is blocked.
        app.runUntil(() -> names(list).size() == 1, 15000);
        // The account is closed meanwhile, so the backend no longer finds it.
        Accounts.post("userStatus/block", Accounts.identity(gone));

        shadowOf(list).performItemClick(0);
        // The failed lookup shows up only as this toast, and the list must remain enabled
        // afterwards.
        app.runUntil(() -> "Failed to load user data".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(list.isEnabled());
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BaseUser) list.getAdapter().getItem(i)).getProfileName());
        }
        return names;
    }

    /** The presence indicator the row shows. */
    static int indicator(ListView list, int position) {
        // The helper asks the adapter for a new row view instead of reading a laid-out child, so
        // any position can be checked. getCreatedFromResId yields the resource id to compare with
        // R.drawable.online_indicator.
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.statusIndicator)).getDrawable()).getCreatedFromResId();
    }
}
