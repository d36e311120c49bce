/*
 * Tests of the long-press actions on a Messages tab conversation: delete clears the conversation
 * and its unread count, and block also ends the contact and denies further messages. Both tests
 * log in, have a peer send one message, wait for the badge to show 1, then call choose, which
 * long-presses the only row, finds the action in the dialog by its label and clicks it. Results
 * are checked in the list, the badge, the local database and, for blocking, in the account state
 * the chat server reports to a second session.
 */
package com.norlavio.android.messaging.conversations.list.actions;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.utils.DatabaseHelper;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeleteDialogFragmentTest {

    @Test
    public void deletingAConversationRemovesItAndItsUnreadCount() throws Exception {
        Accounts me = Accounts.register("delc").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        AppDriver app = Peers.login(me);
        MainActivity main = (MainActivity) app.current();
        TextView badge = (TextView) main.findViewById(R.id.bottomMenuBar).findViewById(R.id.newMessageCount);
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        pablo.sendStanza(Peers.text(me, "Hi Mia"));
        // The badge showing 1 means the conversation exists before the action is chosen.
        app.runUntil(Peers.shows(badge, "1"), 20000);

        ListView list = choose(app, main, R.string.dialog_label_delete);
        // The badge text becomes empty, not "0", once no unread messages remain.
        app.runUntil(Peers.shows(badge, ""), 20000);
        assertEquals(0, list.getAdapter().getCount());
        // The stored rows for this peer and user are gone too, not just hidden from the list.
        assertTrue(new DatabaseHelper(main).getConversationsByTag(Accounts.jid(peer), me.userName).isEmpty());
        pablo.disconnect();
    }

    @Test
    public void blockingAContactEndsTheContactAndStopsTheirMessages() throws Exception {
        Accounts me = Accounts.register("blck").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        // The two are made contacts first, so blocking has a roster entry to remove.
        Accounts.befriend(me, peer);
        AppDriver app = Peers.login(me);
        MainActivity main = (MainActivity) app.current();
        TextView badge = (TextView) main.findViewById(R.id.bottomMenuBar).findViewById(R.id.newMessageCount);
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        // Created before blocking so the unsubscribed presence is captured.
        PacketCollector unsubscribed = pablo.createPacketCollector(PresenceTypeFilter.UNSUBSCRIBED);
        pablo.sendStanza(Peers.text(me, "Hi Mia"));
        app.runUntil(Peers.shows(badge, "1"), 20000);

        choose(app, main, R.string.dialog_label_block);
        Presence ended = Peers.next(app, unsubscribed);
        // The sender is a full JID with a resource; the part before "/" is compared with the bare
        // JID.
        assertEquals(Accounts.jid(me), ended.getFrom().split("/")[0]);

        // Pablo's next message does not reach Mia.
        pablo.sendStanza(Peers.text(me, "Hello?"));
        // Allows 3000 ms for any delivery; the badge must stay empty and nothing be stored.
        app.run(3000);
        assertEquals("", badge.getText().toString());
        assertTrue(new DatabaseHelper(main).getConversationsByTag(Accounts.jid(peer), me.userName).isEmpty());

        // Mia's account no longer holds Pablo, and her privacy list denies him.
        XMPPTCPConnection mia = Accounts.xmpp(me, "check");
        assertNull(Roster.getInstanceFor(mia).getEntry(Accounts.jid(peer)));
        // The list named blocked_list must hold exactly one item, a deny for the peer's JID.
        List<PrivacyItem> items = PrivacyListManager.getInstanceFor(mia).getPrivacyList("blocked_list").getItems();
        assertEquals(1, items.size());
        assertEquals(Accounts.jid(peer), items.get(0).getValue());
        assertFalse(items.get(0).isAllow());
        mia.disconnect();
        pablo.disconnect();
    }

    /** Long-presses the conversation on the Messages tab and picks the action; returns the list. */
    private static ListView choose(AppDriver app, MainActivity main, int action) throws Exception {
        final ListView list = Peers.messagesTab(app, main);
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }, 20000);
        // Calls the listener directly with a freshly built view for position 0 instead of
        // simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        app.run(200);
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.actionsList);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            // Actions are matched by their label text; every item whose label equals it is
            // clicked, and none is if no label matches.
            if (main.getString(action).equals(actions.getAdapter().getItem(i))) {
                View item = actions.getAdapter().getView(i, null, actions);
                actions.performItemClick(item, i, i);
            }
        }
        // Gives the chosen action time to finish before the caller checks its results.
        app.run(500);
        return list;
    }
}
