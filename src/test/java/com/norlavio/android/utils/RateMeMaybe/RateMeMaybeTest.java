/*
 * Checks that the rating prompt appears on the right start of the main screen. The test seeds the
 * prompt's preferences with a first launch eight days back and a count of 8. It then logs in
 * without a prompt, renews the process, and launches again, which must show it. The process is
 * renewed before and after each test.
 */
package com.norlavio.android.utils.RateMeMaybe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.main.AppProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateMeMaybeTest {

    @Before
    @After
    public void newProcess() throws Exception {
        AppProcess.renew();
    }

    @Test
    public void theRatingPromptComesOnTheTenthStartAfterAWeek() throws Exception {
        // Eight starts of the main screen over the last eight days, as the prompt's own log keeps them.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_me_maybe", Context.MODE_PRIVATE).edit()
                .putLong("first_launch_time", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)
                .putInt("launch_count", 8).commit();
        HomeSetup.loggedIn(Accounts.register("rate").completeProfile("Ray"));
        // The log-in start must not yet bring the prompt.
        assertFalse(promptShown());

        // A fresh process and a new launch make the next start, which must bring the prompt.
        AppProcess.renew();
        AppDriver.launch().until(MainActivity.class, 10000);
        assertTrue(promptShown());
    }

    private static boolean promptShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matches only a showing AlertDialog whose title equals that exact text.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "Rate Cheeriest".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return true;
            }
        }
        return false;
    }
}
