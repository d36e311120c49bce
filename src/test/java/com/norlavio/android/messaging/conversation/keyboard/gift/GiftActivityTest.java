/*
 * Exercises gift sending and receiving in a conversation. The sending test opens the gift
 * catalogue from the attach popup and waits for the rose (gift 101) to get its thumbnail. It
 * checks a pixel of that thumbnail, sends the gift, and then checks the stanza body, both wallet
 * balances and that the catalogue screen finishes. The receiving test has Pablo start a gift trade
 * on the backend and send a gift stanza with a key Mia's catalogue lacks. The app must then fetch
 * the gift by id, credit Mia, and show the price text and a four-frame animation. The rose helper
 * finds the rose's grid position and is shared by the waits.
 */
package com.norlavio.android.messaging.conversation.keyboard.gift;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.api.gift.CheersGift;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftActivityTest {

    @Test
    public void aGiftPickedFromTheCatalogueIsPaidFromTheWalletAndSent() throws Exception {
        Accounts mia = Accounts.register("gift").completeProfile("Mia");
        Accounts pablo = Accounts.register("peer").completeProfile("Pablo");
        Peers.fundWallet(mia, 100);
        XMPPTCPConnection pabloPhone = Accounts.xmpp(pablo, "phone");
        // Collects only Pablo's incoming stanzas whose subject is "gift".
        PacketCollector inbox = pabloPhone.createPacketCollector(Peers.subject("gift"));
        AppDriver app = Peers.login(mia);
        pabloPhone.sendStanza(Peers.message(mia, "chat", "Happy birthday to me"));
        MessagingConversationActivity screen = Peers.openConversation(app);

        screen.findViewById(R.id.attachButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.buttonSendGift).performClick();
        final GiftActivity gifts = app.until(GiftActivity.class, 5000);
        final GridView grid = (GridView) gifts.findViewById(R.id.giftGrid);
        // The rose's thumbnail comes from the gifts bucket: a crimson disc.
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                int rose = rose(grid);
                return rose >= 0 && ((CheersGift) grid.getAdapter().getItem(rose)).getThumbnail() != null;
            }
        }, 20000);
        // Looked up again because the position found inside the wait is not kept.
        int rose = rose(grid);
        ImageView thumbnail = (ImageView) grid.getAdapter().getView(rose, null, grid).findViewById(R.id.imageViewGift);
        // Lets the image view bind the thumbnail before its bitmap is read.
        app.run(500);
        assertEquals(Color.rgb(220, 20, 60), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(24, 24));

        // The gift is selected first; the send button then pays for the selected item.
        grid.performItemClick(grid.getAdapter().getView(rose, null, grid), rose, rose);
        gifts.findViewById(R.id.buttonSendGift).performClick();
        Message gift = Peers.next(app, inbox);
        JsonObject body = JsonParser.parseString(gift.getBody()).getAsJsonObject();
        assertEquals("101", body.get("key").getAsString());
        assertEquals(10.0, body.get("price").getAsDouble(), 0);
        // 100 funded minus the 10.0 price leaves 90.00 for Mia, and Pablo gets the 10.00.
        assertEquals("90.00", Peers.balance(mia));
        assertEquals("10.00", Peers.balance(pablo));
        // The gift screen closes itself once the gift is sent.
        assertTrue(gifts.isFinishing());
        pabloPhone.disconnect();
    }

    @Test
    public void aReceivedGiftUnknownToTheAppIsFetchedByIdAndShown() throws Exception {
        Accounts mia = Accounts.register("rgft").completeProfile("Mia");
        Accounts pablo = Accounts.register("peer").completeProfile("Pablo");
        Peers.fundWallet(pablo, 50);
        AppDriver app = Peers.login(mia);
        // A local gift of the Philippines, where Pablo is; Mia's catalogue (her country) lacks it.
        JsonObject trade = Accounts.identity(pablo);
        trade.addProperty("recipientUserName", mia.userName);
        trade.addProperty("freezeAmount", 20);
        // The backend's token ties the gift stanza below to this trade.
        String token = Accounts.post("trades/initiate/gift", trade).get("token").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("key", "301");
        body.addProperty("price", 20.0);
        body.addProperty("token", token);
        body.addProperty("type", "LOC");
        XMPPTCPConnection pabloPhone = Accounts.xmpp(pablo, "phone");
        pabloPhone.sendStanza(Peers.message(mia, "gift", body.toString()));

        MessagingConversationActivity screen = Peers.openConversation(app);
        Peers.awaitLast(app, "gift", "Received");
        // The backend log must record the app's gift/getById call with the result shown.
        assertTrue(Session.backendLog().contains("gift/getById -> 1000"));
        assertEquals("20.00", Peers.balance(mia));
        // Gives the row time to build the gift animation before its drawable is cast.
        app.run(2000);
        View row = Peers.row(app, screen);
        assertEquals("Gift received for PHP 20.00", ((TextView) row.findViewById(R.id.body)).getText().toString());
        AnimationDrawable shown = (AnimationDrawable) ((ImageView) row.findViewById(R.id.contentImage)).getDrawable();
        assertEquals(4, shown.getNumberOfFrames());
        // The first animation frame must be a bitmap with the expected colour at (24, 40).
        assertEquals(Color.rgb(76, 175, 80), ((BitmapDrawable) shown.getFrame(0)).getBitmap().getPixel(24, 40));
        pabloPhone.disconnect();
    }

    /** The grid position of the rose (gift 101 of the backend's catalogue), or -1. */
    static int rose(GridView grid) {
        // The adapter check sits in the loop condition, so a grid with no adapter yet yields -1
        // instead of a NullPointerException.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (((CheersGift) grid.getAdapter().getItem(i)).getGiftId() == 101) {
                return i;
            }
        }
        return -1;
    }
}
