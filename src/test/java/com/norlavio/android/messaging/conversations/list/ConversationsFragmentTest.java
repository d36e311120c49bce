/*
 * Tests of the Messages tab's conversation list, both while messages arrive live and after a
 * restart when the list is rebuilt from stored data. Each test logs the app in, has a peer send
 * text over its own XMPP connection, waits on the unread badge or the stored count, then opens the
 * tab and reads the first row. The row helper builds a fresh view for position 0 from the adapter
 * and Row reads a TextView's text by id.
 */
package com.norlavio.android.messaging.conversations.list;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.AppProcess;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.Peers;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversationsFragmentTest {

    @Test
    public void theMessagesTabListsAConversationWithItsLastMessageDateAndUnreadCount() throws Exception {
        Accounts me = Accounts.register("list").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        AppDriver app = Peers.login(me);
        MainActivity main = (MainActivity) app.current();

        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        TextView badge = (TextView) main.findViewById(R.id.bottomMenuBar).findViewById(R.id.newMessageCount);
        String[] texts = {"Hi Mia", "See you at six"};
        // Waiting for the badge to reach 1 and then 2 makes sure each message is delivered in turn
        // before the list is checked.
        for (int i = 0; i < texts.length; i++) {
            pablo.sendStanza(Peers.text(me, texts[i]));
            app.runUntil(Peers.shows(badge, String.valueOf(i + 1)), 20000);
        }

        final ListView list = Peers.messagesTab(app, main);
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is null until the tab loads; both messages must fold into one row
                // whose unread count is 2.
                return list.getAdapter() != null && list.getAdapter().getCount() == 1
                        && "2".equals(row(list).getText(R.id.newMessageCount));
            }
        }, 20000);
        Row row = row(list);
        assertEquals("Pablo", row.getText(R.id.profileName));
        assertEquals("See you at six", row.getText(R.id.lastMessageSnippet));
        // Today's messages show the time of day.
        assertTrue(row.getText(R.id.lastMessageDate), row.getText(R.id.lastMessageDate).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(View.VISIBLE, row.view.findViewById(R.id.newMessageContainer).getVisibility());
        pablo.disconnect();
    }

    @Test
    public void afterARestartAConversationShowsItsNewestMessage() throws Exception {
        Accounts me = Accounts.register("newest").completeProfile("Nora");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        AppDriver app = Peers.login(me);
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        pablo.sendStanza(Peers.text(me, "Good morning"));
        // Waits until one message is stored for this pair, so the first date is saved before the
        // pause.
        Peers.awaitStored(app, me, peer, 1);
        // The stored dates count whole seconds.
        app.run(1100);
        pablo.sendStanza(Peers.text(me, "Lunch at one?"));
        Peers.awaitStored(app, me, peer, 2);
        pablo.disconnect();

        // The next start reads the list from the database.
        AppProcess.renew();
        // A new driver in the renewed process, so nothing cached from the first run is reused.
        app = AppDriver.launch();
        final ListView list = Peers.messagesTab(app, app.until(MainActivity.class, 10000));
        app.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);
        assertEquals("Lunch at one?", row(list).getText(R.id.lastMessageSnippet));
        // Renewed again so the next test does not inherit this process's state.
        AppProcess.renew();
    }

    private static Row row(ListView list) {
        // Building the row without a recycled view reflects the adapter's current data, not
        // whatever child is on screen.
        return new Row(list.getAdapter().getView(0, null, list));
    }

    /**
     * Wraps one row view; getText fails if the id is missing or is not a TextView.
     */
    private static class Row {
        final View view;

        Row(View view) {
            this.view = view;
        }

        String getText(int id) {
            return ((TextView) view.findViewById(id)).getText().toString();
        }
    }
}
