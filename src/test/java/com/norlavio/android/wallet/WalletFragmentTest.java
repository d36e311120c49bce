/*
 * Robolectric tests that run the app against the local backend and check what the Wallet tab shows
 * for each wallet state. Each test builds an account through Wallets or Accounts, launches the app
 * with AppDriver and opens the Wallet tab. It then polls with runUntil until the screen has loaded
 * before it asserts on views, on cached shared preferences or on the backend mail log. The text
 * helper returns "" for a view that is not yet in the hierarchy, so polling conditions can run
 * before the wallet layout exists. The mails helper counts matching mails in the backend's mail
 * log.
 */
package com.norlavio.android.wallet;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.login.SecurityPinActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.utils.data.SharedPreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {

    @Test
    public void anInactiveWalletShowsItsZeroBalanceAndOnlyTheActivateButton() throws Exception {
        // A verified account has confirmed its e-mail but sent no KYC details, unlike
        // Wallets.active, and this is the state the test expects to show as inactive.
        Accounts account = Wallets.verified("wlin");
        AppDriver app = AppDriver.launch();
        MainActivity main = Wallets.openWallet(app, account);
        // The balance stays empty or absent until the wallet answer arrives, so polling on its
        // length for up to 10 seconds makes the assertions read loaded data instead of the initial
        // layout.
        app.runUntil(() -> text(main, R.id.walletBalanceAmount).length() > 0, 10000);

        assertEquals("0.00", text(main, R.id.walletBalanceAmount));
        assertEquals("Available balance in PHP", text(main, R.id.walletBalanceCurrency));
        assertEquals(main.getString(R.string.wallet_status_level_1_inactive), text(main, R.id.walletStatusText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.walletActivate).getVisibility());
        // For an inactive wallet, top-up and cash-out stay disabled and the activate control is
        // the only way forward.
        assertFalse(main.findViewById(R.id.buttonTopUp).isEnabled());
        assertFalse(main.findViewById(R.id.buttonCashOut).isEnabled());
    }

    @Test
    public void anActiveWalletShowsItsBalanceWithTopUpAndCashOutAndKeepsItInTheCache() throws Exception {
        Accounts account = Wallets.active("wlac");
        // The top-up is applied on the backend before the app launches, so the first wallet load
        // already shows it, formatted with two decimals as "150.00".
        Wallets.topUp(account, 150);
        AppDriver app = AppDriver.launch();
        MainActivity main = Wallets.openWallet(app, account);
        app.runUntil(() -> text(main, R.id.walletBalanceAmount).length() > 0, 10000);

        assertEquals("150.00", text(main, R.id.walletBalanceAmount));
        assertEquals(View.GONE, main.findViewById(R.id.walletStatusText).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.walletActivate).getVisibility());
        assertTrue(main.findViewById(R.id.buttonTopUp).isEnabled());
        assertTrue(main.findViewById(R.id.buttonCashOut).isEnabled());
        // The loaded wallet is cached in shared preferences under these keys: the amount as shown,
        // the status name and the owner's e-mail.
        SharedPreferences cache = SharedPreferencesProvider.getInstance().getSharedPreferences();
        assertEquals("150.00", cache.getString("wallet_amount", null));
        assertEquals("Active Level 1", cache.getString("wallet_status", null));
        assertEquals(account.email, cache.getString("wallet_email", null));
    }

    @Test
    public void activatingWithAnUnconfirmedEmailResendsTheConfirmationLink() throws Exception {
        // The account is registered with a profile but the mailed link is never opened, so its
        // e-mail stays unconfirmed; registration has already sent one confirmation mail.
        Accounts account = Accounts.register("wlrs").completeProfile("Wren");
        AppDriver app = AppDriver.launch();
        MainActivity main = Wallets.openWallet(app, account);
        // The null check is needed because the activate view is not in the hierarchy until the
        // Wallet tab has loaded.
        app.runUntil(() -> main.findViewById(R.id.walletActivate) != null
                && main.findViewById(R.id.walletActivate).getVisibility() == View.VISIBLE, 10000);
        main.findViewById(R.id.walletActivate).performClick();
        // Confirming the dialog that the activate tap shows is what asks the backend to resend the
        // link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String mark = "To: " + account.email + "\nSubject: Confirm your e-mail";
        // Two mails are expected: the one from registration and the resent one.
        app.runUntil(() -> mails(mark) == 2, 5000);

        assertEquals(2, mails(mark));
        assertEquals(main.getString(R.string.resend_link_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withTheWalletPinOnTheTabOpensOnlyAfterTheRightPin() throws Exception {
        Accounts account = Wallets.verified("wlpin");
        AppDriver app = AppDriver.launch();
        // The account is only logged in, without opening the Wallet tab, so the PIN settings can
        // be written before the tab is tapped.
        MainActivity main = Session.logIn(app, account);
        // These settings store a wallet PIN and mark the wallet check as guarded by it; the tap on
        // the Wallet tab then reads them.
        SharedPreferencesProvider.getInstance().getSharedPreferences().edit()
                .putString("security_pin", "2468").putString("pin_key", "check_wallet").apply();
        main.findViewById(R.id.buttonWallet).performClick();

        SecurityPinActivity pin = app.until(SecurityPinActivity.class, 2000);
        // Started for a result: the system tells the PIN screen who is waiting for it.
        shadowOf(pin).setCallingActivity(main.getComponentName());
        // The balance is still empty while the PIN screen is up, which shows the wallet was not
        // loaded before the PIN.
        assertEquals("", text(main, R.id.walletBalanceAmount));
        EditText field = (EditText) pin.findViewById(R.id.editTextSecurityPin);
        field.setText("1111");
        pin.findViewById(R.id.buttonSecurityPinConfirm).performClick();
        // A wrong PIN leaves the PIN screen open.
        assertFalse(pin.isFinishing());
        field.setText("2468");
        pin.findViewById(R.id.buttonSecurityPinConfirm).performClick();
        assertTrue(pin.isFinishing());

        // The PIN screen's result code and intent are handed back to the main screen, and only
        // then does the wallet load.
        app.returnTo(main, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        app.runUntil(() -> text(main, R.id.walletBalanceAmount).length() > 0, 10000);
        assertEquals("0.00", text(main, R.id.walletBalanceAmount));
    }

    /** How many mails starting with the mark the backend has sent. */
    static int mails(String mark) {
        try {
            // The limit of -1 keeps trailing empty pieces, so the piece count minus one is the
            // number of marks even when the log ends with one; a log holding the mark twice splits
            // into 3 pieces and gives 2.
            return Accounts.runFile("backend-mail.log").split(mark, -1).length - 1;
        } catch (java.io.IOException e) {
            // The IOException is turned into an AssertionError so that callers, including runUntil
            // conditions, handle no checked exception.
            throw new AssertionError(e);
        }
    }

    /** The text of a view on the screen, "" while the view is not there. */
    static String text(MainActivity main, int id) {
        TextView view = (TextView) main.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
