/*
 * Runs Robolectric tests of the profile screen opened from People's Nearby grid, covering its
 * details, its photo pager and a connection button driven by the XMPP roster. Accounts are placed
 * at small offsets from one random spot. openNearby logs in and waits for the grid to hold the
 * expected count and for the app's XMPP login. open then taps a grid position and returns the new
 * DisplayProfileActivity. The photos helper uploads pictures to S3 beforehand, and a second
 * account's own XMPP client watches or answers what the app sends.
 */
package com.norlavio.android.people.details;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.people.PeopleSetup;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ContactProvider;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.jivesoftware.smack.roster.Roster.SubscriptionMode.accept_all;

@RunWith(RobolectricTestRunner.class)
public class DisplayProfileActivityTest {

    @Before
    @After
    public void freshDevice() throws Exception {
        PeopleSetup.freshDevice();
    }

    @Test
    public void aProfileShowsTheDetailsAndAsManyPhotosAsItsOwnerLetsOthersSee() throws Exception {
        double[] here = PeopleSetup.somewhere();
        Accounts me = PeopleSetup.person("Vera", 2, 30, here);
        // One degree of latitude is about 111 km, so Pia's 0.0001° offset is about 11 m and is
        // expected to read "< 50m away". Gail's 0.0027° offset is about 300 m, which reads "300 m
        // away".
        Accounts pia = PeopleSetup.person("Pia", 2, 33, new double[]{here[0] + 0.0001, here[1]});
        Accounts gail = PeopleSetup.person("Gail", 2, 28, new double[]{here[0] + 0.0027, here[1]});
        photos(pia);
        photos(gail);
        // Setting showPhotoIdPermission to 3 (Nobody) means Pia's pager should hold only her
        // current picture.
        PeopleSetup.allow(pia, "showPhotoIdPermission", 3);
        PeopleSetup.deviceAt(here);
        AppDriver app = AppDriver.launch();
        // Two people are expected in the grid. The test opens position 1 for Gail and position 0
        // for Pia, so it expects the nearer person first.
        MainActivity main = openNearby(app, me, 2);

        DisplayProfileActivity profile = open(app, main, 1);
        assertEquals("Gail", profile.getTitle().toString());
        assertEquals("Female, 28", text(profile, R.id.textViewGenderAge));
        assertEquals("From Somewhere", text(profile, R.id.textViewLocation));
        assertEquals("300 m away", text(profile, R.id.textViewDistance));
        assertEquals("I am Gail", text(profile, R.id.textViewDescription));
        ViewPager pager = (ViewPager) profile.findViewById(R.id.profilePicPager);
        // Once Gail's extra photos load, the pager has at least two pages, and the page indicator
        // must then be visible.
        app.runUntil(() -> pager.getAdapter().getCount() >= 2, 10000);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.indicator).getVisibility());

        // Pia shows her photos to nobody: only her current picture is shown.
        profile.finish();
        profile = open(app, main, 0);
        assertEquals("< 50m away", text(profile, R.id.textViewDistance));
        ViewPager piaPager = (ViewPager) profile.findViewById(R.id.profilePicPager);
        // After the count reaches 1, the app runs 1000 more so that any late extra page would
        // appear before the count is asserted again.
        app.runUntil(() -> piaPager.getAdapter().getCount() == 1, 10000);
        app.run(1000);
        assertEquals(1, piaPager.getAdapter().getCount());
        assertEquals(View.GONE, profile.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void connectingSendsARequestAndTheButtonFollowsTheRoster() throws Exception {
        double[] here = PeopleSetup.somewhere();
        Accounts me = PeopleSetup.person("Mona", 2, 30, here);
        Accounts olga = PeopleSetup.person("Olga", 2, 29, here);
        // Olga's client is switched to manual subscription mode, so Mona's subscribe request stays
        // pending instead of being answered. The listener records every presence stanza Olga
        // receives.
        XMPPTCPConnection olgas = Accounts.xmpp(olga, "other", accept_all);
        Roster.getInstanceFor(olgas).setSubscriptionMode(Roster.SubscriptionMode.manual);
        List<Presence> received = new CopyOnWriteArrayList<>();
        olgas.addAsyncStanzaListener(stanza -> received.add((Presence) stanza), StanzaTypeFilter.PRESENCE);
        PeopleSetup.deviceAt(here);
        AppDriver app = AppDriver.launch();
        MainActivity main = openNearby(app, me, 1);

        DisplayProfileActivity profile = open(app, main, 0);
        Button connect = (Button) profile.findViewById(R.id.buttonConnReq);
        app.runUntil(() -> connect.getText().toString().equals(profile.getString(R.string.label_send_connection_request)), 10000);
        connect.performClick();
        // The request is recognised as a subscribe presence whose sender starts with Mona's JID;
        // startsWith still matches when a resource follows the bare JID.
        app.runUntil(() -> received.stream().anyMatch(p -> p.getType() == Presence.Type.subscribe
                && p.getFrom().startsWith(Accounts.jid(me))), 10000);
        assertEquals(profile.getString(R.string.label_connection_request_sent), connect.getText().toString());
        assertFalse(connect.isEnabled());

        // Opened again, the profile reads the pending request from the roster.
        profile.finish();
        // This is a new profile activity, so it has to learn about the pending request from the
        // roster: the button must again read label_connection_request_sent and stay disabled.
        DisplayProfileActivity again = open(app, main, 0);
        Button button = (Button) again.findViewById(R.id.buttonConnReq);
        app.runUntil(() -> button.getText().toString().equals(again.getString(R.string.label_connection_request_sent)), 10000);
        assertFalse(button.isEnabled());
        olgas.disconnect();
    }

    @Test
    public void aConnectionCanBeRemovedAndMessagedFromTheProfile() throws Exception {
        double[] here = PeopleSetup.somewhere();
        Accounts me = PeopleSetup.person("Nora", 2, 30, here);
        Accounts pete = PeopleSetup.person("Pete", 1, 35, here);
        // Pete's client stays connected so that his roster can be checked after the removal.
        XMPPTCPConnection petes = PeopleSetup.befriended(me, pete);
        PeopleSetup.deviceAt(here);
        AppDriver app = AppDriver.launch();
        MainActivity main = openNearby(app, me, 1);
        // The app has taken Pete from its roster into its contacts.
        app.runUntil(() -> ContactProvider.getInstance().getContactSet().contains(pete.userName), 10000);

        DisplayProfileActivity profile = open(app, main, 0);
        Button connection = (Button) profile.findViewById(R.id.buttonConnReq);
        app.runUntil(() -> connection.getText().toString().equals(profile.getString(R.string.label_disconnect)), 10000);
        connection.performClick();
        // The removal counts once Pete's roster has no entry for Mona, or keeps her with
        // subscription type none.
        app.runUntil(() -> {
            RosterEntry entry = Roster.getInstanceFor(petes).getEntry(Accounts.jid(me));
            return entry == null || entry.getType() == RosterPacket.ItemType.none;
        }, 10000);
        assertEquals(profile.getString(R.string.label_send_connection_request), connection.getText().toString());

        // Messaging still works after disconnecting: the conversation must open with Pete's JID
        // and profile name in its intent extras.
        profile.findViewById(R.id.buttonSendMsg).performClick();
        MessagingConversationActivity chat = app.until(MessagingConversationActivity.class, 5000);
        assertEquals(Accounts.jid(pete), chat.getIntent().getStringExtra("jid"));
        assertEquals("Pete", chat.getIntent().getStringExtra("profileName"));
        petes.disconnect();
    }

    /** Logs in and opens People's Nearby page once it shows the given number of people. */
    static MainActivity openNearby(AppDriver app, Accounts me, int people) throws Exception {
        MainActivity main = Session.logIn(app, me);
        main.findViewById(R.id.buttonPeople).performClick();
        // The grid count is polled first because nearby results load asynchronously after People
        // is tapped.
        app.runUntil(() -> grid(main).getAdapter().getCount() == people, 10000);
        // The app's XMPP login has finished (the profile buttons work on its roster).
        app.runUntil(Session::xmppLoggedIn, 10000);
        return main;
    }

    static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.nearbyUsersGrid);
    }

    /** Taps the person at the position in the Nearby grid. */
    static DisplayProfileActivity open(AppDriver app, MainActivity main, int position) throws Exception {
        // The current activity is remembered so the wait only ends on a newly started profile.
        // After finish(), the earlier profile could still be the current activity.
        Activity before = app.current();
        shadowOf(grid(main)).performItemClick(position);
        app.runUntil(() -> app.current() != before && app.current() instanceof DisplayProfileActivity, 5000);
        return (DisplayProfileActivity) app.current();
    }

    static String text(DisplayProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** The account's current picture, its thumbnail and two more photos, as the app uploads them. */
    static void photos(Accounts account) throws Exception {
        // The app's own S3 client uploads one 64×64 PNG under the four names below the account's
        // upload prefix in the app's bucket.
        AmazonS3Client s3 = AuthenticationUtils.getS3Client(RuntimeEnvironment.getApplication());
        File png = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        for (String name : new String[]{"currentProfile", "thumbnail", "photo1", "photo2"}) {
            s3.putObject(StringHelper.getBucketName(), StringHelper.getUploadedPrefix(account.userName) + "/" + name, png);
        }
    }
}
