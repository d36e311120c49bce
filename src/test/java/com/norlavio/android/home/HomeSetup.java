package com.norlavio.android.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/**
 * The Home tab opened, two XMPP clients made contacts, and one-colour photos in the local S3
 * server's users bucket, for the Home, gallery and QR tests (beside Home and Session).
 */
public class HomeSetup {

    /** Starts the app as a new process and taps Log in with the account's e-mail and password (Home.loggedIn without the wait). */
    public static AppDriver startLogIn(Accounts account) throws Exception {
        AppDriver app = Home.launch();
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introLogin).performClick();
        LoginActivity login = app.until(LoginActivity.class, 2000);
        ((EditText) login.findViewById(R.id.usernameText)).setText(account.email);
        ((EditText) login.findViewById(R.id.passwordText)).setText(account.password);
        login.findViewById(R.id.loginButton).performClick();
        return app;
    }

    /** Opens the Home tab from the bottom menu. */
    public static MainActivity openHome(AppDriver app) throws Exception {
        MainActivity main = (MainActivity) app.current();
        main.findViewById(R.id.buttonHome).performClick();
        app.run(300);
        return main;
    }

    /** Makes the two clients' accounts contacts of each other (subscription both); returns the first. */
    public static XMPPTCPConnection connect(XMPPTCPConnection one, XMPPTCPConnection other) throws Exception {
        String oneJid = one.getUser().split("/")[0], otherJid = other.getUser().split("/")[0];
        Roster.getInstanceFor(one).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        Roster.getInstanceFor(other).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        Roster.getInstanceFor(one).createEntry(otherJid, null, null);
        Roster.getInstanceFor(other).createEntry(oneJid, null, null);
        for (int i = 0; i < 50; i++) {
            RosterEntry entry = Roster.getInstanceFor(one).getEntry(otherJid);
            if (entry != null && entry.getType() == RosterPacket.ItemType.both) {
                return one;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no mutual subscription");
    }

    /** Whether the image view shows a bitmap of about the given colour. */
    public static boolean isColour(ImageView view, int rgb) {
        return view.getDrawable() instanceof BitmapDrawable && isColour(((BitmapDrawable) view.getDrawable()).getBitmap(), rgb);
    }

    /** Whether the bitmap's centre has about the given colour. */
    public static boolean isColour(Bitmap bitmap, int rgb) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((pixel >> shift) & 0xFF) - ((rgb >> shift) & 0xFF)) > 16) {
                return false;
            }
        }
        return true;
    }

    public static Bitmap bitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** A 32 x 32 image of one colour. */
    public static BufferedImage image(int rgb) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    /** Stores a one-colour JPEG under the key in the local S3 server's users bucket, as another device would. */
    public static void putPhoto(String key, int rgb) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image(rgb), "jpg", bytes);
        HttpURLConnection put = (HttpURLConnection) new URL(usersBucket() + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(bytes.toByteArray());
        }
        assertEquals(200, put.getResponseCode());
    }

    /** An object of the local S3 server's users bucket. */
    public static byte[] getPhoto(String key) throws Exception {
        try (InputStream in = new URL(usersBucket() + key).openStream()) {
            return in.readAllBytes();
        }
    }

    public static String usersBucket() {
        return System.getProperty("s3.endpoint") + "/example-bucket.users/";
    }
}
