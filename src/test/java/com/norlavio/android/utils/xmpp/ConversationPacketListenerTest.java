/*
 * Checks what the app does with chat messages that arrive while their chat is not open. Such a
 * message must be stored with the sender's name, counted on the bottom menu badge and answered
 * with a delivery receipt. It must still be stored when the REST base URL cannot be reached. A
 * photo message received twice must be stored twice. Each test registers two accounts, logs one
 * into the app through Peers.login, and sends from the other over its own XMPP connection, which
 * it disconnects at the end.
 */
package com.norlavio.android.utils.xmpp;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Pictures;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.DownloadHelper;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ConversationPacketListenerTest {

    @Test
    public void aMessageArrivingOutsideItsChatIsStoredNamedCountedOnTheBadgeAndAcknowledged() throws Exception {
        Accounts me = Accounts.register("recv").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        AppDriver app = Peers.login(me);
        MainActivity main = (MainActivity) app.current();

        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        // The collector is created before sending so the receipt cannot arrive unseen; it keeps
        // only stanzas carrying a delivery receipt.
        PacketCollector receipts = pablo.createPacketCollector(new StanzaExtensionFilter(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE));
        Message message = Peers.text(me, "Are you there?");
        pablo.sendStanza(message);

        // The message counts on the Messages button of the bottom menu.
        View menu = main.findViewById(R.id.bottomMenuBar);
        // Waits up to 20000 for the badge to read "1".
        app.runUntil(Peers.shows((TextView) menu.findViewById(R.id.newMessageCount), "1"), 20000);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.newMessageContainer).getVisibility());

        // The sender's profile name came from the backend: the message carried none.
        List<Conversation> stored = new DatabaseHelper(main).getConversationsByTag(Accounts.jid(peer), me.userName);
        assertEquals(1, stored.size());
        assertEquals("Are you there?", stored.get(0).getBody());
        assertEquals("Pablo", stored.get(0).getProfileName());

        Message receipt = Peers.next(app, receipts);
        assertNotNull(receipt);
        // The receipt's id must equal the stanza id of the message sent above.
        assertEquals(message.getStanzaId(), ((DeliveryReceipt) receipt.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE)).getId());
        pablo.disconnect();
    }

    @Test
    public void aMessageArrivingWhileTheServiceIsUnreachableIsStillStored() throws Exception {
        Accounts me = Accounts.register("down").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        AppDriver app = Peers.login(me);
        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        // The original value is kept so the finally block restores it even if the wait fails, and
        // later steps and tests reach the real service.
        String rest = System.getProperty("rest.base.url");
        // The device loses its way to the service (a port where nothing listens).
        System.setProperty("rest.base.url", "http://127.0.0.1:9/");
        try {
            pablo.sendStanza(Peers.text(me, "Are you there?"));
            // Waits until one conversation from the peer is stored.
            Peers.awaitStored(app, me, peer, 1);
        } finally {
            System.setProperty("rest.base.url", rest);
        }
        // Read after the property is restored.
        assertEquals("Are you there?", new DatabaseHelper(app.current()).getConversationsByTag(Accounts.jid(peer), me.userName).get(0).getBody());
        pablo.disconnect();
    }

    @Test
    public void aPhotoReceivedAgainIsStoredAgain() throws Exception {
        Accounts me = Accounts.register("again").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        AppDriver app = Peers.login(me);
        File picture = Pictures.photo(Color.BLUE);
        // The key joins this user's name, "received" and the file name; the photo is uploaded to
        // the bucket before it is sent.
        String key = me.userName + "/received/" + picture.getName();
        Peers.s3().putObject("example-bucket.users", key, picture);

        XMPPTCPConnection pablo = Accounts.xmpp(peer, "test");
        pablo.sendStanza(Peers.message(me, "photo", Peers.free(key)));
        Peers.awaitStored(app, me, peer, 1);
        // Waits for the download to finish, so the second message finds the file already on the
        // device.
        app.runUntil(() -> DownloadHelper.getDownloadedFile(app.current(), key).exists(), 20000);

        // The same photo once more: its file is on the device already.
        pablo.sendStanza(Peers.message(me, "photo", Peers.free(key)));
        // A count of 2 means the repeat was stored as a second row, not merged with the first.
        Peers.awaitStored(app, me, peer, 2);
        pablo.disconnect();
    }
}
