/*
 * Checks, under Robolectric against a running XMPP server, that a user blocked through a
 * server-side privacy list appears on the blocked-list screen and that unblocking lets later
 * messages arrive. The privacy list is written from a separate connection before the app logs in,
 * so the screen can only learn of the block from what the server holds. A second connection for
 * the blocked account sends one message before and one after the unblock tap. The test then checks
 * the app's stored messages for each.
 */
package com.norlavio.android.home.blockedlist;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.home.HomeSetup;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlockedListActivityTest {

    @Test
    public void unblockingAUserLetsTheirMessagesArriveAgain() throws Exception {
        Accounts me = Accounts.register("blk").completeProfile("Bea");
        Accounts blocked = Accounts.register("pest").completeProfile("Pesky");
        // The user blocked the other account earlier (on this or another device): the XMPP
        // server keeps the privacy list.
        XMPPTCPConnection earlier = Accounts.xmpp(me, "test");
        // With allow set to false this item is a deny rule for the blocked account's JID, and it
        // is the list's only item.
        PrivacyItem deny = new PrivacyItem(PrivacyItem.Type.jid, Accounts.jid(blocked), false, 1);
        PrivacyListManager.getInstanceFor(earlier).createPrivacyList("blocked_list", Collections.singletonList(deny));
        // The setup connection is closed before the app logs in, so the app's own session is the
        // only one for this account.
        earlier.disconnect();

        AppDriver app = HomeSetup.loggedIn(me);
        XMPPTCPConnection other = Accounts.xmpp(blocked, "test");
        // Gives the logged-in app time to come up before the blocked account sends anything.
        app.run(3000);
        HomeSetup.send(other, me, "while blocked");
        BlockedListActivity screen = HomeSetup.open(app, R.id.homeBlockedList, BlockedListActivity.class);
        app.run(2000);
        ListView list = (ListView) screen.findViewById(R.id.blockedListView);
        View row = list.getChildAt(0);
        assertEquals("Pesky", ((TextView) row.findViewById(R.id.profileName)).getText().toString());
        // The message sent while the block was in force must not have been stored.
        assertFalse(HomeSetup.storedMessages(screen).contains("while blocked"));

        row.findViewById(R.id.unblock).performClick();
        // The blocked account was the list's only row, so after unblocking the empty-list holder
        // is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyMessageHolder).getVisibility());
        HomeSetup.send(other, me, "after unblocking");
        // Polls at most 30 times, 200 ms of app time each, so up to 6 seconds, and stops as soon
        // as the new message is stored.
        for (int i = 0; i < 30 && !HomeSetup.storedMessages(screen).contains("after unblocking"); i++) {
            app.run(200);
        }
        assertTrue(HomeSetup.storedMessages(screen).contains("after unblocking"));
        // Unblocking must not bring back the message that was refused earlier.
        assertFalse(HomeSetup.storedMessages(screen).contains("while blocked"));
        other.disconnect();
    }
}
