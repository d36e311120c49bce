/*
 * Robolectric tests of the transaction history list. Wallet activity is built on the backend
 * through Wallets top-ups and gifts; the app is then opened at the Wallet tab, and a tap on the
 * balance opens the history. The list shows the newest page first and appends the next page when
 * scrolled to its end. Rows are read through the adapter's getView, so assertions do not depend on
 * which rows are laid out. The second test checks that coming back from the statement screen
 * leaves each row in the list once.
 */
package com.norlavio.android.wallet.history;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.wallet.Wallets;
import com.norlavio.android.wallet.statement.TransactionStatementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryActivityTest {

    @Test
    public void theHistoryShowsTheNewestPageFirstAndTheNextPageAtTheEndOfTheList() throws Exception {
        Accounts payer = Wallets.active("hist");
        Accounts friend = Accounts.register("histf").completeProfile("Faye");
        Wallets.topUp(payer, 100);
        for (int i = 0; i < 20; i++) {
            // Twenty gifts of 2.50 take the 100 top-up down to 50, so the wallet has 21
            // transactions.
            Wallets.gift(payer, friend, 2.5);
        }
        AppDriver app = AppDriver.launch();
        MainActivity main = Wallets.openWallet(app, payer);
        app.runUntil(() -> main.findViewById(R.id.walletBalanceAmount) != null
                && ((TextView) main.findViewById(R.id.walletBalanceAmount)).getText().toString().equals("50.00"), 10000);
        main.findViewById(R.id.layoutAmountDetails).performClick();

        TransactionHistoryActivity history = app.until(TransactionHistoryActivity.class, 2000);
        ListView list = (ListView) history.findViewById(R.id.listViewTransaction);
        app.runUntil(() -> list.getCount() > 0, 5000);
        // The first load gives 21 rows: row 0 shows the balance of 50.00 and the gifts follow
        // newest first, while the oldest transaction, the top-up, has not been loaded yet.
        assertEquals(21, list.getCount());
        assertEquals("50.00", text(list, 0, R.id.transactionAmount));
        assertEquals("Gift to Faye", text(list, 1, R.id.transactionDetail));
        assertEquals("-2.50", text(list, 1, R.id.transactionAmount));

        // Selecting the last row reaches the end of the list, which asks for the next page.
        list.setSelection(list.getCount() - 1);
        app.runUntil(() -> list.getCount() > 21, 5000);
        // The next page adds two rows, and the top-up lands at the end, at position 22.
        assertEquals(23, list.getCount());
        assertEquals("Top-up via Payment Center", text(list, 22, R.id.transactionDetail));
        assertEquals("100.00", text(list, 22, R.id.transactionAmount));
    }

    @Test
    public void backFromTheStatementScreenTheHistoryShowsEachRowOnce() throws Exception {
        Accounts payer = Wallets.active("histb");
        Wallets.topUp(payer, 40);
        AppDriver app = AppDriver.launch();
        TransactionHistoryActivity history = Wallets.openHistory(app, payer);
        ListView list = (ListView) history.findViewById(R.id.listViewTransaction);
        // Row 1 holds the top-up, as the last assertion shows.
        assertEquals(2, list.getCount());
        // The end of the list asks for the next page; its (empty) answer comes before the statement screen opens.
        app.run(2000);

        history.findViewById(R.id.buttonRequestStatement).performClick();
        // The history is paused and resumed around the statement screen, as when another activity
        // covers it.
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(history);
        app.until(TransactionStatementActivity.class, 2000).onBackPressed();
        instrumentation.callActivityOnResume(history);
        app.run(1500);
        app.runUntil(() -> list.getCount() > 0, 5000);
        // The count is unchanged after the resume, so reloading did not append the rows a second
        // time.
        assertEquals(2, list.getCount());
        assertEquals("Top-up via Payment Center", text(list, 1, R.id.transactionDetail));
    }

    /** A text of the row the list's adapter makes for the position. */
    static String text(ListView list, int position, int id) {
        // Passing a null convertView makes the adapter build a fresh row for the position, even if
        // that row is not on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
