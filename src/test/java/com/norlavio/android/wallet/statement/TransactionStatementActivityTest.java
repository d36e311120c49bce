/*
 * Requests a wallet statement from the transaction history and checks the mail the backend sends.
 * The payer is topped up with 80 and gifts 12.5 to a second account. The test then opens the
 * statement screen from the history screen, taps its request button, waits for the confirmation
 * dialog, and reads the backend's mail log for the last statement sent to the payer.
 */
package com.norlavio.android.wallet.statement;

import android.app.AlertDialog;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.wallet.Wallets;
import com.norlavio.android.wallet.history.TransactionHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionStatementActivityTest {

    @Test
    public void aRequestedStatementIsMailedWithTheTransactionsAndTotals() throws Exception {
        Accounts payer = Wallets.active("stmt");
        Accounts friend = Accounts.register("stmtf").completeProfile("Finn");
        Wallets.topUp(payer, 80);
        Wallets.gift(payer, friend, 12.5);
        AppDriver app = AppDriver.launch();
        TransactionHistoryActivity history = Wallets.openHistory(app, payer);
        history.findViewById(R.id.buttonRequestStatement).performClick();

        // Waits up to 2000 ms for the statement screen to become the current activity.
        TransactionStatementActivity screen = app.until(TransactionStatementActivity.class, 2000);
        assertTrue(((TextView) screen.findViewById(R.id.textViewDescription)).getText().toString().contains(payer.email));
        screen.findViewById(R.id.buttonRequestStatement).performClick();
        String sent = screen.getString(R.string.transaction_statement_sent);
        // The request completes asynchronously, so the app's loop runs for up to 5000 ms until the
        // latest dialog shows the sent message. The null check covers the time before any dialog
        // exists, and String.valueOf turns the CharSequence message into a String for the
        // comparison.
        app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && sent.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.run(200);
        assertTrue(screen.isFinishing());

        String log = Accounts.runFile("backend-mail.log");
        // lastIndexOf picks the most recent statement mailed to this address, which skips older
        // mails in the same log. If no such mail exists, substring(-1) throws.
        String mail = log.substring(log.lastIndexOf("To: " + payer.email + "\nSubject: Your wallet statement"));
        assertTrue(mail.contains("Top-up via Payment Center  +80.00  balance 80.00"));
        // 80.00 minus 12.50 gives 67.50, which is both the running balance after the gift and the
        // closing balance in the totals.
        assertTrue(mail.contains("Gift to Finn  -12.50  balance 67.50"));
        assertTrue(mail.contains("Received 80.00, sent 12.50, balance 67.50 PHP"));
    }
}
