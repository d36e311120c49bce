/*
 * Tests ordering the prepaid card from the cash-out list. The screen's description must state the
 * initial and annual fees. With enough balance, a submit shows the processing dialog, takes the
 * fee and mails a card. With less than the fee, the screen refuses the order, and the backend's
 * response code for the user is checked.
 */
package com.norlavio.android.wallet.prepaid.order;

import android.app.AlertDialog;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlavio.android.wallet.Wallets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderMasterCardActivityTest {

    /** The user at the order screen, reached from the wallet's cash-out list. */
    private static OrderMasterCardActivity orderScreen(AppDriver app) throws Exception {
        return pickCard(app, openList(app, R.id.buttonCashOut), OrderMasterCardActivity.class);
    }

    @Test
    public void orderingThePrepaidMasterCardTakesTheFeeAndMailsTheCard() throws Exception {
        Session user = walletUser("Olga");
        topUp(user, "200");
        AppDriver app = atWallet(user);
        OrderMasterCardActivity order = orderScreen(app);
        String description = ((TextView) order.findViewById(R.id.textViewDescription)).getText().toString();
        // Passing the description as the assertion message prints the whole text if the check
        // fails; the two fee lines must be separated by a single newline.
        assertTrue(description, description.contains("Initial fee: 150.00 PHP\nAnnual fee: 100.00 PHP"));

        AlertDialog dialog = submit(app, order);
        assertEquals(order.getString(R.string.wallet_prepaid_processing), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.run(200);
        assertTrue(order.isFinishing());
        // 200.00 minus the 150.00 initial fee leaves 50.00, so the annual fee is not taken when
        // the card is ordered.
        assertEquals("50.00", balance(user));
        // Element 1 of the mailed card must be exactly six characters long.
        assertEquals(6, mailedCard(user)[1].length());
    }

    @Test
    public void orderingWithLessThanTheFeeIsRefused() throws Exception {
        Session user = walletUser("Olaf");
        topUp(user, "100");
        AppDriver app = atWallet(user);
        OrderMasterCardActivity order = orderScreen(app);
        // 100 is below the 150.00 initial fee, so the screen answers with the insufficient-balance
        // message.
        assertEquals(order.getString(R.string.wallet_insufficient_balance), shadowOf(submit(app, order)).getMessage());
        assertEquals("1067", Accounts.post("payments/cashout-mastercard", Accounts.identity(user)).get("responseCode").getAsString());
    }
}
