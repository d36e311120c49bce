/*
 * Robolectric tests that drive the Security and privacy screen against the running server. They
 * cover turning a PIN on for app opening or for the wallet tab, turning it off, and the auto-save
 * and birthday switches, checking shared preferences and the user settings returned by a fresh
 * login. Each test registers its own account and logs in through HomeSetup. Most PIN tests go
 * through turnPinOn, which finishes the setup dialog and hands the PinSetupActivity result back to
 * the screen by hand. Later steps rely on that result having been delivered.
 */
package com.norlavio.android.home.securityprivacy;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.home.myaccount.ChangePasswordActivity;
import com.norlavio.android.login.SecurityPinActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.wallet.WalletFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecurityPrivacyActivityTest {

    @Test
    public void withAppOpeningChosenTheNextStartAsksForThePinAndRefusesAWrongOne() throws Exception {
        // A fresh account per test keeps the PIN and privacy settings of one test out of the
        // others.
        AppDriver app = HomeSetup.loggedIn(Accounts.register("pin").completeProfile("Pia"));
        // With PIN 4321 on, choosing radioCheersApp makes the PIN guard the app's start rather
        // than the wallet.
        SecurityPrivacyActivity screen = turnPinOn(app, "4321");
        screen.findViewById(R.id.radioCheersApp).performClick();

        // A second launch stands for the next start of the app, which must stop at the PIN screen
        // before Main.
        app = HomeSetup.launch();
        SecurityPinActivity pin = app.until(SecurityPinActivity.class, 5000);
        EditText field = (EditText) pin.findViewById(R.id.editTextSecurityPin);
        // A wrong PIN, 1111 against 4321, must leave the PIN screen in place with
        // security_pin_wrong as the field's error.
        field.setText("1111");
        pin.findViewById(R.id.buttonSecurityPinConfirm).performClick();
        assertEquals(pin.getString(R.string.security_pin_wrong), field.getError().toString());
        // The right PIN on the same screen must then lead on to MainActivity.
        field.setText("4321");
        pin.findViewById(R.id.buttonSecurityPinConfirm).performClick();
        app.until(MainActivity.class, 5000);
    }

    @Test
    public void withWalletChosenTheWalletTabAsksForThePin() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("pinw").completeProfile("Wes"));
        // Main is kept before turnPinOn opens other screens, because it owns the wallet button and
        // must receive the PIN result.
        MainActivity main = (MainActivity) app.current();
        SecurityPrivacyActivity screen = turnPinOn(app, "2468");
        // radioWallet moves the PIN check from the app's start to the wallet tab.
        screen.findViewById(R.id.radioWallet).performClick();

        main.findViewById(R.id.buttonWallet).performClick();
        SecurityPinActivity pin = app.until(SecurityPinActivity.class, 5000);
        // Giving the PIN activity a calling activity lets its result go back to Main through
        // returnResult.
        shadowOf(pin).setCallingActivity(main.getComponentName());
        ((EditText) pin.findViewById(R.id.editTextSecurityPin)).setText("2468");
        pin.findViewById(R.id.buttonSecurityPinConfirm).performClick();
        AppDriver.returnResult(pin, main);
        // The short run lets Main act on the result and commit the fragment change before the
        // content holder is checked.
        app.run(300);
        // The wallet fragment appears in contentHolderMain only after the right PIN, 2468, was
        // confirmed.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentHolderMain) instanceof WalletFragment);
    }

    @Test
    public void turningThePinOffLetsTheAppOpenWithoutIt() throws Exception {
        AppDriver app = HomeSetup.loggedIn(Accounts.register("pinoff").completeProfile("Olo"));
        SecurityPrivacyActivity screen = turnPinOn(app, "1357");

        // switchOnPin is the view shown while the PIN is on, so tapping it asks to turn the PIN
        // off through PinSetupActivity again.
        screen.findViewById(R.id.switchOnPin).performClick();
        AppDriver.returnResult((PinSetupActivity) app.run(200), screen);
        // Back at the screen, the off switch showing and the radio group gone mean the PIN is off.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.switchOffPin).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutRadio).getVisibility());

        // With the PIN off, a new launch must reach MainActivity with no PIN screen on the way.
        HomeSetup.launch().until(MainActivity.class, 5000);
    }

    @Test
    public void autoSaveAndBirthdaySwitches() throws Exception {
        Accounts account = Accounts.register("auto").completeProfile("Ada");
        AppDriver app = HomeSetup.loggedIn(account);
        SecurityPrivacyActivity screen = HomeSetup.open(app, R.id.homeSecurityAndPrivacy, SecurityPrivacyActivity.class);

        // Each switch stands for the current state, so tapping switchOffAutoSave stores "on" and
        // tapping switchOnAutoSave stores "off"; the empty default makes a missing key fail both
        // checks.
        screen.findViewById(R.id.switchOffAutoSave).performClick();
        SharedPreferences prefs = screen.getSharedPreferences("cheers_data", Context.MODE_PRIVATE);
        assertEquals("on", prefs.getString("auto_save", ""));
        screen.findViewById(R.id.switchOnAutoSave).performClick();
        assertEquals("off", prefs.getString("auto_save", ""));

        // Tapping the on switch turns birthday announcements off; the change is sent to the server
        // in the background, so the app is run on before checking.
        screen.findViewById(R.id.switchOnBirthday).performClick();
        app.run(1500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.switchOffBirthday).getVisibility());
        // The server's view is read back through a new login: the permission's name must be
        // "Nobody".
        assertEquals("Nobody", Accounts.login(account.email, account.password).getAsJsonObject("userSettingsResponse")
                .getAsJsonObject("birthdayAnnouncementPermissionId").get("name").getAsString());
    }

    @Test
    public void afterAForcedPasswordChangeThePrivacySwitchesStillReachTheServer() throws Exception {
        Accounts account = Accounts.register("forced").completeProfile("Flo");
        // Asking for a forgotten password makes the server mail a temporary one, which the login
        // below reads back.
        JsonObject forgot = new JsonObject();
        forgot.addProperty("email", account.email);
        Accounts.post("user/forgotPassword", forgot);
        AppDriver app = HomeSetup.launch();
        // Logging in with the temporary password forces the change-password screen instead of
        // Main.
        Session.startLogIn(app, account.email, Accounts.mailedTemporaryPassword(account.email));
        ChangePasswordActivity change = app.until(ChangePasswordActivity.class, 10000);
        ((EditText) change.findViewById(R.id.editTextNewPassword)).setText("Renewed456");
        ((EditText) change.findViewById(R.id.editTextConfirmPassword)).setText("Renewed456");
        // The same new password goes in both fields, so the change is accepted and the app moves
        // on to Main.
        change.findViewById(R.id.buttonChangePassword).performClick();
        app.until(MainActivity.class, 10000);

        // The birthday switch must still reach the server after the forced change; this is checked
        // by logging in with the new password.
        SecurityPrivacyActivity screen = HomeSetup.open(app, R.id.homeSecurityAndPrivacy, SecurityPrivacyActivity.class);
        screen.findViewById(R.id.switchOnBirthday).performClick();
        app.run(1500);
        assertEquals("Nobody", Accounts.login(account.email, "Renewed456").getAsJsonObject("userSettingsResponse")
                .getAsJsonObject("birthdayAnnouncementPermissionId").get("name").getAsString());
    }

    /** Opens Security and privacy from the Home tab, taps the PIN switch on, enters the PIN twice in the setup dialog and hands the result back. */
    static SecurityPrivacyActivity turnPinOn(AppDriver app, String pin) throws Exception {
        SecurityPrivacyActivity screen = HomeSetup.open(app, R.id.homeSecurityAndPrivacy, SecurityPrivacyActivity.class);
        // switchOffPin is shown while the PIN is off; tapping it starts PinSetupActivity.
        screen.findViewById(R.id.switchOffPin).performClick();
        PinSetupActivity setup = app.until(PinSetupActivity.class, 2000);
        // The short run lets the setup dialog show, so the latest dialog is the PIN dialog.
        app.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's EditTexts are gathered from its view tree, and the first two both get the
        // PIN, as entry and confirmation.
        List<EditText> fields = HomeSetup.editTexts(dialog.getWindow().getDecorView(), new ArrayList<EditText>());
        fields.get(0).setText(pin);
        fields.get(1).setText(pin);
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The setup result is handed to the screen by hand, and only then does the screen show the
        // PIN as on.
        AppDriver.returnResult(setup, screen);
        // switchOnPin showing proves the PIN was turned on before the caller goes on.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.switchOnPin).getVisibility());
        return screen;
    }
}
