/*
 * Drives the card-activation screen end to end under Robolectric. A wallet user is topped up and
 * orders a card, and the test then reaches the activation screen from the cash-out list and
 * submits keys through its form. In the array for the ordered card, element 0 fills the
 * card-number field and element 1 fills the activation-key field.
 */
package com.norlavio.android.wallet.prepaid.activate;

import android.app.AlertDialog;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.wallet.Wallets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlavio.android.wallet.Wallets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivateMasterCardActivityTest {

    /**
     * Fills both fields before each submit, so every attempt replaces what the previous one typed,
     * and returns the dialog the screen shows in answer.
     */
    private static AlertDialog submit(AppDriver app, ActivateMasterCardActivity screen, String key, String number) throws Exception {
        type(screen, R.id.activateActivationKey, key);
        type(screen, R.id.activateCardNumber, number);
        return Wallets.submit(app, screen);
    }

    @Test
    public void theMailedKeyActivatesTheCardAndAWrongKeyIsRefused() throws Exception {
        Session user = walletUser("Abel");
        topUp(user, "200");
        String[] card = orderCard(user);
        AppDriver app = atWallet(user);
        ActivateMasterCardActivity screen = pickCard(app, openList(app, R.id.buttonCashOut), ActivateMasterCardActivity.class);

        // Putting "x" in front of the key makes it differ from the mailed key while leaving the
        // card number correct.
        AlertDialog refused = submit(app, screen, "x" + card[1], card[0]);
        assertEquals(screen.getString(R.string.wallet_prepaid_invalid_activation_key), shadowOf(refused).getMessage());
        // Dismisses the refusal so the same screen can take the second attempt.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog done = submit(app, screen, card[1], card[0]);
        assertEquals(screen.getString(R.string.wallet_prepaid_activation_complete), shadowOf(done).getMessage());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the app's loop for 200 ms lets the screen act on the dismissed dialog before the
        // test checks that it is finishing.
        app.run(200);
        assertTrue(screen.isFinishing());
        // The backend is queried separately from the screen, and the response code it reports for
        // the user is checked.
        assertEquals("1070", Accounts.post("payments/cashout-mastercard", Accounts.identity(user)).get("responseCode").getAsString());
    }
}
