/*
 * Robolectric tests that walk a logged-in user from the Home tab or the Connect tab into the QR
 * scanner and on to the confirmation screen that a scanned code opens. code builds the JSON text a
 * user's code carries. scan renders that text as a QR matrix, paints it into camera preview frames
 * with frame, and feeds the frames to the scanner's camera until the app leaves the scanner. The
 * tests then check the confirmation screen's fields, the subscribe presence a second XMPP
 * connection receives, the profile and chat screens, and the error shown for a code that is not
 * the app's. Before any scan, the scanner screen must already be open, which openScanner or a tap
 * on the Connect list does.
 */
package com.norlavio.android.connect;

import android.hardware.Camera;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.people.PeopleFragment;
import com.norlavio.android.scanner.CaptureActivity;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.norlavio.android.home.HomeSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationActivityTest {

    @Test
    public void scanningAFriendsCodeAndConnectingSendsAQrSubscribe() throws Exception {
        Accounts friend = Accounts.register("scan").completeProfile("Sam");
        XMPPTCPConnection friendsPhone = Accounts.xmpp(friend, "test");
        // A copy-on-write list, because the listener adds to it on Smack's thread while the test
        // thread streams over it.
        List<Presence> received = new CopyOnWriteArrayList<>();
        friendsPhone.addAsyncStanzaListener(stanza -> received.add((Presence) stanza), new StanzaTypeFilter(Presence.class));
        Accounts me = Accounts.register("scnr").completeProfile("Rae");
        AppDriver app = HomeSetup.loggedIn(me);
        MainActivity main = openHome(app);
        GenerateQRCodeActivity myCode = openScanner(app, main);
        // The OK tap further down can only send a subscribe once the app's XMPP session is logged
        // in, so the test waits for it before the first scan.
        app.runUntil(Session::xmppLoggedIn, 10000);

        ConfirmationActivity confirm = scan(app, code(friend, "Sam", "Male", "45", "Manila, Philippines", "Hello"));
        assertEquals("Would you like to connect with Sam", text(confirm, R.id.textViewConnectWith));
        // Gender and age from the code are shown joined as "gender, age", so "Male" and "45" give
        // "Male, 45".
        assertEquals("Male, 45", text(confirm, R.id.textViewGenderAge));
        assertEquals("Manila, Philippines", text(confirm, R.id.textViewLocation));
        assertEquals("Hello", text(confirm, R.id.textViewStatus));

        // Back out of it: nothing is sent; then scan again from my code's screen.
        confirm.onBackPressed();
        app.run(1000);
        // After the back press and a second of running, none of the presences received so far may
        // be a subscribe.
        assertTrue(received.stream().noneMatch(p -> p.getType() == Presence.Type.subscribe));
        // The code screen is still open under the closed confirmation screen, so Read QR starts
        // the scanner again for the second scan.
        myCode.findViewById(R.id.buttonReadQR).performClick();
        confirm = scan(app, code(friend, "Sam", "Male", "45", "Manila, Philippines", "Hello"));
        confirm.findViewById(R.id.buttonOk).performClick();
        // Only a subscribe sent from my bare JID that carries the qrsubscribe extension ends the
        // wait; any other presence the friend gets is ignored.
        app.runUntil(() -> received.stream().anyMatch(p -> p.getType() == Presence.Type.subscribe
                && p.getFrom().equals(Accounts.jid(me))
                && p.getExtension("qrsubscribe", "urn:xmpp:qrsubscribe") != null), 10000);
        // The app then shows the People tab.
        app.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentHolderMain) instanceof PeopleFragment, 5000);
        // Closes the second connection opened for this test.
        friendsPhone.disconnect();
    }

    @Test
    public void aScannedProfileOpensAChatWithThatPerson() throws Exception {
        Accounts friend = Accounts.register("chat").completeProfile("Cy");
        AppDriver app = HomeSetup.loggedIn(Accounts.register("chtr").completeProfile("Tia"));
        openScanner(app, openHome(app));
        // The status is the four-letter text "null", not a JSON null.
        ConfirmationActivity confirm = scan(app, code(friend, "Cy", "Female", "30", "Cebu", "null"));
        confirm.findViewById(R.id.buttonViewProfile).performClick();
        DisplayProfileQR profile = app.until(DisplayProfileQR.class, 2000);
        assertEquals("Female, 30", text(profile, R.id.textViewGenderAge));
        // The profile screen shows the location with "From " in front, unlike the confirmation
        // screen.
        assertEquals("From Cebu", text(profile, R.id.textViewLocation));
        profile.findViewById(R.id.buttonSendMsg).performClick();
        MessagingConversationActivity chat = app.until(MessagingConversationActivity.class, 2000);
        // The chat screen is started with the friend's JID, built as user name, "@" and the IM
        // host, in its "jid" extra.
        assertEquals(friend.userName + "@" + Constants.IM_HOST, chat.getIntent().getStringExtra("jid"));
    }

    @Test
    public void aCodeThatIsNotTheAppsShowsItsError() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("othr").completeProfile("Oli"));
        openScanner(app, openHome(app));
        // Plain text that is not profile JSON; the app is expected to toast and close the
        // confirmation screen.
        ConfirmationActivity confirm = scan(app, "https://example.com/menu");
        assertEquals("Failed to scan QR code", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void connectingAfterAScanFromTheConnectTabShowsThePeopleTab() throws Exception {
        Accounts friend = Accounts.register("ctab").completeProfile("Cal");
        AppDriver app = HomeSetup.loggedIn(Accounts.register("ctbs").completeProfile("Dee"));
        MainActivity main = (MainActivity) app.current();
        main.findViewById(R.id.buttonConnect).performClick();
        app.run(300);
        ListView rows = main.findViewById(R.id.listViewConnect);
        // Taps the second row of the Connect list (position 1, id 1), which the test expects to
        // open the scanner that scan waits for.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        app.runUntil(Session::xmppLoggedIn, 10000);
        scan(app, code(friend, "Cal", "Male", "40", "Cebu", "Hi")).findViewById(R.id.buttonOk).performClick();
        app.runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentHolderMain) instanceof PeopleFragment, 10000);
    }

    /** Opens my QR code from the Home tab's action bar and taps "Read QR". */
    private static GenerateQRCodeActivity openScanner(AppDriver app, MainActivity main) throws Exception {
        // Clicks the QR code item in the Home tab's action bar menu through the activity's shadow.
        shadowOf(main).clickMenuItem(R.id.action_qrcode);
        GenerateQRCodeActivity myCode = app.until(GenerateQRCodeActivity.class, 2000);
        myCode.findViewById(R.id.buttonReadQR).performClick();
        return myCode;
    }

    /** The text of the code a user's phone shows (GenerateQRCodeActivity's fields). */
    private static String code(Accounts user, String name, String gender, String age, String city, String status) {
        // The property names are the ones the confirmation and profile screens read; every value
        // is added as a string, age included.
        JsonObject json = new JsonObject();
        json.addProperty("gender", gender);
        json.addProperty("age", age);
        json.addProperty("location", city);
        json.addProperty("status", status);
        json.addProperty("jid", Accounts.jid(user));
        json.addProperty("profileName", name);
        return json.toString();
    }

    /**
     * The camera sees the code, held at a slight tilt that changes from frame to frame as a hand
     * moves; a frame goes to the scanner whenever it asks for one. Returns the confirmation screen
     * it leads to.
     */
    private static ConfirmationActivity scan(AppDriver app, String text) throws Exception {
        CaptureActivity scanner = app.until(CaptureActivity.class, 2000);
        // The scanner's camera is read from its private field, so the test can push preview frames
        // into its callback.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A requested size of 0 x 0 makes ZXing return the code at one pixel per module, with its
        // quiet zone, and frame scales it up.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        // Sends at most 50 frames, 200 ms apart, and stops as soon as the current screen is no
        // longer the scanner.
        for (int i = 0; i < 50 && app.current() == scanner; i++) {
            // The tilt alternates in sign and shifts with i % 5: i = 0 gives 3°, i = 1 gives -4°,
            // i = 2 gives 1°, i = 3 gives -6°, i = 4 gives -1°, so every angle lies between -7°
            // and 3°.
            shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height, (i % 2 == 0 ? 3 : -3) - i % 5));
            app.run(200);
        }
        // If no frame was decoded, no confirmation screen appears and this wait ends the test.
        return app.until(ConfirmationActivity.class, 1000);
    }

    /** A preview frame (NV21: luminance, then neutral chroma) showing the code black on white, turned by the angle. */
    private static byte[] frame(BitMatrix code, int width, int height, double degrees) {
        // An NV21 frame holds width × height luminance bytes followed by half as many interleaved
        // chroma bytes; for 640 × 480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, giving a grey image; the luminance part is overwritten pixel by
        // pixel below.
        Arrays.fill(frame, (byte) 128);
        // The code fills 75% of the frame's shorter side; for a 480-pixel height and a 29-module
        // matrix, one module spans about 12.4 pixels.
        double scale = 0.75 * Math.min(width, height) / code.getWidth();
        double cos = Math.cos(Math.toRadians(degrees)), sin = Math.sin(Math.toRadians(degrees));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = x - width / 2.0, dy = y - height / 2.0;
                // Each frame pixel is rotated back about the frame's centre and mapped to matrix
                // coordinates about the code's centre. floor, rather than an int cast, sends
                // offsets such as -0.5 to -1, outside the code, instead of onto column 0.
                int u = (int) Math.floor((cos * dx + sin * dy) / scale + code.getWidth() / 2.0);
                int v = (int) Math.floor((-sin * dx + cos * dy) / scale + code.getHeight() / 2.0);
                // Pixels that map outside the matrix stay white, which also leaves a white border
                // around the code.
                boolean black = u >= 0 && v >= 0 && u < code.getWidth() && v < code.getHeight() && code.get(u, v);
                // (byte) 255 is stored as -1 but is read as unsigned luminance, so the pixel is
                // full white.
                frame[y * width + x] = black ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    /**
     * Reads a TextView's text by id; the id must belong to a TextView or the cast fails.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
