/*
 * Checks that every row of the help screen, reached from the Home menu, starts the right page, and
 * that the wallet's help link reaches the same screen. The tapRow helper clicks a list row through
 * its Robolectric shadow and takes the intent the tap started. External pages are checked by
 * action, data URL and user extras, and in-app pages by component class name. The help and FAQ
 * rows are two separate ListViews, each addressed by its own id.
 */
package com.norlavio.android.home.helpsupport;

import android.content.Intent;
import android.widget.ListView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.home.shareapp.ShareAppActivityTest;
import com.norlavio.android.registration.PrivacyPolicyActivity;
import com.norlavio.android.registration.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpSupportActivityTest {

    /** Taps the row of the list and returns the Intent the tap started. */
    private static Intent tapRow(HelpSupportActivity help, int list, int position) {
        // getNextStartedActivity takes the latest started intent off Robolectric's queue, so each
        // tap is read right after it is made.
        shadowOf((ListView) help.findViewById(list)).performItemClick(position);
        return shadowOf(help).getNextStartedActivity();
    }

    @Test
    public void eachHelpRowFromTheHomeMenuOpensItsPage() throws Exception {
        Accounts account = Accounts.register("help").completeProfile("Helen");
        AppDriver app = ShareAppActivityTest.loggedInAtHome(account);
        app.current().findViewById(R.id.homeHelpAndFeedback).performClick();
        HelpSupportActivity help = app.until(HelpSupportActivity.class, 3000);

        // The first row opens a web page with ACTION_VIEW and carries the user's profile name and
        // email as extras.
        Intent contact = tapRow(help, R.id.listViewHelpSupport, 0);
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("https://uservoice-site.example/contact", contact.getDataString());
        assertEquals("Helen", contact.getStringExtra("uservoice.user.name"));
        assertEquals(account.email, contact.getStringExtra("uservoice.user.email"));
        assertEquals("https://uservoice-site.example/forums", tapRow(help, R.id.listViewHelpSupport, 1).getDataString());
        // The terms and privacy rows start in-app activities, so their intents are checked by
        // component class name rather than by data.
        assertEquals(TermsActivity.class.getName(), tapRow(help, R.id.listViewHelpSupport, 2).getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.class.getName(), tapRow(help, R.id.listViewHelpSupport, 3).getComponent().getClassName());
        // The FAQ entry sits in a second list, at its own position 0.
        assertEquals("https://uservoice-site.example/", tapRow(help, R.id.listViewFaq, 0).getDataString());
    }

    @Test
    public void theWalletHelpLinkOpensHelpAndSupport() throws Exception {
        AppDriver app = ShareAppActivityTest.loggedInAtHome(Accounts.register("help").completeProfile("Helen"));
        app.current().findViewById(R.id.buttonWallet).performClick();
        // Gives the wallet view time to show before its help link is tapped.
        app.run(500);
        app.current().findViewById(R.id.textViewHelpSupport).performClick();
        app.until(HelpSupportActivity.class, 3000);
    }
}
