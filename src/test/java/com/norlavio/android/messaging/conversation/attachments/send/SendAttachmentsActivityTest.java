/*
 * Exercises the send-attachment screen against live XMPP, backend and S3 services. It covers free
 * photos, videos under and over the size limit, voice recordings, price-range and wallet refusals,
 * a paid masked-photo trade, and a German-locale price. Every test first calls chat, which
 * registers a fresh peer account, opens an XMPP connection for it with a subject-filtered
 * collector, logs the app in as the sender and opens the conversation the peer starts. hangUp
 * later closes that connection. The sender picks a file through pick, which answers the attachment
 * panel's picker intent. The tests then read the resulting message from the collector and compare
 * the S3 object under the given key with the local bytes.
 */
package com.norlavio.android.messaging.conversation.attachments.send;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Pictures;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.messaging.conversation.keyboard.control.KeyboardFragment;
import com.norlavio.android.models.Conversation;

import org.apache.commons.io.IOUtils;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendAttachmentsActivityTest {

    /**
     * The peer account, its connection and its collector are all set by chat. The app driver field
     * is set there too.
     */
    private Accounts pablo;
    private XMPPTCPConnection pabloPhone;
    private PacketCollector inbox;
    private AppDriver app;

    /**
     * Runs after each test and relies on chat having set pabloPhone, which every test here does
     * first.
     */
    @After
    public void hangUp() {
        pabloPhone.disconnect();
    }

    @Test
    public void aFreePhotoIsUploadedUnderTheRecipientsKeyAndSentToThem() throws Exception {
        Accounts mia = Accounts.register("phot").completeProfile("Mia");
        MessagingConversationActivity screen = chat(mia, "photo", "Send me the picture");

        SendAttachmentsActivity send = pickPhoto(screen);
        send.findViewById(R.id.buttonAccept).performClick();
        // Waits until the last conversation entry of type photo reaches the Sent status. The
        // returned Conversation gives the local file path.
        Conversation sent = Peers.awaitLast(app, "photo", "Sent");

        Message received = Peers.next(app, inbox);
        JsonObject body = JsonParser.parseString(received.getBody()).getAsJsonObject();
        assertEquals("free", body.get("transactionStatus").getAsString());
        String key = body.get("key").getAsString();
        // The S3 key is the recipient's user name, then /received/, then the local attachment's
        // file name. The name is kept while the folder names the receiver.
        assertEquals(pablo.userName + "/received/" + new File(sent.getAttachmentsPath()).getName(), key);
        byte[] uploaded = IOUtils.toByteArray(Peers.s3().getObject("example-bucket.users", key).getObjectContent());
        // The uploaded object must be byte-for-byte the local attachment file.
        assertArrayEquals(Files.readAllBytes(new File(sent.getAttachmentsPath()).toPath()), uploaded);
    }

    @Test
    public void aFreeVideoUnderTheSizeLimitIsSentAndALargerOneRefused() throws Exception {
        Accounts mia = Accounts.register("vide").completeProfile("Mia");
        MessagingConversationActivity screen = chat(mia, "video", "Show me");

        // 10 * 1024 * 1024 = 10,485,760 bytes. The send screen still opens, but it shows the
        // size-limit toast and finishes itself.
        pick(screen, R.id.attachmentsSendVideoLayout, Uri.fromFile(video(10 * 1024 * 1024)));
        SendAttachmentsActivity refused = app.until(SendAttachmentsActivity.class, 5000);
        assertEquals(refused.getString(R.string.message_sending_failed_size_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // 200 * 1024 = 204,800 bytes, which must pass the limit that the 10 MiB file failed.
        File clip = video(200 * 1024);
        pick(screen, R.id.attachmentsSendVideoLayout, Uri.fromFile(clip));
        // Gives the newly started send screen time to load before its accept button is tapped
        // through app.current().
        app.run(500);
        app.current().findViewById(R.id.buttonAccept).performClick();
        Peers.awaitLast(app, "video", "Sent");
        Message received = Peers.next(app, inbox);
        String key = JsonParser.parseString(received.getBody()).getAsJsonObject().get("key").getAsString();
        // The key ends in the picked file's own name, which video makes unique per call.
        assertEquals(pablo.userName + "/received/" + clip.getName(), key);
        assertArrayEquals(Files.readAllBytes(clip.toPath()),
                IOUtils.toByteArray(Peers.s3().getObject("example-bucket.users", key).getObjectContent()));
    }

    @Test
    public void anOfferOutsideThePriceRangeOrFromAnInactiveWalletIsNotMadeButCanGoFree() throws Exception {
        Accounts mia = Accounts.register("rule").completeProfile("Mia");
        MessagingConversationActivity screen = chat(mia, "photo", "How much?");
        SendAttachmentsActivity send = pickPhoto(screen);
        send.findViewById(R.id.textViewAmount).performClick();
        EditText price = (EditText) send.findViewById(R.id.editTextAmount);
        // Each pair is a price and the toast it must produce. 9.99 is below the allowed range and
        // 3000.01 above it. After each refusal the screen stays open, so the loop reuses the same
        // field and button.
        String[][] refused = {{"9.99", send.getString(R.string.message_min_trade_amount)},
                {"3000.01", send.getString(R.string.message_max_trade_amount)}};
        for (String[] attempt : refused) {
            price.setText(attempt[0]);
            send.findViewById(R.id.buttonAccept).performClick();
            assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
        }

        // In range, but Mia's wallet is not active: she may send the photo free instead.
        price.setText("3000");
        send.findViewById(R.id.buttonAccept).performClick();
        app.run(1500);
        AlertDialog walletDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(send.getString(R.string.message_send_attachment_not_allowed_wallet_status), shadowOf(walletDialog).getMessage().toString());
        // The negative button sends the photo anyway. The message the peer collects must then be
        // marked free.
        walletDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Message sent = Peers.next(app, inbox);
        assertEquals("free", JsonParser.parseString(sent.getBody()).getAsJsonObject().get("transactionStatus").getAsString());
    }

    @Test
    public void aRecordedVoiceMessageIsSentFree() throws Exception {
        Accounts mia = Accounts.register("voic").completeProfile("Mia");
        MessagingConversationActivity screen = chat(mia, "audio", "Say something");

        screen.findViewById(R.id.attachButton).performClick();
        // Tapping the voice item in the attachment popup replaces the latest popup with the
        // recording panel. The panel is therefore fetched again on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.attachmentsSendVoiceLayout).performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView timer = (TextView) panel.findViewById(R.id.textTimer);
        View record = panel.findViewById(R.id.imageRecord);
        // Pressing the record image starts the recorder. Releasing it below stops the recording
        // and hands the file to the send screen.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The device records two seconds of speech into the file the app gave the recorder.
        Field recorder = KeyboardFragment.class.getDeclaredField("myRecorder");
        recorder.setAccessible(true);
        KeyboardFragment keyboard = (KeyboardFragment) screen.getSupportFragmentManager().findFragmentById(R.id.conversationKeyboardHolder);
        String output = shadowOf((MediaRecorder) recorder.get(keyboard)).getOutputPath();
        // 16000 bytes from a Random seeded with 7, so the recording content is the same on every
        // run.
        byte[] speech = new byte[16000];
        new Random(7).nextBytes(speech);
        Files.write(new File(output).toPath(), speech);
        // Registers a duration of 2000 ms for the file, which the send screen must show as 00:02.
        ShadowMediaMetadataRetriever.addMetadata(output, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The clock moves 2 seconds, and main-looper tasks then run one at a time until the timer
        // leaves 0:00. This proves the timer ticked before the press is released.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        while (timer.getText().toString().equals("0:00")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        record.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));

        SendAttachmentsActivity send = app.until(SendAttachmentsActivity.class, 5000);
        assertEquals("00:02", ((TextView) send.findViewById(R.id.voiceDuration)).getText().toString());
        send.findViewById(R.id.buttonAccept).performClick();
        Peers.awaitLast(app, "audio", "Sent");
        Message received = Peers.next(app, inbox);
        String key = JsonParser.parseString(received.getBody()).getAsJsonObject().get("key").getAsString();
        assertEquals(pablo.userName + "/received/" + new File(output).getName(), key);
        assertArrayEquals(speech, IOUtils.toByteArray(Peers.s3().getObject("example-bucket.users", key).getObjectContent()));
    }

    @Test
    public void aPhotoOfferWithAPriceAndAMaskStartsATradeAndSendsItsToken() throws Exception {
        Accounts mia = Accounts.register("offr").completeProfile("Mia");
        // The sender's wallet is funded with 0, and here the offer goes through without the wallet
        // dialog seen in the range test.
        Peers.fundWallet(mia, 0);
        MessagingConversationActivity screen = chat(mia, "photo", "How much for the picture?");

        SendAttachmentsActivity send = pickPhoto(screen);
        send.findViewById(R.id.textViewAmount).performClick();
        EditText price = (EditText) send.findViewById(R.id.editTextAmount);
        price.setText("25");
        // The Done action commits the typed price of 25 before the mask is drawn.
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A stroke across the photo masks part of it in the preview.
        View canvas = ((ViewGroup) send.findViewById(R.id.canvasHolder)).getChildAt(0);
        // The stroke runs from (0,0) to (64,48) over 20 ms on the first child of the canvas
        // holder, and so masks part of the preview.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 64, 48, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 64, 48, 0));
        app.run(200);
        send.findViewById(R.id.buttonAccept).performClick();

        Message offer = Peers.next(app, inbox);
        JsonObject body = JsonParser.parseString(offer.getBody()).getAsJsonObject();
        // The offered price must be exactly 25.0, with a delta of 0.
        assertEquals(25.0, body.get("price").getAsDouble(), 0);
        assertEquals("offer_sent", body.get("transactionStatus").getAsString());
        // The backend log must hold the photo-trade initiation with the result 1000. The message
        // must also carry a non-empty trade token.
        assertTrue(Session.backendLog().contains("trades/initiate/photo -> 1000"));
        assertFalse(body.get("token").getAsString().isEmpty());
        String preview = body.get("key").getAsString();
        // The offer uploads a preview whose key sits in the recipient's received folder and ends
        // in _preview.jpg. Removing _preview gives the full image's key.
        assertTrue(preview, preview.startsWith(pablo.userName + "/received/") && preview.endsWith("_preview.jpg"));
        Bitmap masked = BitmapFactory.decodeStream(Peers.s3().getObject("example-bucket.users", preview).getObjectContent());
        // The masked preview must decode as black, while the full image keeps the picked photo's
        // red.
        assertTrue(Pictures.isColour(masked, Color.BLACK));
        Bitmap full = BitmapFactory.decodeStream(Peers.s3().getObject("example-bucket.users", preview.replace("_preview", "")).getObjectContent());
        assertTrue(Pictures.isColour(full, Color.RED));
        final Conversation sent = Peers.awaitLast(app, "photo", "Sent");
        // The local conversation entry must store the same token that was sent to the peer.
        assertEquals(body.get("token").getAsString(), sent.getTradeToken());

        // Pablo's app accepts: the backend moves the price, and each step is reported to Mia.
        Peers.fundWallet(pablo, 40);
        JsonObject accept = Accounts.identity(pablo);
        accept.addProperty("authToken", sent.getTradeToken());
        accept.addProperty("senderName", mia.userName);
        // The accept request carries the peer's identity, the trade token and the sender's user
        // name. The backend must answer with response code 1000.
        assertEquals("1000", Accounts.post("trades/accept/photo", accept).get("responseCode").getAsString());
        // The three statuses are sent in order from the peer's connection. After each one, the
        // test waits until the same Conversation object reports that status, so a later status
        // never arrives before the earlier one is applied.
        for (final String step : new String[]{"offer_accepted", "transferring", "trade_complete"}) {
            JsonObject status = new JsonObject();
            status.addProperty("to", Accounts.jid(mia));
            status.addProperty("from", Accounts.jid(pablo));
            status.addProperty("token", sent.getTradeToken());
            status.addProperty("status", step);
            status.addProperty("details", "Transaction: 1\n\n" + step + "\n");
            pabloPhone.sendStanza(Peers.message(mia, "transaction_status", status.toString()));
            app.runUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return step.equals(sent.getTradeStatus());
                }
            }, 20000);
        }
        app.run(300);
        // The row's confirmation reads the accepted label followed by the price with two decimals:
        // 25 becomes 25.00.
        assertEquals(screen.getString(R.string.label_sender_accepted) + "25.00",
                ((TextView) Peers.row(app, screen).findViewById(R.id.textViewTransactionConfirmation)).getText().toString());
        // The sender's wallet starts at 0 and must hold 25.00 once the trade is complete.
        assertEquals("25.00", Peers.balance(mia));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aPriceEnteredOnAGermanPhoneIsOfferedAsTyped() throws Exception {
        Accounts mia = Accounts.register("germ").completeProfile("Mia");
        Peers.fundWallet(mia, 0);
        MessagingConversationActivity screen = chat(mia, "photo", "Wie viel?");

        SendAttachmentsActivity send = pickPhoto(screen);
        send.findViewById(R.id.textViewAmount).performClick();
        EditText price = (EditText) send.findViewById(R.id.editTextAmount);
        price.setText("12.5");
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        send.findViewById(R.id.buttonAccept).performClick();
        // No mask drawn: the tip offers to send the photo as it is.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Message offer = Peers.next(app, inbox);
        assertEquals(12.5, JsonParser.parseString(offer.getBody()).getAsJsonObject().get("price").getAsDouble(), 0);
    }

    /**
     * Pablo (a new account) on his phone, collecting the messages with the subject; the app, logged
     * in as Mia, shows the conversation he starts with the text.
     */
    private MessagingConversationActivity chat(Accounts mia, String subject, String text) throws Exception {
        // Each call registers a new peer, so no messages or conversations from other tests are
        // shared.
        pablo = Accounts.register("peer").completeProfile("Pablo");
        pabloPhone = Accounts.xmpp(pablo, "phone");
        // The collector keeps only stanzas that pass the subject filter and only from the moment
        // it exists. It is therefore created before the app logs in and sends anything.
        inbox = pabloPhone.createPacketCollector(Peers.subject(subject));
        app = Peers.login(mia);
        // The peer's text creates the conversation that openConversation then opens for the
        // logged-in user.
        pabloPhone.sendStanza(Peers.message(mia, "chat", text));
        return Peers.openConversation(app);
    }

    /** Picks a red photo in the conversation; returns the send screen once it has loaded it. */
    private SendAttachmentsActivity pickPhoto(MessagingConversationActivity screen) throws Exception {
        pick(screen, R.id.attachmentsSendPhotoLayout, Uri.fromFile(Pictures.photo(Color.RED)));
        SendAttachmentsActivity send = app.until(SendAttachmentsActivity.class, 5000);
        // After the screen has started, a further 1000 ms lets it finish loading the picked photo.
        app.run(1000);
        return send;
    }

    /** A video as a gallery would hand it: a file of the given size in the device's movies folder. */
    static File video(int size) throws Exception {
        // System.nanoTime keeps names distinct between calls. The name later becomes the tail of
        // the S3 key.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "VID_" + System.nanoTime() + ".mp4");
        byte[] bytes = new byte[size];
        // Seeding with the size makes two files of equal size hold the same bytes.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Taps the attachment panel's item and answers the picker it opens with the file. */
    public static void pick(MessagingConversationActivity screen, int item, Uri file) {
        screen.findViewById(R.id.attachButton).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        panel.getContentView().findViewById(item).performClick();
        // The panel item starts an activity for result. Robolectric records the intent instead of
        // launching it, and the test takes it from there.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Answers that request with RESULT_OK and the file's URI as data, as a gallery or file
        // picker would.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
    }
}
