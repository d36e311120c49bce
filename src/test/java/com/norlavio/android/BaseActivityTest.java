/*
 * Logs a fresh account in through the app, then changes its password over the backend API as
 * another device would. It then checks that the main screen's next server call, a tap on the
 * wallet button, shows the dialog saying the account logged in on another device.
 * resetPasswordElsewhere runs the forgot-password, temporary-login and password-change requests in
 * that order.
 */
package com.norlavio.android;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.norlavio.android.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void aRevokedSessionShowsTheInvalidSessionDialogOnTheNextCall() throws Exception {
        // Clears the XMPP connection and in-memory profile an earlier test may have left, so the
        // login below starts from a new process's state.
        Session.endProcess();
        Session account = Session.create("Dee");
        AppDriver app = account.logIn();
        MainActivity main = (MainActivity) app.current();
        resetPasswordElsewhere(account);

        main.findViewById(R.id.buttonWallet).performClick();
        // Gives the wallet request about two seconds to reach the backend and for the dialog to
        // appear.
        app.run(2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.login_on_other_device), shadowOf(dialog).getMessage().toString());
    }

    /**
     * The user resets the password on another device: the mailed temporary password logs in, must
     * be changed, and the change makes the backend issue a new access token.
     */
    private static void resetPasswordElsewhere(Session account) throws Exception {
        JsonObject forgot = new JsonObject();
        forgot.addProperty("email", account.email);
        // 1000 is the code Accounts.register treats as success.
        assertEquals("1000", Accounts.post("user/forgotPassword", forgot).get("responseCode").getAsString());
        String temporary = Accounts.mailedTemporaryPassword(account.email);

        JsonObject login = new JsonObject();
        login.addProperty("email", account.email);
        login.addProperty("password", temporary);
        JsonObject forced = Accounts.post("user/login", login);
        // The temporary login is expected to answer 1009 and still carries an access token, which
        // the password change below must use.
        assertEquals("1009", forced.get("responseCode").getAsString());

        JsonObject change = new JsonObject();
        change.addProperty("email", account.email);
        change.addProperty("accessToken", forced.get("accessToken").getAsString());
        change.addProperty("oldPassword", temporary);
        change.addProperty("newPassword", "changed456");
        assertEquals("1000", Accounts.post("user/updatePassword", change).get("responseCode").getAsString());
    }
}
