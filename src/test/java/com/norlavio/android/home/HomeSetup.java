package com.norlavio.android.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertEquals;

/**
 * The app logged in from its start and on its Home tab, a second XMPP client on the local server,
 * and one-colour photos in the local S3 server's users bucket, for the Home, gallery and QR tests.
 */
public class HomeSetup {

    /** Logs the account in from the app's start: introduction, Log in, the main screen. */
    public static AppDriver logIn(Accounts account) throws Exception {
        AppDriver app = startLogIn(account);
        app.until(MainActivity.class, 10000);
        return app;
    }

    /** Starts the app and taps Log in with the account's e-mail and password. */
    public static AppDriver startLogIn(Accounts account) throws Exception {
        // As in a new process: nobody signed in and no XMPP connection (an earlier test's app leaves both).
        UserProfileProvider.getInstance().setUserProfile(null);
        ConnectionProvider.getInstance().disconnect();
        AppDriver app = AppDriver.launch();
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

    /** Runs the app until the condition holds, for at most the given time. */
    public static void waitFor(AppDriver app, BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms on " + app.current().getClass().getSimpleName());
            }
            app.run(100);
        }
    }

    /** Whether the app's XMPP connection is logged in. */
    public static boolean online() {
        XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnectionInstance();
        return connection != null && connection.isAuthenticated();
    }

    /** A second XMPP client on the local server, logged in as the account. */
    public static XMPPTCPConnection xmpp(Accounts account) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(account.userName, account.accessToken.substring(0, 24))
                .setServiceName(Constants.IM_HOST)
                .setHost(System.getProperty("xmpp.host"))
                .setPort(Integer.getInteger("xmpp.port"))
                .setSocketFactory(SSLSocketFactory.getDefault())
                .setResource("Test")
                .build());
        connection.connect();
        connection.login();
        return connection;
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
