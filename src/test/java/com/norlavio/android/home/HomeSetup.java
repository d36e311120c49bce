package com.norlavio.android.home;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.main.MainActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/**
 * The app started and logged in through its login screen, the Home tab and its rows opened as a
 * user taps them, chat messages sent and stored, and one-colour photos in the local S3 server's
 * users bucket, for the Home, gallery and QR tests.
 */
public class HomeSetup {

    /**
     * Starts the app as a new process would: the signed-in profile and the XMPP session that an
     * earlier test of this JVM left in the app's singletons are dropped first.
     */
    public static AppDriver launch() {
        Session.endProcess();
        return AppDriver.launch();
    }

    /** Starts the app, logs in with the account from the login screen and waits for the main screen. */
    public static AppDriver loggedIn(Accounts account) throws Exception {
        AppDriver app = startLogIn(account);
        app.until(MainActivity.class, 10000);
        return app;
    }

    /** Starts the app as a new process and taps Log in with the account's e-mail and password (loggedIn without the wait). */
    public static AppDriver startLogIn(Accounts account) throws Exception {
        AppDriver app = launch();
        Session.startLogIn(app, account);
        return app;
    }

    /** On the main screen, taps Home in the bottom menu, then the Home tab's row; waits for its screen. */
    public static <T extends Activity> T open(AppDriver app, int row, Class<T> screen) throws Exception {
        app.until(MainActivity.class, 2000);
        openHome(app).findViewById(row).performClick();
        return app.until(screen, 5000);
    }

    /** Opens the Home tab from the bottom menu. */
    public static MainActivity openHome(AppDriver app) throws Exception {
        MainActivity main = (MainActivity) app.current();
        main.findViewById(R.id.buttonHome).performClick();
        app.run(300);
        return main;
    }

    /** Sends a text chat message the way the app does: type chat, subject "chat". */
    public static void send(XMPPTCPConnection from, Accounts to, String text) throws Exception {
        Message message = new Message(Accounts.jid(to), Message.Type.chat);
        message.setSubject("chat");
        message.setBody(text);
        from.sendStanza(message);
    }

    /** The bodies of the chat messages the app has stored on this device. */
    public static List<String> storedMessages(Context context) {
        List<String> bodies = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("cheers_data.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT body FROM conversations", null)) {
            while (cursor.moveToNext()) {
                bodies.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return bodies;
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

    /** The text fields under the view (e.g. a dialog's decor view), added to found in layout order. */
    public static List<EditText> editTexts(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    public static String usersBucket() {
        return System.getProperty("s3.endpoint") + "/example-bucket.users/";
    }
}
