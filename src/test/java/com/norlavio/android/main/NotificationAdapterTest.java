/*
 * Tests the notifications drawer against real XMPP traffic. Accepting a connection request must
 * make the two contacts; declining one must send "unsubscribed"; deleting one must add its sender
 * to the user's blocked list. A birthday notice must open a chat, and an admin notice must stay
 * deleted after a restart. Other accounts act through their own Smack clients. The request helper
 * sends subscribe presences, the headline helper builds headline messages, openDrawer opens the
 * drawer and waits for a given row count, and row finds a row by profile name. AppProcess.renew
 * runs around every test.
 */
package com.norlavio.android.main;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.norlavio.android.Accounts.jid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdapterTest {

    @Before
    @After
    public void newProcess() throws Exception {
        AppProcess.renew();
    }

    @Test
    public void anAcceptedConnectionRequestMakesTheTwoContacts() throws Exception {
        Accounts user = Accounts.register("acc").completeProfile("Ada");
        AppDriver app = HomeSetup.loggedIn(user);
        // Request sends Rob's subscribe only after the app is online.
        XMPPTCPConnection friend = request(app, user, Accounts.register("req").completeProfile("Rob"));
        // The drawer is expected to hold exactly Rob's request.
        ListView drawer = openDrawer(app, 1);

        row(drawer, "Rob").findViewById(R.id.acceptConnectionButton).performClick();
        app.run(300);
        // Accepting a request removes its row.
        assertEquals(0, drawer.getAdapter().getCount());
        Roster roster = Roster.getInstanceFor(friend);
        // The friend's roster must come to list the user with a subscription in both directions.
        app.runUntil(() -> roster.getEntry(jid(user)) != null
                && roster.getEntry(jid(user)).getType() == RosterPacket.ItemType.both, 10000);
        friend.disconnect();
    }

    @Test
    public void aDeclinedRequestIsRefusedAndABlockedOneBlocksItsSender() throws Exception {
        Accounts user = Accounts.register("dec").completeProfile("Dora");
        AppDriver app = HomeSetup.loggedIn(user);
        XMPPTCPConnection declined = request(app, user, Accounts.register("nope").completeProfile("Ned"));
        XMPPTCPConnection blocked = request(app, user, Accounts.register("spam").completeProfile("Sam"));
        List<Presence.Type> answers = new ArrayList<>();
        // Collects the type of each presence the declined sender receives.
        declined.addAsyncStanzaListener(p -> answers.add(((Presence) p).getType()), new StanzaTypeFilter(Presence.class));
        ListView drawer = openDrawer(app, 2);

        // Declining Ned's request is expected to send him an "unsubscribed" presence.
        row(drawer, "Ned").findViewById(R.id.declineConnectionButton).performClick();
        app.run(300);
        // Deleting Sam's request is expected to block Sam.
        row(drawer, "Sam").findViewById(R.id.deleteConnectionRequest).performClick();
        app.run(300);
        assertEquals(0, drawer.getAdapter().getCount());
        app.runUntil(() -> answers.contains(Presence.Type.unsubscribed), 10000);

        // The user's privacy list is read from the server through a second session of the same
        // account.
        XMPPTCPConnection userElsewhere = Accounts.xmpp(user, "test");
        List<PrivacyItem> items = PrivacyListManager.getInstanceFor(userElsewhere).getPrivacyList("blocked_list").getItems();
        assertEquals(1, items.size());
        // The blocked entry is expected to start with Sam's bare JID, which is his full JID cut
        // before the "/" of the resource.
        assertTrue(items.get(0).getValue().startsWith(blocked.getUser().split("/")[0]));
        // The entry denies rather than allows.
        assertFalse(items.get(0).isAllow());
        userElsewhere.disconnect();
        declined.disconnect();
        blocked.disconnect();
    }

    @Test
    public void aBirthdayOffersAMessageAndAnAdminNoticeShowsItsTextUntilDeleted() throws Exception {
        Accounts user = Accounts.register("bday").completeProfile("Bo");
        Accounts friend = Accounts.register("cake").completeProfile("Cat");
        AppDriver app = HomeSetup.loggedIn(user);
        app.runUntil(Session::xmppLoggedIn, 10000);
        XMPPTCPConnection service = Accounts.xmpp(friend, "test");
        // A birthday headline's body is JSON that names the friend and carries the text shown in
        // the row.
        service.sendStanza(headline(user, "Birthday Notification",
                "{\"user\":\"" + friend.userName + "\",\"profileName\":\"Cat\",\"message\":\"has a birthday today\"}"));
        // An admin notice carries plain text in its body.
        service.sendStanza(headline(user, "Maintenance", "The service pauses tonight at 2:00."));
        ListView drawer = openDrawer(app, 2);

        View notice = row(drawer, "Maintenance");
        assertEquals("The service pauses tonight at 2:00.", ((TextView) notice.findViewById(R.id.messageText)).getText().toString());
        notice.findViewById(R.id.removeEntry).performClick();
        app.run(300);
        // Deleting the notice leaves only the birthday row.
        assertEquals(1, drawer.getAdapter().getCount());
        assertNull(row(drawer, "Maintenance"));

        View birthday = row(drawer, "Cat");
        assertEquals("has a birthday today", ((TextView) birthday.findViewById(R.id.messageText)).getText().toString());
        birthday.findViewById(R.id.sendMessageButton).performClick();
        MessagingConversationActivity chat = app.until(MessagingConversationActivity.class, 5000);
        // The conversation opens with the friend's JID as its "jid" extra.
        assertEquals(jid(friend), chat.getIntent().getStringExtra("jid"));
        service.disconnect();

        // The deleted notice stays deleted on the next start.
        AppProcess.renew();
        app = AppDriver.launch();
        app.until(MainActivity.class, 10000);
        drawer = openDrawer(app, 1);
        // After the restart the drawer holds one row, which is Cat's birthday.
        assertEquals("Cat", ((TextView) drawer.getChildAt(0).findViewById(R.id.profileName)).getText().toString());
    }

    /** The second account's client asks to connect with the user, once the app is online. */
    private static XMPPTCPConnection request(AppDriver app, Accounts user, Accounts from) throws Exception {
        // Waiting for the app's XMPP login first means the subscribe reaches it live.
        app.runUntil(Session::xmppLoggedIn, 10000);
        XMPPTCPConnection client = Accounts.xmpp(from, "test");
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo(jid(user));
        client.sendStanza(subscribe);
        return client;
    }

    private static Message headline(Accounts to, String subject, String body) {
        // Headline messages are addressed to the user's JID, and their subject names the kind of
        // notice.
        Message message = new Message(jid(to), Message.Type.headline);
        message.setSubject(subject);
        message.setBody(body);
        return message;
    }

    /** Opens the drawer from the action bar and waits for its rows. */
    private static ListView openDrawer(AppDriver app, int rows) throws Exception {
        shadowOf(app.current()).clickMenuItem(R.id.action_notifications);
        ListView drawer = (ListView) app.current().findViewById(R.id.notificationList);
        // Waits for up to 10 s until the ListView has laid out exactly the number of rows given.
        app.runUntil(() -> drawer.getChildCount() == rows, 10000);
        return drawer;
    }

    /**
     * Matches rows on their profileName text and returns null when none matches, which the
     * deletion check relies on.
     */
    private static View row(ListView drawer, String name) {
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (name.equals(((TextView) drawer.getChildAt(i).findViewById(R.id.profileName)).getText().toString())) {
                return drawer.getChildAt(i);
            }
        }
        return null;
    }
}
