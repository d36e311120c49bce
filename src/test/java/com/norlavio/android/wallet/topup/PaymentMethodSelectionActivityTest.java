/*
 * Tests the payment-method list used for both top-up and cash-out. Each test starts at the
 * wallet's main screen, opens the list with one of its buttons, taps a method and pays on the
 * method's web page through PaymentPage. The test then passes each screen's result back down the
 * stack by hand and checks the balance the main screen shows and the last dialog. Two further
 * tests cover a cash-out that the page refuses for exceeding the balance, and the prepaid card
 * entry as the card moves from ordered to processing, activation and loading.
 */
package com.norlavio.android.wallet.topup;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.PaymentMethod;
import com.norlavio.android.wallet.prepaid.activate.ActivateMasterCardActivity;
import com.norlavio.android.wallet.prepaid.load.LoadMasterCardActivity;
import com.norlavio.android.wallet.prepaid.order.OrderMasterCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.norlavio.android.wallet.Wallets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodSelectionActivityTest {

    private static String shownBalance(MainActivity main) {
        return ((TextView) main.findViewById(R.id.walletBalanceAmount)).getText().toString();
    }

    /** Taps the list's first payment method and pays the amount on its page; returns the page. */
    private static PaymentMethodWebView pay(AppDriver app, PaymentMethodSelectionActivity list, String amount) throws Exception {
        // Always taps row 0, so callers depend on the method they want being listed first.
        shadowOf((ListView) list.findViewById(R.id.topUpSelectionList)).performItemClick(0);
        // Waits up to 2000 ms for the payment page's web view screen to open.
        PaymentMethodWebView page = app.until(PaymentMethodWebView.class, 2000);
        PaymentPage.payInApp(page, amount);
        return page;
    }

    @Test
    public void topUpWithAPaymentMethodRaisesTheBalance() throws Exception {
        AppDriver app = atWallet(walletUser("Tessa"));
        MainActivity main = (MainActivity) app.current();
        PaymentMethodSelectionActivity list = openList(app, R.id.buttonTopUp);
        ListView methods = (ListView) list.findViewById(R.id.topUpSelectionList);
        assertEquals(1, methods.getAdapter().getCount());
        // getView builds the row directly from the adapter. The 1500 ms run lets pending work
        // finish before the row's title and icon are checked.
        View row = methods.getAdapter().getView(0, null, methods);
        app.run(1500);
        assertEquals("Payment Center", ((TextView) row.findViewById(R.id.paymentMethodItemTextViewTitle)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imageViewPaymentMethodIcon)).getDrawable());

        // Results are handed back in stack order: the page's result goes to the list, then the
        // list's result goes to the main screen, which then refreshes its balance.
        AppDriver.returnResult(pay(app, list, "150"), list);
        AppDriver.returnResult(list, main);
        app.run(1500);
        assertEquals("150.00", shownBalance(main));
        assertEquals(list.getString(R.string.wallet_topup_success_others), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void cashOutToAPaymentMethodLowersTheBalance() throws Exception {
        Session user = walletUser("Carl");
        topUp(user, "200");
        AppDriver app = atWallet(user);
        MainActivity main = (MainActivity) app.current();
        PaymentMethodSelectionActivity list = openList(app, R.id.buttonCashOut);
        ListView methods = (ListView) list.findViewById(R.id.topUpSelectionList);
        // Cash-out offers two methods with bank transfer first, so pay() uses bank transfer here;
        // row 1 is the entry the prepaid card test taps.
        assertEquals(2, methods.getAdapter().getCount());
        assertEquals("Bank Transfer", ((PaymentMethod) methods.getAdapter().getItem(0)).getPaymentMethod());

        AppDriver.returnResult(pay(app, list, "80"), list);
        AppDriver.returnResult(list, main);
        app.run(1500);
        // 200.00 minus the 80.00 cash-out leaves 120.00.
        assertEquals("120.00", shownBalance(main));
        assertEquals(list.getString(R.string.wallet_cashout_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void cashOutAboveTheBalanceIsRefusedByThePage() throws Exception {
        Session user = walletUser("Cole");
        // A balance with cents means the unchanged balance checked below must match to the cent.
        topUp(user, "300.25");
        AppDriver app = atWallet(user);
        PaymentMethodWebView page = pay(app, openList(app, R.id.buttonCashOut), "5000");
        app.run(1000);
        // The page stays open and the balance is unchanged, so the 5000 cash-out against 300.25 is
        // refused before any money moves.
        assertFalse(page.isFinishing());
        assertEquals("300.25", balance(user));
    }

    @Test
    public void cashOutToThePrepaidMasterCardGoesByTheCardsState() throws Exception {
        Session user = walletUser("Prue");
        topUp(user, "500");
        AppDriver app = atWallet(user);
        PaymentMethodSelectionActivity list = openList(app, R.id.buttonCashOut);
        // While no card exists, the card entry opens the order screen.
        pickCard(app, list, OrderMasterCardActivity.class);

        // Orders through the backend directly, so the card's state changes while the list stays
        // open.
        Accounts.post("payments/order-mastercard", Accounts.identity(user));
        ListView methods = (ListView) list.findViewById(R.id.topUpSelectionList);
        // With the order still processing, tapping the card row shows the processing dialog
        // instead of opening a screen.
        shadowOf(methods).performItemClick(1);
        app.run(1000);
        assertEquals(list.getString(R.string.wallet_prepaid_processing), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Thread.sleep waits in real time, unlike app.run, so the ordered card can leave its
        // processing state. The same entry then opens activation, and after activateCard it opens
        // the load screen.
        Thread.sleep(1100);
        pickCard(app, list, ActivateMasterCardActivity.class);
        activateCard(user);
        pickCard(app, list, LoadMasterCardActivity.class);
    }
}
