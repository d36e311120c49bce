package com.norlavio.android.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.wallet.history.TransactionHistoryActivity;
import com.norlavio.android.wallet.topup.PaymentMethodSelectionActivity;
import com.norlavio.android.wallet.topup.PaymentPage;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wallets on the local backend, brought to a state over HTTP as the app, the mailed link and the
 * payment page would (the backend's own flow), and the app started and logged in up to its Wallet
 * tab and its payment screens.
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
        JsonObject body = Accounts.identity(account);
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
        return Accounts.post("wallet/get", Accounts.identity(account)).getAsJsonObject("cheersWalletStatus").get("name").getAsString();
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
        JsonObject body = Accounts.identity(from);
        body.addProperty("recipientUserName", to.userName);
        body.addProperty("freezeAmount", amount);
        Accounts.post("trades/initiate/gift", body);
    }

    /** Starts the app, logs the account in and taps the Wallet tab; the main screen is shown. */
    public static MainActivity openWallet(AppDriver app, Accounts account) throws Exception {
        MainActivity main = Session.logIn(app, account);
        main.findViewById(R.id.buttonWallet).performClick();
        return main;
    }

    /** Opens the wallet's transaction history from the balance and waits for its first rows. */
    public static TransactionHistoryActivity openHistory(AppDriver app, Accounts account) throws Exception {
        MainActivity main = openWallet(app, account);
        app.runUntil(() -> main.findViewById(R.id.layoutAmountDetails) != null
                && main.findViewById(R.id.layoutAmountDetails).isClickable(), 10000);
        main.findViewById(R.id.layoutAmountDetails).performClick();
        TransactionHistoryActivity history = app.until(TransactionHistoryActivity.class, 2000);
        ListView list = (ListView) history.findViewById(R.id.listViewTransaction);
        app.runUntil(() -> list.getCount() > 0, 5000);
        return history;
    }

    /** Taps the screen's Submit button; returns the dialog that shows after. */
    public static AlertDialog submit(AppDriver app, Activity screen) throws Exception {
        screen.findViewById(R.id.buttonSubmit).performClick();
        app.run(1500);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the text into the screen's text field. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * A new account whose e-mail is confirmed and whose wallet is active at level 2: KYC details,
     * then the ID photo, each reviewed by the backend after REVIEW_SECONDS (1 in the test runs).
     */
    public static Session walletUser(String name) throws Exception {
        Session user = Session.create(name);
        String mail = Accounts.runFile("backend-mail.log");
        int link = mail.indexOf("http", mail.lastIndexOf("To: " + user.email));
        new URL(mail.substring(link, mail.indexOf('\n', link))).openStream().close();
        JsonObject kyc = Accounts.identity(user);
        kyc.add("kycRequirement", new JsonObject());
        Accounts.post("kyc/update", kyc);
        JsonObject photo = new JsonObject();
        photo.addProperty("photokey", user.userName + "/id/merged.jpg");
        Accounts.post("wallet/processphoto", photo);
        Thread.sleep(1500);
        return user;
    }

    /** Tops the wallet up as the payment page and the app's report of it do. */
    public static void topUp(Session user, String amount) throws Exception {
        String end = PaymentPage.pay(System.getProperty("web.pages.url") + "/topup/index.html", user.email, user.password, amount);
        JsonObject report = new JsonObject();
        report.addProperty("transactionId", end.substring(end.indexOf("txnid=") + 6));
        assertEquals("1000", Accounts.post("payments/topup", report).get("responseCode").getAsString());
    }

    /** The wallet balance the backend keeps. */
    public static String balance(Session user) throws Exception {
        return Accounts.post("wallet/get", Accounts.identity(user)).get("amount").getAsString();
    }

    /** Orders the prepaid card and waits until it can be activated; returns its last four digits and activation key. */
    public static String[] orderCard(Session user) throws Exception {
        assertEquals("1000", Accounts.post("payments/order-mastercard", Accounts.identity(user)).get("responseCode").getAsString());
        Thread.sleep(1100);
        return mailedCard(user);
    }

    /** The last four digits and the activation key of the card the backend mailed to the user. */
    public static String[] mailedCard(Session user) throws Exception {
        String mail = Accounts.runFile("backend-mail.log");
        String text = mail.substring(mail.lastIndexOf("To: " + user.email + "\nSubject: Your prepaid MasterCard\n"));
        int digits = text.indexOf("Card ending ") + 12, key = text.indexOf("activation key ") + 15;
        return new String[]{text.substring(digits, digits + 4), text.substring(key, key + 6)};
    }

    /** Activates the ordered card with its mailed key, as the activation screen does. */
    public static void activateCard(Session user) throws Exception {
        JsonObject body = Accounts.identity(user);
        body.addProperty("cardNumber", mailedCard(user)[0]);
        body.addProperty("activationKey", mailedCard(user)[1]);
        assertEquals("1000", Accounts.post("payments/activate-mastercard", body).get("responseCode").getAsString());
    }

    /** Logs the user in and opens the Wallet tab. */
    public static AppDriver atWallet(Session user) throws Exception {
        AppDriver app = user.logIn();
        app.current().findViewById(R.id.buttonWallet).performClick();
        app.run(1500);
        return app;
    }

    /** Taps the wallet's button (top-up or cash-out) and returns the payment-method list once it has loaded. */
    public static PaymentMethodSelectionActivity openList(AppDriver app, int button) throws Exception {
        app.current().findViewById(button).performClick();
        PaymentMethodSelectionActivity list = app.until(PaymentMethodSelectionActivity.class, 3000);
        app.run(1500);
        return list;
    }

    /** Opens the cash-out list and taps its Prepaid MasterCard row (the last); returns the screen it leads to. */
    public static <T extends Activity> T pickCard(AppDriver app, PaymentMethodSelectionActivity list, Class<T> screen) throws Exception {
        ListView methods = (ListView) list.findViewById(R.id.topUpSelectionList);
        shadowOf(methods).performItemClick(methods.getAdapter().getCount() - 1);
        return app.until(screen, 3000);
    }
}
