/*
 * Covers the forced password change after a login with a temporary password. A forgot-password
 * request gets the backend to mail a temporary password, which the test reads back and uses to log
 * in through the app. The app must then open the change screen; after a new password is set it
 * must reach the main screen. The first test also logs in directly against the backend with the
 * new password to show it was kept together with the profile. The second runs the same path for an
 * account that never completed a profile.
 */
package com.norlavio.android.home.myaccount;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Test
    public void loggingInWithATemporaryPasswordForcesANewOneAndOpensTheMainScreen() throws Exception {
        Accounts account = Accounts.register("chpw").completeProfile("Chris");
        JsonObject forgot = new JsonObject();
        forgot.addProperty("email", account.email);
        // This request is what makes the backend mail the temporary password read on the next
        // line.
        Accounts.post("user/forgotPassword", forgot);
        String temporary = Accounts.mailedTemporaryPassword(account.email);

        AppDriver app = AppDriver.launch();
        Session.startLogIn(app, account.email, temporary);

        // The 10 second limit covers the login round trip to the backend before the forced change
        // screen opens.
        ChangePasswordActivity screen = app.until(ChangePasswordActivity.class, 10000);
        ((EditText) screen.findViewById(R.id.editTextNewPassword)).setText("Renewed456");
        ((EditText) screen.findViewById(R.id.editTextConfirmPassword)).setText("Renewed456");
        // New and confirm fields hold the same value; no old password is entered on this path.
        screen.findViewById(R.id.buttonChangePassword).performClick();
        app.until(MainActivity.class, 10000);

        // A direct backend login with the new password answers 1000, the code every successful
        // call in these tests checks for.
        JsonObject relogin = Accounts.login(account.email, "Renewed456");
        assertEquals("1000", relogin.get("responseCode").getAsString());
        // The profile name is still in the login answer, so the forced change left the profile
        // alone.
        assertEquals("Chris", relogin.getAsJsonObject("userProfileResponse").get("profileName").getAsString());
    }

    @Test
    public void anAccountWithoutAProfileAlsoGetsPastTheForcedPasswordChange() throws Exception {
        // No completeProfile call here, so the account has no profile name when it logs in.
        Accounts account = Accounts.register("chnp");
        JsonObject forgot = new JsonObject();
        forgot.addProperty("email", account.email);
        Accounts.post("user/forgotPassword", forgot);

        AppDriver app = AppDriver.launch();
        Session.startLogIn(app, account.email, Accounts.mailedTemporaryPassword(account.email));
        ChangePasswordActivity screen = app.until(ChangePasswordActivity.class, 10000);
        ((EditText) screen.findViewById(R.id.editTextNewPassword)).setText("Renewed456");
        ((EditText) screen.findViewById(R.id.editTextConfirmPassword)).setText("Renewed456");
        screen.findViewById(R.id.buttonChangePassword).performClick();
        app.until(MainActivity.class, 10000);
    }
}
