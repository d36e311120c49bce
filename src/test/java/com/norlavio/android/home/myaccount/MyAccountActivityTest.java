/*
 * Exercises the My account screen end to end against a running backend: email and password
 * changes, the lock after a Facebook login, read-only wallet details, logout, and deletion with an
 * empty or a funded wallet. The static helpers post JSON bodies that carry the account's email and
 * access token and fail the test unless the answer code is 1000. The @BeforeClass method registers
 * the shared account rich and sends its personal data and ID photo when the class starts, so its
 * wallet review runs while the other tests do. The funded-wallet test waits up to 90 seconds for
 * that review, then tops the wallet up.
 */
package com.norlavio.android.home.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.home.myaccount.wallet.PersonalDetailsActivity;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.wallet.topup.PaymentMethodSelectionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    /**
     * Registered once per class in startWalletReview; only the cash-out test uses it, after
     * waitUntilActive.
     */
    private static Accounts rich;

    @Test
    public void changingTheEmailLetsTheUserLogInWithTheNewOne() throws Exception {
        Accounts account = Accounts.register("mail").completeProfile("Mia");
        AppDriver app = HomeSetup.loggedIn(account);
        MyAccountActivity screen = HomeSetup.open(app, R.id.homeMyAccount, MyAccountActivity.class);

        String newEmail = Accounts.freshEmail("new");
        EditText email = (EditText) screen.findViewById(R.id.myAccountEmailField);
        email.setText(newEmail);
        // The new email is submitted through the keyboard's done action on the field itself.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Gives the change request time to finish and its result dialog time to show.
        app.run(1500);

        assertEquals(screen.getString(R.string.change_email_success), message());
        // The new email works together with the unchanged password.
        assertEquals("1000", Accounts.login(newEmail, account.password).get("responseCode").getAsString());
        // The backend's mail log must hold a confirmation mail addressed to the new email.
        assertTrue(Accounts.runFile("backend-mail.log").contains("To: " + newEmail + "\nSubject: Confirm your e-mail"));
    }

    @Test
    public void afterAFacebookLoginTheEmailAndPasswordCannotBeChanged() throws Exception {
        Accounts account = Accounts.register("fb").completeProfile("Fay");
        // These properties describe a successful Facebook login for the registered email; the
        // finally block clears them so they cannot reach other tests in the same JVM.
        System.setProperty("facebook.login.result", "success");
        // nanoTime gives every run a different token.
        System.setProperty("facebook.login.token", "fb-token-" + System.nanoTime());
        System.setProperty("facebook.me.json", "{\"id\":\"42\",\"name\":\"Fay\",\"email\":\"" + account.email + "\"}");
        try {
            AppDriver app = HomeSetup.launch();
            app.until(IntroductionActivity.class, 5000).findViewById(R.id.introLogin).performClick();
            LoginActivity login = app.until(LoginActivity.class, 2000);
            login.findViewById(R.id.fbLoginButton).performClick();
            // The Facebook button starts an activity for result; the test hands LoginActivity a
            // RESULT_OK with no data in its place.
            ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
            shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, null);
            app.until(MainActivity.class, 10000);

            MyAccountActivity screen = HomeSetup.open(app, R.id.homeMyAccount, MyAccountActivity.class);
            // After this login the email field is disabled and the change-password row is GONE.
            assertFalse(screen.findViewById(R.id.myAccountEmailField).isEnabled());
            assertEquals(View.GONE, screen.findViewById(R.id.layoutChangePassword).getVisibility());
        } finally {
            System.clearProperty("facebook.login.result");
            System.clearProperty("facebook.login.token");
            System.clearProperty("facebook.me.json");
        }
    }

    @Test
    public void changingThePasswordRefusesAWrongOldOneAndTakesTheRightOne() throws Exception {
        Accounts account = Accounts.register("pass").completeProfile("Pat");
        AppDriver app = HomeSetup.loggedIn(account);
        // The change-password screen is opened from its row on My account.
        HomeSetup.open(app, R.id.homeMyAccount, MyAccountActivity.class).findViewById(R.id.layoutChangePassword).performClick();
        ChangePasswordActivity screen = app.until(ChangePasswordActivity.class, 2000);

        ((EditText) screen.findViewById(R.id.editTextOldPassword)).setText("Wrong999");
        ((EditText) screen.findViewById(R.id.editTextNewPassword)).setText("Fresh2024");
        ((EditText) screen.findViewById(R.id.editTextConfirmPassword)).setText("Fresh2024");
        screen.findViewById(R.id.buttonChangePassword).performClick();
        app.run(1500);
        assertEquals(screen.getString(R.string.change_password_failed), message());

        ((EditText) screen.findViewById(R.id.editTextOldPassword)).setText(account.password);
        screen.findViewById(R.id.buttonChangePassword).performClick();
        app.run(1500);
        assertEquals(screen.getString(R.string.change_password_success), message());
        assertEquals("1000", Accounts.login(account.email, "Fresh2024").get("responseCode").getAsString());
    }

    @Test
    public void theAccountDetailsShowTheWalletAccountDataReadOnly() throws Exception {
        Accounts account = Accounts.register("kyc").completeProfile("Kim");
        JsonObject kyc = new JsonObject();
        kyc.addProperty("firstName", "Kim");
        kyc.addProperty("lastName", "Reyes");
        // The mobile number is "0917" plus up to seven digits from nanoTime, for example
        // 09171234567, so each run sends a different number.
        kyc.addProperty("mobileNumber", "0917" + System.nanoTime() % 10000000);
        kycUpdate(account, kyc);

        AppDriver app = HomeSetup.loggedIn(account);
        MyAccountActivity myAccount = HomeSetup.open(app, R.id.homeMyAccount, MyAccountActivity.class);
        myAccount.findViewById(R.id.layoutAccountDetails).performClick();
        PersonalDetailsActivity screen = app.until(PersonalDetailsActivity.class, 2000);
        // Gives the details screen time to load the wallet account data.
        app.run(1500);

        EditText lastName = (EditText) screen.findViewById(R.id.personalDetailsLastName);
        assertEquals("Reyes", lastName.getText().toString());
        // The last name is shown but disabled, and the activation layout is GONE, so the data is
        // read-only here.
        assertFalse(lastName.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.walletActivationLayout).getVisibility());
    }

    @Test
    public void loggingOutClearsTheSessionAndTheNextStartShowsTheLoginScreen() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("out").completeProfile("Otto"));
        MyAccountActivity screen = HomeSetup.open(app, R.id.homeMyAccount, MyAccountActivity.class);
        screen.findViewById(R.id.buttonLogout).performClick();
        app.until(LoginActivity.class, 5000);
        app.run(1000);

        // Logout leaves no XMPP connection instance behind.
        assertNull(ConnectionProvider.getInstance().getConnectionInstance());
        // login_method is removed from the preferences, while registration_id is set to an empty
        // string rather than removed: the null default would fail the check.
        assertFalse(screen.getSharedPreferences("cheers_data", Context.MODE_PRIVATE).contains("login_method"));
        assertEquals("", screen.getSharedPreferences("SplashScreenActivity", Context.MODE_PRIVATE)
                .getString("registration_id", null));
        // A fresh launch after logout also lands on the login screen.
        HomeSetup.launch().until(LoginActivity.class, 5000);
    }

    @Test
    public void deletingAnAccountWithAnEmptyWalletBlocksItAndShowsTheLoginScreen() throws Exception {
        Accounts account = Accounts.register("del").completeProfile("Dee");
        AppDriver app = HomeSetup.loggedIn(account);
        MyAccountActivity screen = HomeSetup.open(app, R.id.homeMyAccount, MyAccountActivity.class);
        screen.findViewById(R.id.buttonDelete).performClick();
        // The positive button of the confirm dialog goes ahead with the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.until(LoginActivity.class, 5000);

        // The deleted account's login now answers 1005 instead of the 1000 a working login gives.
        assertEquals("1005", Accounts.login(account.email, account.password).get("responseCode").getAsString());
        HomeSetup.launch().until(LoginActivity.class, 5000);
    }

    @Test
    public void onAGermanDeviceAnAccountWithAnEmptyWalletCanBeDeletedAfterTheWalletWasShown() throws Exception {
        // Locale.setDefault is JVM-wide, so the device locale is saved and restored in finally.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Accounts account = Accounts.register("dede").completeProfile("Dirk");
            AppDriver app = HomeSetup.loggedIn(account);
            // The wallet is shown under the German default locale before My account is opened for
            // deletion.
            app.current().findViewById(R.id.buttonWallet).performClick();
            app.run(2000);
            MyAccountActivity screen = HomeSetup.open(app, R.id.homeMyAccount, MyAccountActivity.class);
            screen.findViewById(R.id.buttonDelete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.until(LoginActivity.class, 5000);
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void deletingIsRefusedWhileTheWalletHoldsMoneyAndOffersTheCashOut() throws Exception {
        // Uses the shared account whose review began in startWalletReview, and waits for its
        // wallet to be active before the top-up.
        waitUntilActive(rich);
        AppDriver app = HomeSetup.loggedIn(rich);
        // Money arrives after the login, through the payment page.
        topUp(rich, 25);
        MyAccountActivity screen = HomeSetup.open(app, R.id.homeMyAccount, MyAccountActivity.class);
        // Gives My account time to come up before the delete tap.
        app.run(1000);
        screen.findViewById(R.id.buttonDelete).performClick();
        app.run(200);

        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message shows the topped-up amount of 25 as 25.00.
        assertTrue(message().contains("25.00"));
        assertFalse(options.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());   // Donate
        options.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();              // Cash out
        PaymentMethodSelectionActivity cashOut = app.until(PaymentMethodSelectionActivity.class, 2000);
        // The lookup's default is true, so only an explicit false extra passes: the payment screen
        // is opened for cash-out, not for a top-up.
        assertFalse(cashOut.getIntent().getBooleanExtra("bundle_key_topup", true));
        // The refused deletion left the account able to log in.
        assertEquals("1000", Accounts.login(rich.email, rich.password).get("responseCode").getAsString());
    }

    private static String message() {
        // Reads the message text of the latest alert dialog through its Robolectric shadow.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Sends the personal data and the ID of a new account, so its wallet is reviewed while the
     * other tests run: the backend keeps an activation pending for its review time (REVIEW_SECONDS).
     */
    @BeforeClass
    public static void startWalletReview() throws Exception {
        rich = Accounts.register("rich").completeProfile("Ric");
        JsonObject kyc = new JsonObject();
        kyc.addProperty("firstName", "Ric");
        kycUpdate(rich, kyc);
        // Sent without a session (account null), with a photo key under the account's user name.
        call("wallet/processphoto", null, "photokey", rich.userName + "/id/merged.jpg");
    }

    static void waitUntilActive(Accounts account) throws Exception {
        // Deadline of 90 seconds of wall-clock time; the loop ends on "Active Level 2" or at the
        // deadline without failing, and every poll must still answer 1000.
        long end = System.currentTimeMillis() + 90000;
        while (!"Active Level 2".equals(call("wallet/get", account).getAsJsonObject("cheersWalletStatus")
                .get("name").getAsString()) && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
        }
    }

    /** Tops the wallet up as the payment page (which reports the transaction) and the app's payments/topup call do. */
    static void topUp(Accounts account, int amount) throws Exception {
        // nanoTime makes each transaction id unique.
        String transaction = "T" + System.nanoTime();
        // The transaction is registered with its user and amount before payments/topup, which
        // names it only by its id.
        call("payments/register-transaction", null, "transactionId", transaction, "userName", account.userName,
                "amount", String.valueOf(amount));
        call("payments/topup", null, "transactionId", transaction);
    }

    /** Sends wallet-account (KYC) data as the activation screen does: the wallet becomes "Pending Activation Level 1". */
    static void kycUpdate(Accounts account, JsonObject kyc) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email", account.email);
        body.addProperty("accessToken", account.accessToken);
        body.add("kycRequirement", kyc);
        // Any answer other than 1000 fails the test.
        assertEquals("1000", Accounts.post("kyc/update", body).get("responseCode").getAsString());
    }

    /** A backend call with the account's session (when given) and the named values; it must succeed. */
    static JsonObject call(String path, Accounts account, String... namesAndValues) throws Exception {
        JsonObject body = new JsonObject();
        // With a null account no session fields are sent, as startWalletReview and topUp rely on.
        if (account != null) {
            body.addProperty("email", account.email);
            body.addProperty("accessToken", account.accessToken);
        }
        // Values are read in name/value pairs: ("transactionId", "T1") adds one property, and an
        // odd count throws at i + 1.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        JsonObject answer = Accounts.post(path, body);
        // The whole answer is the assertion message, so a failure shows what the backend sent
        // back.
        assertEquals(answer.toString(), "1000", answer.get("responseCode").getAsString());
        return answer;
    }
}
