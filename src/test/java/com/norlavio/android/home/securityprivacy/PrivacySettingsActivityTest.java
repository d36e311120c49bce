/*
 * Each test logs in as a new account, opens Security and privacy from the Home tab, then one
 * setting screen, and picks an option. It then reads that setting back from the backend's login
 * answer. choose sets a radio button directly, for screens that save without asking; confirm taps
 * it and approves the dialog it shows. The open helper sets the shared app and account fields that
 * every other helper reads, so it must run first in each test. The last test ends the session from
 * elsewhere before choosing and expects an error dialog instead of a saved value.
 */
package com.norlavio.android.home.securityprivacy;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.home.securityprivacy.lastseen.LastSeenSettingsActivity;
import com.norlavio.android.home.securityprivacy.messages.MessageAcceptanceSettingsActivity;
import com.norlavio.android.home.securityprivacy.nearby.NearbySettingsActivity;
import com.norlavio.android.home.securityprivacy.trade.TradeOffersSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each privacy choice reaches the backend with userSettings/update and is kept there.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsActivityTest {

    @Test
    public void showingTheGalleryToConnectionsOnlyIsKept() throws Exception {
        // Gallery and gifts live on the same PrivacySettingsActivity, reached through different
        // rows.
        Activity screen = open("gal", "Gala", R.id.layoutGallerySettings, PrivacySettingsActivity.class);
        choose(screen, R.id.radioConnected);
        assertEquals("Connected", setting(account, "showPhotoPermissionId"));
    }

    @Test
    public void acceptingGiftsFromNobodyIsKept() throws Exception {
        Activity screen = open("gift", "Gil", R.id.layoutGiftsSettings, PrivacySettingsActivity.class);
        choose(screen, R.id.radioNobody);
        assertEquals("Nobody", setting(account, "acceptGiftPermissionId"));
    }

    @Test
    public void showingTheLastSeenToNobodyIsKept() throws Exception {
        Activity screen = open("seen", "Sean", R.id.layoutLastSeenSettings, LastSeenSettingsActivity.class);
        // Last seen asks for confirmation, so the tap goes through confirm and the radio must be
        // checked afterwards.
        confirm(screen, R.id.radioNobody);
        assertTrue(((RadioButton) screen.findViewById(R.id.radioNobody)).isChecked());
        assertEquals("Nobody", setting(account, "showLastActiveTimePermissionId"));
    }

    @Test
    public void acceptingMessagesFromConnectionsOnlyIsKeptWithAReminder() throws Exception {
        Activity screen = open("msg", "Meg", R.id.layoutMessagesSettings, MessageAcceptanceSettingsActivity.class);
        choose(screen, R.id.radioConnected);
        // On this screen the choice is followed by a reminder dialog, checked before the stored
        // value.
        assertEquals(screen.getString(R.string.accept_messages_settings_reminder), message());
        assertEquals("Connected", setting(account, "acceptMessagePermissionId"));
    }

    @Test
    public void acceptingTradeOffersFromNobodyIsKept() throws Exception {
        Activity screen = open("trade", "Tra", R.id.layoutOffersSettings, TradeOffersSettingsActivity.class);
        choose(screen, R.id.radioNobody);
        // The backend key is used exactly as it is spelled.
        assertEquals("Nobody", setting(account, "acceptTradePemissionId"));
    }

    @Test
    public void hidingMeFromNearbyIsKept() throws Exception {
        Activity screen = open("near", "Nearly", R.id.layoutProximityInfo, NearbySettingsActivity.class);
        confirm(screen, R.id.proximityRadioButtonHideNearby);
        assertTrue(((RadioButton) screen.findViewById(R.id.proximityRadioButtonHideNearby)).isChecked());
        // Hiding from nearby is stored under the name Nobody.
        assertEquals("Nobody", setting(account, "searchPermissionId"));
    }

    @Test
    public void aLastSeenChoiceAfterThePasswordWasResetElsewhereEndsInAnErrorNotEndlessProgress() throws Exception {
        Activity screen = open("ended", "Enid", R.id.layoutLastSeenSettings, LastSeenSettingsActivity.class);
        // A reset on another device gives the account a new token, so this device's session ends.
        JsonObject forgot = new JsonObject();
        forgot.addProperty("email", account.email);
        // The forgot-password request mails a temporary password, used as the old password on the
        // next call.
        Accounts.post("user/forgotPassword", forgot);
        JsonObject change = Accounts.identity(account);
        change.addProperty("oldPassword", Accounts.mailedTemporaryPassword(account.email));
        change.addProperty("newPassword", "Changed456");
        // Changing the password from outside gives the account a new token, so the app's session
        // no longer works.
        Accounts.post("user/updatePassword", change);

        confirm(screen, R.id.radioNobody);
        // The dialog still showing must be the generic error rather than a progress dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(screen.getString(R.string.generic_error_message), message());
    }

    /**
     * Both are set by open and read by choose, confirm and the tests' setting calls.
     */
    private AppDriver app;
    private Accounts account;

    /** Logs in as a new account with the profile name, opens Security and privacy from the Home tab, then the row's screen. */
    private <T extends Activity> T open(String prefix, String name, int row, Class<T> screen) throws Exception {
        account = Accounts.register(prefix).completeProfile(name);
        app = HomeSetup.loggedIn(account);
        HomeSetup.open(app, R.id.homeSecurityAndPrivacy, SecurityPrivacyActivity.class).findViewById(row).performClick();
        return app.until(screen, 2000);
    }

    private void choose(Activity screen, int radio) throws Exception {
        ((RadioButton) screen.findViewById(radio)).setChecked(true);
        // Gives the update time to reach the backend before the setting is read back.
        app.run(1500);
    }

    /** Taps the radio button and confirms the dialog it shows. */
    private void confirm(Activity screen, int radio) throws Exception {
        screen.findViewById(radio).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(1500);
    }

    private static String message() {
        // Fully qualified because this file has no static import of shadowOf.
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The name of the setting as the backend's login answer gives it. */
    private static String setting(Accounts account, String name) throws Exception {
        // Each read is a fresh login, so the value comes from the backend and not from the app's
        // session.
        return Accounts.login(account.email, account.password).getAsJsonObject("userSettingsResponse")
                .getAsJsonObject(name).get("name").getAsString();
    }
}
