/*
 * Drives wallet activation for a verified account from the wallet view through to the pending
 * status. The test fills the personal-details form and supplies a Singapore location as the result
 * of the location search. It sets a PIN through the PinCreateDialog fragment, accepts the terms
 * and sends. A country-restriction reminder must appear first; after it is dismissed the request
 * goes out, and the sent message closes the form. Back on the main screen the wallet status must
 * read pending Level 1, and the backend's KYC record must hold the country, mobile number and PIN
 * that were entered.
 */
package com.norlavio.android.home.myaccount.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.home.HomeSetup;
import com.norlavio.android.location.search.LocationSearchActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.utils.PinCreateDialog;
import com.norlavio.android.wallet.Wallets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsActivityTest {

    @Test
    public void activatingOutsideThePhilippinesAsksFirstThenSendsTheDetailsAndTheWalletIsPending() throws Exception {
        Accounts account = Wallets.verified("kyc");
        AppDriver app = AppDriver.launch();
        MainActivity main = Wallets.openWallet(app, account);
        // The null check is needed because the activate view may not exist yet; the wait allows up
        // to 10 seconds for it to exist and be visible.
        app.runUntil(() -> main.findViewById(R.id.walletActivate) != null
                && main.findViewById(R.id.walletActivate).getVisibility() == View.VISIBLE, 10000);
        main.findViewById(R.id.walletActivate).performClick();

        PersonalDetailsActivity form = app.until(PersonalDetailsActivity.class, 2000);
        TextView birthday = (TextView) form.findViewById(R.id.personalDetailsBirthday);
        // A filled birthday field is taken as the sign that the form has finished loading before
        // any typing.
        app.runUntil(() -> birthday.getText().length() > 0, 5000);
        // "09" plus up to nine digits from nanoTime, for example 09123456789, so each run sends a
        // new mobile number.
        String mobile = "09" + (System.nanoTime() % 1000000000L);
        Wallets.type(form, R.id.personalDetailsFirstName, "Kai");
        Wallets.type(form, R.id.personalDetailsLastName, "Tan");
        Wallets.type(form, R.id.personalDetailsAddressOne, "1 Orchard Road");
        Wallets.type(form, R.id.personalDetailsZipCode, "238823");
        Wallets.type(form, R.id.personalDetailsMobilePhone, mobile);
        Wallets.type(form, R.id.personalDetailsHomePhone, "6561234567");
        form.findViewById(R.id.personalDetailsCity).performClick();
        // The search screen itself is not driven: returnTo hands the form RESULT_OK with a
        // CompleteLocation extra in place of a real search result.
        app.until(LocationSearchActivity.class, 2000);
        CompleteLocation place = new CompleteLocation();
        place.setDescription("Singapore");
        place.setCity("Singapore");
        place.setCountryInitials("SG");
        place.setRegionKey("SG-01");
        app.returnTo(form, Activity.RESULT_OK, new Intent().putExtra("CompleteLocation", place));
        form.findViewById(R.id.personalDetailsSecurityCode).performClick();
        app.run(200);
        // The PIN dialog is a fragment found by its tag once the short run has let it show.
        AlertDialog pinDialog = (AlertDialog) ((PinCreateDialog) form.getSupportFragmentManager()
                .findFragmentByTag("PinCreateDialog")).getDialog();
        // Every EditText in the dialog gets 4321, whatever number of PIN and confirm fields it
        // has.
        for (EditText field : HomeSetup.editTexts(pinDialog.getWindow().getDecorView(), new ArrayList<EditText>())) {
            field.setText("4321");
        }
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((CheckBox) form.findViewById(R.id.personalDetailsTermsAndConditionsCheckBox)).setChecked(true);
        // The send button must be enabled once all fields, the PIN and the terms box are set.
        assertTrue(form.findViewById(R.id.walletActivationSend).isEnabled());
        form.findViewById(R.id.walletActivationSend).performClick();

        AlertDialog restriction = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.wallet_activation_country_restriction_reminder),
                shadowOf(restriction).getMessage().toString());
        // The neutral button moves past the reminder and lets the request go out.
        restriction.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Waits until the latest dialog is neither the reminder nor a progress dialog, which is
        // the result of the send.
        app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != restriction
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 5000);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.wallet_activation_sent), shadowOf(sent).getMessage().toString());
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.run(200);
        // Confirming the sent message finishes the form.
        assertTrue(form.isFinishing());

        // The main screen gets RESULT_CANCELED from the closed form and is expected to refresh the
        // status text on its own.
        app.returnTo(main, Activity.RESULT_CANCELED, null);
        TextView status = (TextView) main.findViewById(R.id.walletStatusText);
        String pending = main.getString(R.string.wallet_status_level_1_pending);
        app.runUntil(() -> status.getText().toString().equals(pending), 5000);
        assertEquals(pending, status.getText().toString());
        // The stored KYC record is read back from the backend to check what was actually sent.
        JsonObject kyc = Accounts.post("kyc/get", Accounts.identity(account)).getAsJsonObject("cheersKycRequirement");
        assertEquals("SG", kyc.get("country").getAsString());
        assertEquals(mobile, kyc.get("mobileNumber").getAsString());
        assertEquals("4321", kyc.get("authCode").getAsString());
    }
}
