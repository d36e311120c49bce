/*
 * Drives the registration form end to end through the running app and checks the outcome on the
 * next screen, in a prompt, or through a backend log-in. register() launches the app, taps from
 * the introduction to the form, fills it and submits. Tests then wait for a screen or use
 * promptSaying to wait for a message. The Facebook test sets its answers through system
 * properties, and the @After method clears them so later tests start without them. Other tests in
 * the package reuse both static helpers.
 */
package com.norlavio.android.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.introduction.IntroductionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /** Starts the app, goes from the introduction to Register and submits the form. */
    static AppDriver register(String email, String password) throws Exception {
        AppDriver app = AppDriver.launch();
        // The introduction is given 5000 to appear and the form 2000, each as the limit passed to
        // until.
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introRegister).performClick();
        RegisterActivity register = app.until(RegisterActivity.class, 2000);
        ((EditText) register.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) register.findViewById(R.id.editTextPassword)).setText(password);
        ((EditText) register.findViewById(R.id.editTextConfirmPassword)).setText(password);
        register.findViewById(R.id.registerCreateAccount).performClick();
        return app;
    }

    /** Runs the app until the latest prompt shows the given message, and returns that prompt. */
    static AlertDialog promptSaying(AppDriver app, String message) throws Exception {
        // Polls at most 100 times and advances the app by run(100) between checks before failing.
        // Only the newest alert dialog is looked at, so a matching prompt that another dialog has
        // already replaced does not count. String.valueOf turns a null message into "null", so
        // equals never throws.
        for (int i = 0; i < 100; i++) {
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            if (prompt != null && prompt.isShowing() && message.equals(String.valueOf(shadowOf(prompt).getMessage()))) {
                return prompt;
            }
            app.run(100);
        }
        throw new AssertionError("no prompt saying: " + message);
    }

    @Test
    public void registeringWithEmailOpensTheProfileScreen() throws Exception {
        String email = Accounts.freshEmail("reg");
        // Only the arrival on the profile screen is awaited, with a 10000 limit; the backend
        // log-in below then checks the new account.
        register(email, Accounts.PASSWORD).until(RegistrationDataActivity.class, 10000);

        JsonObject login = Accounts.login(email, Accounts.PASSWORD);
        // The top-level code and the profile's own code are checked separately.
        assertEquals("1000", login.get("responseCode").getAsString());
        assertEquals("1052", login.getAsJsonObject("userProfileResponse").get("responseCode").getAsString());
    }

    @Test
    public void anEmailAlreadyRegisteredShowsItsMessage() throws Exception {
        // Registers the account beforehand through Accounts, so the form then submits an address
        // that is already taken.
        Accounts account = Accounts.register("reg");
        AppDriver app = register(account.email, Accounts.PASSWORD);
        // The expected text comes from the app's string resource, so the check follows that
        // resource.
        promptSaying(app, app.current().getString(R.string.registration_error_account_already_used));
        // The failed attempt must leave the user on the form.
        assertTrue(app.current() instanceof RegisterActivity);
    }

    @After
    public void noFacebookUser() {
        // Runs after every test and removes all three properties the Facebook test sets.
        System.clearProperty("facebook.login.result");
        System.clearProperty("facebook.login.token");
        System.clearProperty("facebook.me.json");
    }

    @Test
    public void aCancelledFacebookSignUpOrOneWithoutAnEmailLeavesTheFormUsable() throws Exception {
        AppDriver app = AppDriver.launch();
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introRegister).performClick();
        RegisterActivity register = app.until(RegisterActivity.class, 2000);

        // First the cancelled case; run(500) gives its callbacks time before the form is checked.
        facebookAnswers(register, Activity.RESULT_CANCELED);
        app.run(500);
        assertUsable(register);

        System.setProperty("facebook.login.result", "success");
        System.setProperty("facebook.login.token", "fb" + System.nanoTime());
        // The profile JSON carries an id and a name but no email.
        System.setProperty("facebook.me.json", "{\"id\":\"4712\",\"name\":\"Noel\"}");
        facebookAnswers(register, Activity.RESULT_OK);
        // The neutral button closes the failure prompt before the form is checked again.
        promptSaying(app, register.getString(R.string.facebook_login_authentication_failed_message))
                .getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertUsable(register);
    }

    /** Taps the Facebook button and hands the Facebook screen's result back as the system does. */
    private static void facebookAnswers(RegisterActivity register, int resultCode) {
        register.findViewById(R.id.fbLoginButton).performClick();
        // Takes the intent the button started and returns it to the activity with the given code
        // and no data.
        Intent facebook = shadowOf(register).getNextStartedActivity();
        shadowOf(register).receiveResult(facebook, resultCode, null);
    }

    /** No progress dialog covers the form and its Create account button shows. */
    private static void assertUsable(RegisterActivity register) {
        // Fails only if a ProgressDialog among the dialogs shown so far is still showing; other
        // dialog types are ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertEquals(View.VISIBLE, register.findViewById(R.id.registerCreateAccount).getVisibility());
    }
}
