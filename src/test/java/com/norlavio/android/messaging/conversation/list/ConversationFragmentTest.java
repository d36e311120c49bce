/*
 * Covers actions on rows of the conversation list. The retry test kills the app's XMPP connection
 * so a text fails, then brings the network back and lets the app log in again. Carla writes
 * meanwhile, and tapping the failed row must resend the text to Pablo only. The long-press test
 * copies the first message to the clipboard and deletes the second, checking both the list and the
 * database. longPress calls the list's long-click listener on the row at a position, and
 * showsStatus builds a poll condition on a row's status icon.
 */
package com.norlavio.android.messaging.conversation.list;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @Test
    public void aTextThatFailedToGoOutIsSentToItsContactWhenTapped() throws Exception {
        Accounts me = Accounts.register("rtry").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        Accounts other = Accounts.register("othr").completeProfile("Carla");
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test"), carla = Accounts.xmpp(other, "test");
        PacketCollector toPablo = pablo.createPacketCollector(MessageWithBodiesFilter.INSTANCE);
        // Carla's collector proves the resend does not go to the most recent chat.
        PacketCollector toCarla = carla.createPacketCollector(MessageWithBodiesFilter.INSTANCE);
        final AppDriver app = Peers.login(me);
        carla.sendStanza(Peers.text(me, "Hi Mia", "c1"));
        pablo.sendStanza(Peers.text(me, "Are you coming?"));
        // Carla's first message must be stored before Pablo's conversation opens, so two chats
        // exist.
        Peers.awaitStored(app, me, other, 1);
        final MessagingConversationActivity screen = Peers.openConversation(app, (MainActivity) app.current(), "Pablo");
        final ListView history = (ListView) screen.findViewById(R.id.conversationList);

        // The connection drops unnoticed, as when the radio goes off; the text fails.
        ConnectionProvider.getInstance().getConnectionInstance().instantShutdown();
        ((EditText) screen.findViewById(R.id.messageText)).setText("On my way");
        screen.findViewById(R.id.sendButton).performClick();
        // Row 0 is Pablo's message and row 1 is Mia's text, which must show the failed icon.
        app.runUntil(showsStatus(history, 1, R.drawable.message_failed), 20000);

        // The network is back and the app logs in again; meanwhile Carla writes from a new chat.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.runUntil(Session::xmppLoggedIn, 20000);
        app.run(500);
        carla.sendStanza(Peers.text(me, "Are you free?", "c2"));
        Peers.awaitStored(app, me, other, 2);

        // Tapping the failed row at position 1 starts the resend.
        history.performItemClick(history.getAdapter().getView(1, null, history), 1, 1);
        Message resent = Peers.next(app, toPablo);
        assertEquals("On my way", resent.getBody());
        app.runUntil(showsStatus(history, 1, R.drawable.message_sent), 20000);
        // pollResult does not wait, but the resend to Pablo has already been received by this
        // point.
        assertNull("Carla gets nothing", toCarla.pollResult());
        pablo.disconnect();
        carla.disconnect();
    }

    @Test
    public void aLongPressCopiesAMessagesTextOrDeletesIt() throws Exception {
        Accounts me = Accounts.register("dele").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        AppDriver app = Peers.login(me);
        pablo.sendStanza(Peers.text(me, "Meet at the station"));
        Peers.awaitStored(app, me, peer, 1);
        // A pause between Pablo's two messages.
        app.run(1000);
        pablo.sendStanza(Peers.text(me, "Never mind"));
        MessagingConversationActivity screen = Peers.openConversation(app, (MainActivity) app.current(), "Pablo");
        final ListView history = (ListView) screen.findViewById(R.id.conversationList);
        // getChildCount counts rows actually laid out, which longPress needs because it reads
        // children rather than the adapter.
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return history.getChildCount() == 2;
            }
        }, 20000);

        longPress(history, 0).findViewById(R.id.buttonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at the station", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(history, 1).findViewById(R.id.buttonDelete).performClick();
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return history.getAdapter().getCount() == 1;
            }
        }, 20000);
        // Reads stored messages by Pablo's jid and Mia's user name to check the delete reached the
        // database.
        List<Conversation> stored = new DatabaseHelper(screen).getConversationsByTag(Accounts.jid(peer), me.userName);
        assertEquals(1, stored.size());
        assertEquals("Meet at the station", stored.get(0).getBody());
        pablo.disconnect();
    }

    /** Long-presses the row at the position, as the list does on a long touch; returns the row. */
    private static View longPress(ListView list, int position) {
        // Child views exist only for visible rows, so the child index is the position minus the
        // first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Calls the listener directly, skipping touch handling, with the position also used as the
        // row id.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        return row;
    }

    /**
     * Builds a poll condition: false while the list has no row at position; otherwise true once
     * the row's status drawable came from the given icon resource.
     */
    private static Callable<Boolean> showsStatus(final ListView history, final int position, final int icon) {
        return new Callable<Boolean>() {
            public Boolean call() {
                if (history.getAdapter().getCount() <= position) {
                    return false;
                }
                ImageView status = (ImageView) history.getAdapter().getView(position, null, history).findViewById(R.id.status);
                return shadowOf(status.getDrawable()).getCreatedFromResId() == icon;
            }
        };
    }
}
