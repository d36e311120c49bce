package com.norlavio.android.wallet;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.main.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Wallets on the local backend, brought to a state over HTTP as the app, the mailed link and the
 * payment page would, and the app started and logged in up to its Wallet tab.
 */
public class Wallets {

    /** A new account with a profile whose e-mail is confirmed through the link the backend mailed. */
    public static Accounts verified(String prefix) throws IOException {
        Accounts account = Accounts.register(prefix).completeProfile("Wally");
        String log = Accounts.runFile("backend-mail.log");
        String mark = "To: " + account.email + "\nSubject: Confirm your e-mail\nOpen ";
        int at = log.lastIndexOf(mark) + mark.length();
        try (InputStream in = new URL(log.substring(at, log.indexOf('\n', at))).openStream()) {
            in.readAllBytes();
        }
        return account;
    }

    /** A verified account whose KYC details were sent (kyc/update), once the backend's review made it "Active Level 1". */
    public static Accounts active(String prefix) throws Exception {
        Accounts account = verified(prefix);
        JsonObject kyc = new JsonObject();
        kyc.addProperty("firstName", "Wally");
        kyc.addProperty("lastName", "Lee");
        kyc.addProperty("city", "Manila");
        kyc.addProperty("country", "PH");
        JsonObject body = identity(account);
        body.add("kycRequirement", kyc);
        Accounts.post("kyc/update", body);
        long end = System.currentTimeMillis() + 120000;
        while (!status(account).equals("Active Level 1") && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        return account;
    }

    /** The wallet status wallet/get answers for the account. */
    static String status(Accounts account) throws IOException {
        return Accounts.post("wallet/get", identity(account)).getAsJsonObject("cheersWalletStatus").get("name").getAsString();
    }

    /** A top-up paid on the payment page: the page server registers it, then the app applies it (payments/topup). */
    public static void topUp(Accounts account, double amount) throws IOException {
        String id = "T" + System.nanoTime();
        JsonObject paid = new JsonObject();
        paid.addProperty("transactionId", id);
        paid.addProperty("userName", account.userName);
        paid.addProperty("amount", amount);
        paid.addProperty("type", "topup");
        Accounts.post("payments/register-transaction", paid);
        JsonObject apply = new JsonObject();
        apply.addProperty("transactionId", id);
        apply.addProperty("paymentMethodId", 1);
        Accounts.post("payments/topup", apply);
    }

    /** A gift of the given amount, as the app sends one in a conversation (trades/initiate/gift). */
    public static void gift(Accounts from, Accounts to, double amount) throws IOException {
        JsonObject body = identity(from);
        body.addProperty("recipientUserName", to.userName);
        body.addProperty("freezeAmount", amount);
        Accounts.post("trades/initiate/gift", body);
    }

    /** Starts the app, logs the account in and taps the Wallet tab; the main screen is shown. */
    public static MainActivity openWallet(AppDriver app, Accounts account) throws Exception {
        MainActivity main = login(app, account);
        main.findViewById(R.id.buttonWallet).performClick();
        return main;
    }

    /** Starts the app and logs the account in from the introduction; the main screen is shown. */
    public static MainActivity login(AppDriver app, Accounts account) throws Exception {
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introLogin).performClick();
        LoginActivity login = app.until(LoginActivity.class, 2000);
        ((EditText) login.findViewById(R.id.usernameText)).setText(account.email);
        ((EditText) login.findViewById(R.id.passwordText)).setText(account.password);
        login.findViewById(R.id.loginButton).performClick();
        return app.until(MainActivity.class, 10000);
    }

    /** Types the text into the screen's text field. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Runs the app until the condition holds, for at most the given time. */
    public static void runUntil(AppDriver app, BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            app.run(100);
        }
    }

    /** A request body naming the account, as the app's requests do. */
    public static JsonObject identity(Accounts account) {
        JsonObject body = new JsonObject();
        body.addProperty("email", account.email);
        body.addProperty("accessToken", account.accessToken);
        return body;
    }
}
