/*
 * Robolectric tests that drive the login screen against the app's servers: an email and password
 * login that fails once and then succeeds, a Facebook login that is cancelled and then succeeds,
 * and a Facebook profile that has no email. The setup method runs before each test; it ends any
 * earlier session and marks the introduction as seen, so each launch lands on LoginActivity. The
 * Facebook tests put the login outcome, the token and the profile JSON in system properties before
 * launching the app. They then use facebookAnswers to hand the Facebook screen's result back. The
 * teardown method removes those properties after every test.
 */
package com.norlavio.android.login;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The app's "cheers_data" preferences, which the tests read to check what a login wrote there,
     * such as wallet_email and login_method.
     */
    private SharedPreferences prefs;

    @Before
    public void freshStartAfterTheIntroduction() {
        // Ends the session an earlier test in this JVM left open before this test launches the
        // app.
        Session.endProcess();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cheers_data", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the test calls
        // AppDriver.launch.
        prefs.edit().putBoolean("seen_intro", true).commit();
    }

    @After
    public void noFacebookUser() {
        // Without this, a later test in the same JVM would inherit the Facebook outcome and
        // profile that an earlier test set.
        System.clearProperty("facebook.login.result");
        System.clearProperty("facebook.login.token");
        System.clearProperty("facebook.me.json");
    }

    @Test
    public void logInWithEmailAndPasswordStoresTheAccountConnectsAndOpensMain() throws Exception {
        // The profile name given here is the one asserted on the stored profile after login.
        Session account = Session.create("Ann");
        AppDriver app = AppDriver.launch();
        LoginActivity login = app.until(LoginActivity.class, 5000);
        EditText email = (EditText) login.findViewById(R.id.usernameText);
        EditText password = (EditText) login.findViewById(R.id.passwordText);

        email.setText(account.email);
        // The button stays disabled while the password field is still empty.
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        password.setText("wrong-password1");
        login.findViewById(R.id.loginButton).performClick();
        // Gives the rejected login time to come back and raise its alert before the dialog is
        // read.
        app.run(1500);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_authentication_failed), shadowOf(failed).getMessage().toString());
        // The failure alert is dismissed so the second attempt runs on an uncovered screen.
        failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        password.setText(account.password);
        login.findViewById(R.id.loginButton).performClick();
        MainActivity main = app.until(MainActivity.class, 10000);
        // XMPP login and the stored wallet email are not both in place when MainActivity appears,
        // so the test runs the app for up to 20 s until both are.
        app.runUntil(() -> Session.xmppLoggedIn() && !prefs.getString("wallet_email", "").isEmpty(), 20000);

        DatabaseHelper db = new DatabaseHelper(main);
        UserProfile stored = db.getLoggedInUserProfile();
        assertEquals(account.userName, stored.getUserName());
        assertEquals("Ann", stored.getProfileName());
        assertEquals("Everyone", stored.getSearchPermission());
        // Logging in must also have filled these lookup tables in the local database.
        assertFalse(db.getLookupArray("gender").isEmpty());
        assertFalse(db.getLookupArray("privacy_permission").isEmpty());
        assertEquals(account.email, prefs.getString("wallet_email", ""));
        XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnectionInstance();
        assertTrue(connection.isAuthenticated());
        // The connection's user is a full JID of the form name@domain/resource, so only the part
        // before "@" is matched.
        assertTrue(connection.getUser().startsWith(account.userName + "@"));
    }

    @Test
    public void aCancelledFacebookLoginLeavesTheScreenUsableAndASuccessfulOneOpensMain() throws Exception {
        Session account = Session.create("Ben");
        System.setProperty("facebook.login.result", "success");
        // nanoTime gives a different token on each run.
        System.setProperty("facebook.login.token", "fb" + System.nanoTime());
        // The profile carries the account's email, so the Facebook login resolves to Ben's
        // account.
        System.setProperty("facebook.me.json", "{\"id\":\"4711\",\"name\":\"Ben\",\"email\":\"" + account.email + "\"}");
        AppDriver app = AppDriver.launch();
        LoginActivity login = app.until(LoginActivity.class, 5000);

        facebookAnswers(login, Activity.RESULT_CANCELED);
        app.run(500);
        // The cancelled result must leave no dialog showing over the login screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        facebookAnswers(login, Activity.RESULT_OK);
        MainActivity main = app.until(MainActivity.class, 10000);
        app.run(3000);
        assertEquals("facebook", new DatabaseHelper(main).getLoggedInUserProfile().getLoginType());
        // After a Facebook login, login_method is stored as true.
        assertTrue(prefs.getBoolean("login_method", false));
    }

    @Test
    public void aFacebookUserWithoutAnEmailGetsAPromptAndAScreenNoProgressCovers() throws Exception {
        System.setProperty("facebook.login.result", "success");
        System.setProperty("facebook.login.token", "fb" + System.nanoTime());
        // This profile has no "email" field.
        System.setProperty("facebook.me.json", "{\"id\":\"4713\",\"name\":\"Noa\"}");
        AppDriver app = AppDriver.launch();
        LoginActivity login = app.until(LoginActivity.class, 5000);

        facebookAnswers(login, Activity.RESULT_OK);
        app.run(500);
        assertEquals(login.getString(R.string.facebook_login_authentication_failed_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Every dialog shown is checked, so that no ProgressDialog is still showing behind the
        // prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /** Taps the Facebook button and hands the Facebook screen's result back as the system does. */
    private void facebookAnswers(LoginActivity login, int resultCode) {
        // The pause, result and resume steps follow the order in which the system delivers
        // onActivityResult, between onPause and onResume; the Intent is the one the button click
        // started.
        login.findViewById(R.id.fbLoginButton).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(login);
        shadowOf(login).receiveResult(facebook, resultCode, null);
        instrumentation.callActivityOnResume(login);
    }
}
