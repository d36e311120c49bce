package com.norlavio.android.home;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * The app started and logged in through its login screen, and the Home tab's rows opened as a
 * user taps them.
 */
public class Home {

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
        AppDriver app = launch();
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introLogin).performClick();
        LoginActivity login = app.until(LoginActivity.class, 2000);
        ((EditText) login.findViewById(R.id.usernameText)).setText(account.email);
        ((EditText) login.findViewById(R.id.passwordText)).setText(account.password);
        login.findViewById(R.id.loginButton).performClick();
        app.until(MainActivity.class, 10000);
        return app;
    }

    /** On the main screen, taps Home in the bottom menu, then the Home tab's row; waits for its screen. */
    public static <T extends Activity> T open(AppDriver app, int row, Class<T> screen) throws Exception {
        Activity main = app.until(MainActivity.class, 2000);
        main.findViewById(R.id.buttonHome).performClick();
        app.run(300);
        main.findViewById(row).performClick();
        return app.until(screen, 5000);
    }

    /** Another device of the account: a Smack client logged in to the local XMPP server with the account's XMPP password. */
    public static XMPPTCPConnection xmpp(Accounts account) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(account.userName, account.accessToken.substring(0, 24))
                .setServiceName(Constants.IM_HOST)
                .setHost(System.getProperty("xmpp.host"))
                .setPort(Integer.getInteger("xmpp.port"))
                .setSocketFactory(SSLSocketFactory.getDefault())
                .setResource("test")
                .build());
        connection.connect();
        connection.login();
        return connection;
    }

    /** Sends a text chat message the way the app does: type chat, subject "chat". */
    public static void send(XMPPTCPConnection from, Accounts to, String text) throws Exception {
        Message message = new Message(to.userName + "@" + Constants.IM_HOST, Message.Type.chat);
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
}
