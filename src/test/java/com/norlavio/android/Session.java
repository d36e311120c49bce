package com.norlavio.android;

import android.content.Context;
import android.widget.EditText;

import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.utils.xmpp.LoginHelper;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * An account with a complete profile (see Accounts), logged in through the app's login screen.
 */
public class Session extends Accounts {

    private Session(String email, String password, String userName, String accessToken) {
        super(email, password, userName, accessToken);
    }

    /** A new account with a unique e-mail, a password and a complete profile named profileName. */
    public static Session create(String profileName) throws IOException {
        Accounts account = Accounts.register("user").completeProfile(profileName);
        return new Session(account.email, account.password, account.userName, account.accessToken);
    }

    /**
     * Starts the app after the introduction was seen and logs in on the login screen, up to the main
     * screen, and lets the XMPP login the main screen starts finish.
     */
    public AppDriver logIn() throws Exception {
        return logIn(this);
    }

    /** The same for any account. */
    public static AppDriver logIn(Accounts account) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("cheers_data", Context.MODE_PRIVATE)
                .edit().putBoolean("seen_intro", true).commit();
        AppDriver app = AppDriver.launch();
        enter(app.until(LoginActivity.class, 5000), account.email, account.password);
        app.until(MainActivity.class, 10000);
        app.runUntil(Session::xmppLoggedIn, 20000);
        return app;
    }

    /** On the started app, taps Log in on the introduction and logs in as the account; returns the main screen. */
    public static MainActivity logIn(AppDriver app, Accounts account) throws Exception {
        startLogIn(app, account);
        return app.until(MainActivity.class, 10000);
    }

    /** The same, up to the tap on Log in with the account's e-mail and password. */
    public static void startLogIn(AppDriver app, Accounts account) throws Exception {
        startLogIn(app, account.email, account.password);
    }

    /** The same with the given e-mail and password (e.g. a mailed temporary one). */
    public static void startLogIn(AppDriver app, String email, String password) throws Exception {
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introLogin).performClick();
        enter(app.until(LoginActivity.class, 2000), email, password);
    }

    private static void enter(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Whether the app's XMPP connection is logged in. */
    public static boolean xmppLoggedIn() {
        XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnectionInstance();
        return connection != null && connection.isAuthenticated();
    }

    /**
     * What the end of the app's process takes with it: the XMPP connection and the profile held in
     * memory (a new process starts with the empty one). The database and the preferences stay.
     */
    public static void endProcess() {
        ConnectionProvider.getInstance().disconnect();
        ConnectionProvider.getInstance().setConnectingFlag(false);
        ConnectionProvider.getInstance().setLoggingInFlag(false);
        UserProfileProvider.getInstance().setUserProfile(new UserProfile());
        // With no credentials, this clears the flag of a login an earlier test left running.
        LoginHelper.getInstance().loginUser();
    }

    /** The backend's log (stubs/servers/start.sh writes it to its run directory). */
    public static String backendLog() throws IOException {
        return Accounts.runFile("backend.log");
    }
}
