/*
 * Checks the conversation keyboard against real peers over XMPP. The first test covers several
 * things: typing reaches only the open conversation's peer, a sent text goes out with subject
 * "chat", and its status icon moves from pending to sent to delivered. It also checks that a reply
 * appears in the open list and that unsent text survives leaving and reopening. The other two
 * tests show that a peer who accepts messages only from connections refuses the text, with a
 * toast, and that the refused text is kept as a draft. Three helpers support them:
 * onlyFromConnections changes the peer's settings before he connects, type feeds text one
 * character at a time, and recordStatuses watches list refreshes.
 */
package com.norlavio.android.messaging.conversation.keyboard.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardFragmentTest {

    @Test
    public void aTextGoesOutTypedPendingSentAndDeliveredAndADraftStays() throws Exception {
        Accounts me = Accounts.register("text").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        Accounts other = Accounts.register("othr").completeProfile("Carla");
        Accounts.befriend(me, peer);
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test"), carla = Accounts.xmpp(other, "test");
        // Pablo's client answers every message with a delivery receipt, which the test needs to
        // reach the final message_delivered icon.
        DeliveryReceiptManager.getInstanceFor(pablo).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        StanzaExtensionFilter composing = new StanzaExtensionFilter("composing", ChatStateManager.NAMESPACE);
        // The same chat-state filter on both peers: Pablo's collector must get a composing stanza,
        // and Carla's must stay empty.
        PacketCollector typing = pablo.createPacketCollector(composing), carlaTyping = carla.createPacketCollector(composing);
        // Counts only stanzas with a body, so chat-state notifications do not show up as texts.
        PacketCollector texts = pablo.createPacketCollector(MessageWithBodiesFilter.INSTANCE);

        AppDriver app = Peers.login(me);
        carla.sendStanza(Peers.text(me, "Hi Mia", "c1"));
        Peers.awaitStored(app, me, other, 1);
        MainActivity main = (MainActivity) app.current();
        ListView contacts = (ListView) Peers.openContacts(app, main, 1).findViewById(R.id.contactsList);
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        MessagingConversationActivity screen = app.until(MessagingConversationActivity.class, 5000);
        // Dismisses the tutorial overlay so later clicks reach the conversation views.
        screen.findViewById(R.id.tutorialGotIt).performClick();
        final ListView history = (ListView) screen.findViewById(R.id.conversationList);
        // Recording starts before the send so the first, pending icon is caught.
        final List<Integer> statuses = recordStatuses(history);
        // While Mia is in Pablo's conversation, Carla writes to her from a new chat.
        carla.sendStanza(Peers.text(me, "Are you free?", "c2"));
        // Waits until Carla's second message is stored, so a second active chat exists while
        // Pablo's is open.
        Peers.awaitStored(app, me, other, 2);

        EditText box = (EditText) screen.findViewById(R.id.messageText);
        type(box, "Hello Pablo");
        assertNotNull("Pablo sees Mia typing", Peers.next(app, typing));
        // pollResult returns immediately, so this only holds because Pablo's composing stanza has
        // already been awaited above.
        assertNull("Carla does not", carlaTyping.pollResult());
        screen.findViewById(R.id.sendButton).performClick();
        Message received = Peers.next(app, texts);
        assertEquals("Hello Pablo", received.getBody());
        assertEquals("chat", received.getSubject());
        // Three distinct icons, recorded by the broadcast receiver, mark that the message has gone
        // through every state.
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return statuses.size() == 3;
            }
        }, 20000);
        assertEquals(Arrays.asList(R.drawable.time_sent, R.drawable.message_sent, R.drawable.message_delivered), statuses);
        // Pablo's answer shows in the open conversation.
        pablo.sendStanza(Peers.text(me, "Hi Mia!"));
        // Row 0 is Mia's sent text and row 1 must be Pablo's reply; the view is rebuilt from the
        // adapter on each poll.
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return history.getAdapter().getCount() == 2 && "Hi Mia!".equals(((TextView) history.getAdapter()
                        .getView(1, null, history).findViewById(R.id.body)).getText().toString());
            }
        }, 20000);

        // An unsent text is kept when Mia leaves the conversation and comes back.
        type(box, "See you");
        screen.onBackPressed();
        // Reopening goes through the main screen, so the text can only come back from a stored
        // draft.
        screen = Peers.openConversation(app, main, "Pablo");
        app.run(200);
        assertEquals("See you", ((EditText) screen.findViewById(R.id.messageText)).getText().toString());
        pablo.disconnect();
        carla.disconnect();
    }

    @Test
    public void aTextToSomeoneWhoTakesMessagesOnlyFromConnectionsIsRefused() throws Exception {
        Accounts me = Accounts.register("refu").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        XMPPTCPConnection pablo = onlyFromConnections(peer);
        PacketCollector texts = pablo.createPacketCollector(MessageWithBodiesFilter.INSTANCE);
        AppDriver app = Peers.login(me);
        pablo.sendStanza(Peers.text(me, "Hi Mia"));
        MessagingConversationActivity screen = Peers.openConversation(app, (MainActivity) app.current(), "Pablo");
        // Gives the conversation time to load before typing, so the send is not racing the screen
        // setup.
        app.run(2000);

        type((EditText) screen.findViewById(R.id.messageText), "Hello Pablo");
        screen.findViewById(R.id.sendButton).performClick();
        assertEquals("Pablo only accepts messages from his connections.", ShadowToast.getTextOfLatestToast());
        app.run(2000);
        // After two more seconds, nothing with a body has reached Pablo.
        assertNull(texts.pollResult());
        pablo.disconnect();
    }

    @Test
    public void aRefusedTextIsKeptAsADraft() throws Exception {
        Accounts me = Accounts.register("drft").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        XMPPTCPConnection pablo = onlyFromConnections(peer);
        AppDriver app = Peers.login(me);
        pablo.sendStanza(Peers.text(me, "Hi Mia"));
        MainActivity main = (MainActivity) app.current();
        MessagingConversationActivity screen = Peers.openConversation(app, main, "Pablo");
        app.run(2000);

        type((EditText) screen.findViewById(R.id.messageText), "Hello Pablo");
        screen.findViewById(R.id.sendButton).performClick();
        screen.onBackPressed();
        Peers.openConversation(app, main, "Pablo");
        // The conversation opens anew.
        Activity reopened = app.run(500);
        assertNotSame(screen, reopened);
        assertEquals("Hello Pablo", ((EditText) reopened.findViewById(R.id.messageText)).getText().toString());
        pablo.disconnect();
    }

    /** The peer, online, taking messages only from his connections. */
    private static XMPPTCPConnection onlyFromConnections(Accounts peer) throws Exception {
        // The peer's identity fields form the base of the settings request;
        // acceptMessagesPermission is set to an object with id 2.
        JsonObject settings = Accounts.identity(peer), connected = new JsonObject();
        connected.addProperty("id", 2);
        settings.add("acceptMessagesPermission", connected);
        // Posted before the peer's XMPP login, so the setting is in force by the time Mia writes
        // to him.
        Accounts.post("userSettings/update", settings);
        return Accounts.xmpp(peer, "test");
    }

    /** Types the text a letter at a time, as a keyboard does. */
    private static void type(EditText box, String text) {
        // Each character is appended on its own, giving the box one edit per keystroke as a real
        // keyboard would.
        for (char c : text.toCharArray()) {
            box.append(String.valueOf(c));
        }
    }

    /** Each status icon the last message of the conversation shows, in order, as the list is refreshed. */
    private static List<Integer> recordStatuses(final ListView history) {
        final List<Integer> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(history.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the list is empty, last is -1 and the refresh is ignored.
                int last = history.getAdapter().getCount() - 1;
                ImageView status = last < 0 ? null : (ImageView) history.getAdapter().getView(last, null, history).findViewById(R.id.status);
                if (status == null) {
                    return;
                }
                // The shadow reports the resource id the drawable was inflated from, which the
                // test compares with R.drawable ids.
                int icon = shadowOf(status.getDrawable()).getCreatedFromResId();
                // Only changes are recorded: refreshes showing sent, sent, delivered record just
                // [sent, delivered]. The Integer from the list is unboxed for the comparison with
                // icon.
                if (statuses.isEmpty() || statuses.get(statuses.size() - 1) != icon) {
                    statuses.add(icon);
                }
            }
        }, new IntentFilter("conversation_refresh"));
        // The list starts empty and fills as "conversation_refresh" broadcasts arrive while the
        // test runs the app.
        return statuses;
    }
}
