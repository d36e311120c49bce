/*
 * End-to-end Robolectric tests of how a conversation handles photo messages from a peer: a free
 * photo fetched from S3, a paid offer that is accepted, declined, too costly for the wallet or
 * unknown to the backend, and two failed downloads retried by tapping. Each test registers a fresh
 * receiving account and calls start, which registers the peer, logs the app in and opens the
 * peer's own XMPP connection with a collector for transaction_status replies. The peer then sends
 * stanzas while AppDriver runs the app until rows reach an expected state. Assertions compare
 * stored attachment bytes with the source file and check rendered rows, wallet balances and the
 * replies the peer collects. hangUp disconnects the peer after every test, so each test must call
 * start.
 */
package com.norlavio.android.messaging.conversation.list;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Pictures;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.wallet.topup.PaymentMethodSelectionActivity;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give decoded bitmaps real pixel data, which the colour check in the first test
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceivedAttachmentsTest {

    /**
     * Set by start in every test; the peer sends the photos and offers and is paid for accepted
     * ones.
     */
    private Accounts pablo;
    private AppDriver app;
    /**
     * The peer's connection, separate from the app's; hangUp disconnects it, which needs start to
     * have set it.
     */
    private XMPPTCPConnection pabloPhone;
    /**
     * Holds only the app's replies that match the transaction_status subject; tests read it with
     * Peers.next, or expect it empty when no trade step should happen.
     */
    private PacketCollector statuses;

    @After
    public void hangUp() {
        pabloPhone.disconnect();
    }

    @Test
    public void aFreePhotoIsDownloadedShownAndSavedToTheGallery() throws Exception {
        Accounts mia = Accounts.register("rcvp").completeProfile("Mia");
        start(mia);
        File picture = Pictures.photo(Color.BLUE);
        // Same layout, user name then received then file name, as the path the app stores the file
        // under (see the no-copy check in the backend-failure test).
        String key = mia.userName + "/received/" + picture.getName();
        Peers.s3().putObject("example-bucket.users", key, picture);
        // Peers.free puts the key in the message body; no price is attached, so no trade starts.
        pabloPhone.sendStanza(Peers.message(mia, "photo", Peers.free(key)));

        MessagingConversationActivity screen = Peers.openConversation(app);
        // Returns once the newest entry is a photo marked Received, by which time its attachments
        // path must hold the full download.
        Conversation received = Peers.awaitLast(app, "photo", "Received");
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(new File(received.getAttachmentsPath()).toPath()));
        // Runs the app 700 ms so the row has its image set before it is read.
        app.run(700);
        ImageView shown = (ImageView) Peers.row(app, screen).findViewById(R.id.contentImage);
        assertTrue(Pictures.isColour(((BitmapDrawable) shown.getDrawable()).getBitmap(), Color.BLUE));
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cheers/" + picture.getName());
        assertTrue(gallery.exists());
    }

    @Test
    public void acceptingAnOfferPaysTheSenderDownloadsThePhotoAndReportsEachStep() throws Exception {
        Accounts mia = Accounts.register("acpt").completeProfile("Mia");
        // Starts the buyer at 100 so the 25 offer leaves 75 (100 − 25) after the trade.
        Peers.fundWallet(mia, 100);
        start(mia);
        File picture = Pictures.photo(Color.GREEN);
        // The returned token identifies this trade in every status reply.
        String token = Peers.offer(pabloPhone, pablo, mia, picture, 25);

        MessagingConversationActivity screen = openOffer();
        Peers.row(app, screen).findViewById(R.id.buttonAccept).performClick();
        // Each step is reported (sent in parallel, so in any order).
        Set<String> steps = new HashSet<>();
        // Exactly three replies are read; each must carry this trade's token and come from the
        // buyer's bare JID.
        for (int i = 0; i < 3; i++) {
            JsonObject status = JsonParser.parseString(Peers.<Message>next(app, statuses).getBody()).getAsJsonObject();
            steps.add(status.get("status").getAsString());
            assertEquals(token, status.get("token").getAsString());
            assertEquals(Accounts.jid(mia), status.get("from").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("offer_accepted", "transferring", "trade_complete")), steps);
        assertEquals("75.00", Peers.balance(mia));
        // The peer starts with an empty wallet, so receiving the 25 gives 25.00.
        assertEquals("25.00", Peers.balance(pablo));
        // The thread holds only the offer, so position 0 is the bought entry.
        final Conversation bought = ConversationProvider.getInstance().getConversationList().get(0);
        // The entry's own trade status can lag the replies, so the app is run until it reads
        // trade_complete, for at most 20000 ms.
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "trade_complete".equals(bought.getTradeStatus());
            }
        }, 20000);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(bought.getAttachmentsPath()).toPath()));
        app.run(500);
        // The confirmation is the accepted label with the amount appended, here the label then
        // "25.00".
        assertEquals(screen.getString(R.string.label_receiver_accepted) + "25.00",
                ((TextView) Peers.row(app, screen).findViewById(R.id.textViewTransactionConfirmation)).getText().toString());
    }

    @Test
    public void decliningAnOfferTellsTheSenderAndMovesNoMoney() throws Exception {
        Accounts mia = Accounts.register("dcln").completeProfile("Mia");
        Peers.fundWallet(mia, 100);
        start(mia);
        String token = Peers.offer(pabloPhone, pablo, mia, Pictures.photo(Color.GREEN), 25);

        MessagingConversationActivity screen = openOffer();
        Peers.row(app, screen).findViewById(R.id.buttonDecline).performClick();
        // A decline sends a single reply, so only one is read.
        JsonObject status = JsonParser.parseString(Peers.<Message>next(app, statuses).getBody()).getAsJsonObject();
        assertEquals("offer_declined", status.get("status").getAsString());
        assertEquals(token, status.get("token").getAsString());
        app.run(500);
        assertEquals(screen.getString(R.string.label_offer_declined),
                ((TextView) Peers.row(app, screen).findViewById(R.id.textViewTransactionConfirmation)).getText().toString());
        // Neither wallet moves: the buyer keeps 100.00 and the peer stays at 0.00.
        assertEquals("100.00", Peers.balance(mia));
        assertEquals("0.00", Peers.balance(pablo));
    }

    @Test
    public void anOfferAboveTheBalanceOffersATopUpAndPaysNothing() throws Exception {
        Accounts mia = Accounts.register("poor").completeProfile("Mia");
        // Funds 10, below the 25 asked, so accepting must stop at the top-up prompt.
        Peers.fundWallet(mia, 10);
        start(mia);
        Peers.offer(pabloPhone, pablo, mia, Pictures.photo(Color.GREEN), 25);

        MessagingConversationActivity screen = openOffer();
        Peers.row(app, screen).findViewById(R.id.buttonAccept).performClick();
        // Gives the app time to check the balance and raise its dialog.
        app.run(1500);
        AlertDialog topUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.topup_trade), shadowOf(topUp).getMessage().toString());
        // The positive button leads to payment method selection flagged with a TOP_UP extra set to
        // true.
        topUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PaymentMethodSelectionActivity methods = app.until(PaymentMethodSelectionActivity.class, 3000);
        assertTrue(methods.getIntent().getBooleanExtra("TOP_UP", false));
        // Nothing was collected, so no trade step was reported to the peer.
        assertNull(statuses.pollResult());
        assertEquals("10.00", Peers.balance(mia));
    }

    @Test
    public void anOfferTheBackendHasNoRecordOfFailsAtAcceptAndKeepsNoCopy() throws Exception {
        Accounts mia = Accounts.register("rfsd").completeProfile("Mia");
        Peers.fundWallet(mia, 100);
        start(mia);
        File picture = Pictures.photo(Color.GREEN);
        // Passes its own token, made unique per run with System.nanoTime, for this offer.
        String token = Peers.offer(pabloPhone, pablo, mia, picture, 25, "T" + System.nanoTime());

        MessagingConversationActivity screen = openOffer();
        Peers.row(app, screen).findViewById(R.id.buttonAccept).performClick();
        String status = null;
        // Skips any earlier replies until trade_failed arrives; the loop has no count limit of its
        // own.
        while (!"trade_failed".equals(status)) {
            status = JsonParser.parseString(Peers.<Message>next(app, statuses).getBody()).getAsJsonObject().get("status").getAsString();
        }
        final Conversation offer = ConversationProvider.getInstance().getConversationList().get(0);
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "trade_failed".equals(offer.getTradeStatus());
            }
        }, 20000);
        // The details kept with the trade (shown under Details in the viewer) tell of the failure.
        String details = new DatabaseHelper(screen).getConversationByTagAndTradeToken(Accounts.jid(pablo), token).getTradeDetails();
        assertTrue(details, details.contains("Trade failed"));
        assertFalse(details, details.contains("trade_complete"));
        // No local copy is left under the app's files directory after the failure.
        assertFalse(new File(screen.getFilesDir(), mia.userName + "/received/" + picture.getName()).exists());
        assertEquals("100.00", Peers.balance(mia));
    }

    @Test
    public void twoPhotosWhoseDownloadsFailTogetherAreEachFetchedAgainWhenTapped() throws Exception {
        Accounts mia = Accounts.register("rtwo").completeProfile("Mia");
        start(mia);
        pabloPhone.sendStanza(Peers.message(mia, "chat", "Two photos coming"));
        MessagingConversationActivity screen = Peers.openConversation(app);
        File[] pictures = {Pictures.photo(Color.BLUE), Pictures.photo(Color.YELLOW)};
        // Keeps the real endpoint so it can be restored and still used for uploads.
        String s3 = System.getProperty(AuthenticationUtils.PROPERTY_ENDPOINT);
        // The device loses its way to S3 (a port where nothing listens).
        System.setProperty(AuthenticationUtils.PROPERTY_ENDPOINT, "http://127.0.0.1:9");
        try {
            for (File picture : pictures) {
                String key = mia.userName + "/received/" + picture.getName();
                // Uploads go to the saved real endpoint, so the objects exist while the app's own
                // downloads, pointed at the dead port, fail.
                Peers.s3(s3).putObject("example-bucket.users", key, picture);
                pabloPhone.sendStanza(Peers.message(mia, "photo", Peers.free(key)));
            }
            // The same list object is polled, so the check relies on it being updated in place;
            // position 0 is the chat text, 1 and 2 are the photos.
            final List<Conversation> thread = ConversationProvider.getInstance().getConversationList();
            app.runUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return thread.size() == 3 && "Download Failed - Click to retry.".equals(thread.get(1).getStatus())
                            && "Download Failed - Click to retry.".equals(thread.get(2).getStatus());
                }
            }, 20000);
        } finally {
            // Restored in finally so the retries below, and later tests, reach S3 even if the wait
            // fails.
            System.setProperty(AuthenticationUtils.PROPERTY_ENDPOINT, s3);
        }

        ListView rows = (ListView) screen.findViewById(R.id.conversationList);
        for (int i = 1; i <= 2; i++) {
            // Tapping a failed row retries its download; getView with no recycled view builds a
            // fresh row to pass to the click.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        }
        for (int i = 1; i <= 2; i++) {
            final Conversation received = ConversationProvider.getInstance().getConversationList().get(i);
            app.runUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "Received".equals(received.getStatus());
                }
            }, 20000);
            // The arrival order of the two photos is not assumed; each body's key picks which
            // source file to compare with.
            String key = JsonParser.parseString(received.getBody()).getAsJsonObject().get("key").getAsString();
            assertTrue(received.getAttachmentsPath(), received.getAttachmentsPath().endsWith(key));
            // For example, a key ending in the blue photo's name selects index 0, any other
            // selects the yellow one at index 1.
            File picture = pictures[key.endsWith(pictures[0].getName()) ? 0 : 1];
            assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(received.getAttachmentsPath()).toPath()));
        }
    }

    /** Pablo (a new account) on his phone, collecting the trade statuses, and the app logged in as Mia. */
    private void start(Accounts mia) throws Exception {
        // A new peer account each test, so balances and threads start empty.
        pablo = Accounts.register("peer").completeProfile("Pablo");
        app = Peers.login(mia);
        pabloPhone = Accounts.xmpp(pablo, "phone");
        // Created before any message is sent so no status reply is missed.
        statuses = pabloPhone.createPacketCollector(Peers.subject("transaction_status"));
    }

    /** Opens the conversation once Pablo's offer is in it. */
    private MessagingConversationActivity openOffer() throws Exception {
        MessagingConversationActivity screen = Peers.openConversation(app);
        // Waits for the offer to arrive before the caller looks at its row.
        Peers.awaitLast(app, "photo", "Received");
        return screen;
    }
}
