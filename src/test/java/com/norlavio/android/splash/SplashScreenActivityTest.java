/*
 * Checks the two start-up routes out of the splash screen. With the introduction marked as seen
 * and no stored user, the app must reach login. With a stored user, it must reach the main screen,
 * log the start on the backend and authenticate over XMPP as that user.
 */
package com.norlavio.android.splash;

import android.content.Context;

import com.norlavio.android.AppDriver;
import com.norlavio.android.Session;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void startWithoutStoredUserAfterTheIntroductionOpensLogin() throws Exception {
        // commit writes the seen_intro flag synchronously before launch, so the introduction is
        // skipped.
        RuntimeEnvironment.getApplication().getSharedPreferences("cheers_data", Context.MODE_PRIVATE)
                .edit().putBoolean("seen_intro", true).commit();
        AppDriver.launch().until(LoginActivity.class, 5000);
    }

    @Test
    public void startWithAStoredUserOpensMainLogsTheStartAndConnects() throws Exception {
        Session account = Session.create("Cid");
        account.logIn();
        // Ends the process after logging in, so the launch below starts fresh with only the stored
        // user.
        Session.endProcess();
        // The piece count from split grows with each "updateUserLogs -> 1000" entry, so a larger
        // count after launch shows the start was logged.
        int logsBefore = Session.backendLog().split("updateUserLogs -> 1000").length;

        AppDriver app = AppDriver.launch();
        app.until(MainActivity.class, 5000);
        // The XMPP log-in can lag behind the main screen, so it gets its own wait of up to 20000.
        app.runUntil(Session::xmppLoggedIn, 20000);

        assertTrue(Session.backendLog().split("updateUserLogs -> 1000").length > logsBefore);
        XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnectionInstance();
        assertTrue(connection.isAuthenticated());
        // The connection's user must begin with the account's userName followed by "@".
        assertTrue(connection.getUser().startsWith(account.userName + "@"));
    }
}
