/*
 * Resets a forgotten password through the screens: the test registers an account, goes from the
 * introduction to login and then to the forgot-password screen, and submits the email. It waits
 * for the success alert, then checks through Accounts that a temporary password was mailed.
 * Finally it checks that the old password and the temporary one get different response codes from
 * the backend.
 */
package com.norlavio.android.login.forgotpassword;

import android.widget.EditText;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.introduction.IntroductionActivity;
import com.norlavio.android.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Test
    public void resettingAForgottenPasswordMailsATemporaryOne() throws Exception {
        Accounts account = Accounts.register("forgot");
        AppDriver app = AppDriver.launch();
        // This test does not mark the introduction as seen, so the app starts on
        // IntroductionActivity and login is reached through its button.
        app.until(IntroductionActivity.class, 5000).findViewById(R.id.introLogin).performClick();
        app.until(LoginActivity.class, 2000).findViewById(R.id.forgotButton).performClick();
        ForgotPasswordActivity screen = app.until(ForgotPasswordActivity.class, 2000);

        ((EditText) screen.findViewById(R.id.editTextForgotPasswordEmail)).setText(account.email);
        screen.findViewById(R.id.buttonResetPassword).performClick();
        String success = screen.getString(R.string.forgot_password_success);
        // Runs the app in 100 ms steps until the latest alert shows the success text, for at most
        // 50 steps, or about 5 s. String.valueOf turns a missing message into "null", so the
        // comparison keeps working until the alert appears.
        for (int i = 0; i < 50 && !success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())); i++) {
            app.run(100);
        }
        assertEquals(success, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        String temporary = Accounts.mailedTemporaryPassword(account.email);
        assertNotNull(temporary);
        // The old password no longer works; the mailed one must be changed at the next login.
        assertEquals("1050", Accounts.login(account.email, account.password).get("responseCode").getAsString());
        assertEquals("1009", Accounts.login(account.email, temporary).get("responseCode").getAsString());
    }
}
