/*
 * Tests the screen that moves wallet money onto an activated prepaid card. After a top-up, a card
 * order and activation, the test reaches the screen from the cash-out list and checks the
 * balances, the fee, the masked card number and the last-update stamp it shows. A load the balance
 * cannot cover is refused, and a smaller load is applied; the wallet and card balances are then
 * read back from the backend. A second test checks how the amount field is formatted when the
 * default locale writes decimal commas.
 */
package com.norlavio.android.wallet.prepaid.load;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static com.norlavio.android.wallet.Wallets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadMasterCardActivityTest {

    /**
     * Reads the text of the view with the given id; the cast fails if that view is not a TextView.
     */
    private static String text(LoadMasterCardActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Types the amount, submits, and returns the dialog the screen answers with.
     */
    private static AlertDialog load(AppDriver app, LoadMasterCardActivity screen, String amount) throws Exception {
        type(screen, R.id.loadAmount, amount);
        return submit(app, screen);
    }

    @Test
    public void loadingMovesWalletMoneyOntoTheCardAndMoreThanTheBalanceIsRefused() throws Exception {
        Session user = walletUser("Lena");
        topUp(user, "300");
        String lastFour = orderCard(user)[0];
        activateCard(user);
        AppDriver app = atWallet(user);
        LoadMasterCardActivity screen = pickCard(app, openList(app, R.id.buttonCashOut), LoadMasterCardActivity.class);
        // Topping up 300.00 and paying the 150.00 card order fee leaves 150.00 available.
        assertEquals("150.00", text(screen, R.id.loadAvailableBalance));
        assertEquals("0.00", text(screen, R.id.loadBalance));
        assertEquals("15.00", text(screen, R.id.loadFee));
        assertEquals("**** **** **** " + lastFour, text(screen, R.id.loadLastFourCardNumber));
        assertTrue(text(screen, R.id.loadBalanceLastUpdate).matches("Last update: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // 150 equals the available balance but is still refused, because the 15.00 fee brings the
        // total to 165.00, which is more than 150.00.
        AlertDialog refused = load(app, screen, "150");
        assertEquals(screen.getString(R.string.wallet_insufficient_balance), shadowOf(refused).getMessage());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A refused load leaves the wallet balance unchanged.
        assertEquals("150.00", balance(user));

        AlertDialog done = load(app, screen, "100");
        assertEquals(screen.getString(R.string.wallet_prepaid_load_complete), shadowOf(done).getMessage());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.run(200);
        assertTrue(screen.isFinishing());
        // 150.00 minus the 100.00 load minus the 15.00 fee leaves 35.00, while the card receives
        // the full 100.00.
        assertEquals("35.00", balance(user));
        assertEquals("100.00", Accounts.post("payments/cashout-mastercard", Accounts.identity(user)).get("cardBalance").getAsString());
    }

    @Test
    public void onADeviceThatWritesDecimalCommasTheAmountIsStillShownWithAPoint() throws Exception {
        Session user = walletUser("Lutz");
        topUp(user, "300");
        orderCard(user);
        activateCard(user);
        AppDriver app = atWallet(user);
        LoadMasterCardActivity screen = pickCard(app, openList(app, R.id.buttonCashOut), LoadMasterCardActivity.class);
        // Locale.setDefault changes the default for the whole process. Saving the current locale
        // here and restoring it in the finally block keeps later tests from running under the
        // German locale.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Under German formatting the amount would read "25,00", yet a point is expected. The
            // second editor action runs on text that is already formatted, so the result must also
            // hold after a second pass.
            type(screen, R.id.loadAmount, "25");
            ((TextView) screen.findViewById(R.id.loadAmount)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            ((TextView) screen.findViewById(R.id.loadAmount)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("25.00", text(screen, R.id.loadAmount));
        } finally {
            Locale.setDefault(device);
        }
    }
}
