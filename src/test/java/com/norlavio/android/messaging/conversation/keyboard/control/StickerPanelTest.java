/*
 * Tapping the first sticker in the popup panel sends it to the open conversation's peer and shows
 * it in the thread. Pablo writes first so there is a conversation to open. The test then checks
 * the outgoing stanza's subject and JSON body on Pablo's side. Finally it waits for the thread's
 * second row to load a bitmap 48 pixels wide.
 */
package com.norlavio.android.messaging.conversation.keyboard.control;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard's sticker panel, filled from the sticker packs the app ships in its assets. */
@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {

    @Test
    public void aStickerTappedInThePanelGoesOutAndShowsInTheConversation() throws Exception {
        Accounts me = Accounts.register("stik").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        PacketCollector texts = pablo.createPacketCollector(MessageWithBodiesFilter.INSTANCE);
        AppDriver app = Peers.login(me);
        pablo.sendStanza(Peers.text(me, "Send me a smile"));
        MessagingConversationActivity screen = Peers.openConversation(app, (MainActivity) app.current(), "Pablo");

        screen.findViewById(R.id.stickerButton).performClick();
        // The panel opens in a popup window outside the activity's view tree, so it is found
        // through the application shadow's latest popup.
        ViewGroup stickers = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.stickerHolder);
        // The first child of the sticker holder is expected to be smile.png from the basic pack,
        // as the body assertion below requires.
        stickers.getChildAt(0).performClick();

        Message received = Peers.next(app, texts);
        assertEquals("sticker_bundled", received.getSubject());
        assertEquals("{\"pack\":\"basic\",\"name\":\"smile.png\"}", received.getBody());
        final ListView history = (ListView) screen.findViewById(R.id.conversationList);
        // Two rows: Pablo's request and Mia's sticker.
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return history.getAdapter().getCount() == 2;
            }
        }, 20000);
        // The row view is built once; only its drawable is polled, because the sticker image is
        // set after the row is bound.
        final ImageView sticker = (ImageView) history.getAdapter().getView(1, null, history).findViewById(R.id.contentImage);
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The instanceof test runs before the cast, so the condition stays false while a
                // placeholder is shown.
                return sticker.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) sticker.getDrawable()).getBitmap().getWidth() == 48;
            }
        }, 20000);
        pablo.disconnect();
    }
}
