/*
 * Checks the wallet tutorial overlay on the main screen. It shows on the first visit to the
 * wallet, stays gone after being dismissed and visiting again, and spans the full window width.
 * The app process is renewed before and after each test, so tutorial state never carries from one
 * test to the next. tutorial() looks up the added TutorialFragment whose arguments carry a given
 * type.
 */
package com.norlavio.android.tutorial;

import android.support.v4.app.Fragment;
import android.view.View;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.main.AppProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TutorialFragmentTest {

    @Before
    @After
    public void newProcess() throws Exception {
        // Being both @Before and @After, this renews the process around every test.
        AppProcess.renew();
    }

    @Test
    public void theWalletTutorialShowsOnTheFirstVisitOnly() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("tut").completeProfile("Tina"));
        MainActivity main = (MainActivity) app.current();
        // The push notification tutorial shows first after a log-in; Tina closes it.
        app.runUntil(() -> tutorial(main, TutorialFragment.BUNDLE_PUSH_NOTIFICATION) != null, 10000);
        tutorial(main, TutorialFragment.BUNDLE_PUSH_NOTIFICATION).getView().findViewById(R.id.tutorialGotIt).performClick();
        // run(300) lets the dismissal take effect before the wallet button is tapped.
        app.run(300);
        main.findViewById(R.id.buttonWallet).performClick();
        app.runUntil(() -> tutorial(main, TutorialFragment.BUNDLE_WALLET_ACTIVATION) != null, 10000);
        View gotIt = tutorial(main, TutorialFragment.BUNDLE_WALLET_ACTIVATION).getView().findViewById(R.id.tutorialGotIt);
        assertEquals(View.VISIBLE, gotIt.getVisibility());

        gotIt.performClick();
        app.run(300);
        // After "got it" the fragment must no longer be added.
        assertNull(tutorial(main, TutorialFragment.BUNDLE_WALLET_ACTIVATION));

        main.findViewById(R.id.buttonHome).performClick();
        app.run(300);
        main.findViewById(R.id.buttonWallet).performClick();
        // The longer run(3000) gives the tutorial ample time to come back on the second visit, so
        // null here means it stays gone.
        app.run(3000);
        assertNull(tutorial(main, TutorialFragment.BUNDLE_WALLET_ACTIVATION));
    }

    @Test
    public void theWalletTutorialCoversTheScreen() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("tutw").completeProfile("Tom"));
        MainActivity main = (MainActivity) app.current();
        main.findViewById(R.id.buttonWallet).performClick();
        app.runUntil(() -> tutorial(main, TutorialFragment.BUNDLE_WALLET_ACTIVATION) != null, 10000);
        // run(300) lets layout finish before the widths are compared.
        app.run(300);
        assertEquals(main.getWindow().getDecorView().getWidth(), tutorial(main, TutorialFragment.BUNDLE_WALLET_ACTIVATION).getView().getWidth());
    }

    private static TutorialFragment tutorial(MainActivity main, int type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // isAdded skips fragments that have been removed but still sit in the list. The first
            // match is returned, or null if none matches.
            if (fragment instanceof TutorialFragment && fragment.isAdded()
                    && fragment.getArguments().getInt(TutorialFragment.BUNDLE_TUTORIAL_TYPE) == type) {
                return (TutorialFragment) fragment;
            }
        }
        return null;
    }
}
