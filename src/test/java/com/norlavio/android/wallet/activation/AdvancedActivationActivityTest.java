/*
 * Robolectric tests of the level-2 activation form, which an active wallet's cash-out button
 * opens. openForm waits for the form's loaded defaults and then fills its text fields and
 * spinners, and openFilledForm also sets an expiry date. takePicture imitates the camera round
 * trip, and each submit is followed by polling for the dialog message that reports the outcome.
 * Before each test, the MediaScanner provider is registered to answer the scan the app requests
 * after a picture is written, and a system property makes spinners report selections after layout.
 * That property is cleared after each test; the upload-failure test also swaps the s3.endpoint
 * property and restores it in a finally block.
 */
package com.norlavio.android.wallet.activation;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.wallet.Wallets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvancedActivationActivityTest {

    /** Spinners report a selection after layout, as on a device, not from inside setSelection. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** The device's media scanner, which the system asks about a camera's output file. */
    @Before
    public void mediaScanner() {
        // The provider is registered under the "media" authority that MediaStore uses, so the
        // app's scan call reaches MediaScanner.
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
    }

    @After
    public void defaultSpinners() {
        // Clearing the property keeps the spinner mode from carrying over into other test classes
        // run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void anotherIdTypeWithBothSidesIsUploadedMergedAndLevelTwoGoesUnderReview() throws Exception {
        // An active account at level 1 has an enabled cash-out button, which opens this form.
        Accounts account = Wallets.active("adv");
        AppDriver app = AppDriver.launch();
        MainActivity main = Wallets.openWallet(app, account);
        AdvancedActivationActivity form = openFilledForm(app, main);
        TextView idType = (TextView) form.findViewById(R.id.advancedActivationTypeOfId);
        idType.performClick();
        // The ID-type picker is a dialog whose view lists ResponseObject items; finding "Others"
        // by name keeps the test independent of the list order.
        ListView types = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (((ResponseObject) types.getAdapter().getItem(i)).getName().equals("Others")) {
                // Choosing "Others" opens a second dialog where the ID's name is typed.
                types.performItemClick(null, i, i);
            }
        }
        app.run(200);
        AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) other.findViewById(R.id.editTextOtherIdInputField)).setText("Postal ID");
        other.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.run(200);
        form.findViewById(R.id.advancedActivationButtonFrontOnly).performClick();
        takePicture(app, form, R.id.advancedActivationButtonFrontPicturePanel);
        takePicture(app, form, R.id.advancedActivationButtonBackPicturePanel);
        // The typed name replaces "Others" as the ID type shown on the form.
        assertEquals("Postal ID", idType.getText().toString());
        assertTrue(form.findViewById(R.id.advancedActivationButtonSubmit).isEnabled());
        form.findViewById(R.id.advancedActivationButtonSubmit).performClick();

        String underReview = form.getString(R.string.wallet_status_level_2_pending);
        // Uploading and requesting review can take a while; the level-2 pending message in the
        // latest dialog marks success, and message gives "" while no dialog exists yet.
        app.runUntil(() -> underReview.equals(message(ShadowAlertDialog.getLatestAlertDialog())), 20000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.run(200);
        assertTrue(form.isFinishing());
        // The form's result is passed back to the main screen, which then shows the pending
        // status.
        app.returnTo(main, shadowOf(form).getResultCode(), null);
        TextView status = (TextView) main.findViewById(R.id.walletStatusText);
        app.runUntil(() -> status.getText().toString().equals(underReview), 5000);
        assertEquals(underReview, status.getText().toString());

        String key = account.userName + "/id/merged.jpg";
        // The uploaded object is read back from the S3 endpoint; its 260 by 390 size is what the
        // app makes from the two 400 by 300 pictures.
        BufferedImage merged = ImageIO.read(new URL(System.getProperty("s3.endpoint") + "/example-bucket.users/" + key));
        assertEquals(260, merged.getWidth());
        assertEquals(390, merged.getHeight());
        // The backend log ties the stored key to the typed ID name, "Postal ID".
        assertTrue(Accounts.runFile("backend.log").contains("id document " + key + ": Postal ID"));
    }

    @Test
    public void aFailedUploadHidesTheSendingDialogAndShowsTheError() throws Exception {
        Accounts account = Wallets.active("advf");
        AppDriver app = AppDriver.launch();
        AdvancedActivationActivity form = openFilledForm(app, Wallets.openWallet(app, account));
        takePicture(app, form, R.id.advancedActivationButtonFrontPicturePanel);
        // The upload is pointed at loopback port 1, where it is not expected to succeed; the
        // finally block restores the endpoint even if an assertion fails, because later tests read
        // it.
        String s3 = System.getProperty("s3.endpoint");
        System.setProperty("s3.endpoint", "http://127.0.0.1:1");
        try {
            form.findViewById(R.id.advancedActivationButtonSubmit).performClick();
            String error = form.getString(R.string.generic_error_message);
            app.runUntil(() -> error.equals(message(ShadowAlertDialog.getLatestAlertDialog())), 30000);
            assertEquals(error, message(ShadowAlertDialog.getLatestAlertDialog()));
        } finally {
            System.setProperty("s3.endpoint", s3);
        }
        // After the error, no progress dialog may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // A failed upload leaves the form open instead of finishing it.
        assertFalse(form.isFinishing());
    }

    @Test
    public void anIdWithoutAnExpiryDateCanBeSent() throws Exception {
        Accounts account = Wallets.active("advn");
        AppDriver app = AppDriver.launch();
        // openForm leaves the expiry fields untouched, and a single front picture is still enough
        // to enable submit.
        AdvancedActivationActivity form = openForm(app, Wallets.openWallet(app, account));
        takePicture(app, form, R.id.advancedActivationButtonFrontPicturePanel);
        assertTrue(form.findViewById(R.id.advancedActivationButtonSubmit).isEnabled());
        form.findViewById(R.id.advancedActivationButtonSubmit).performClick();
        String underReview = form.getString(R.string.wallet_status_level_2_pending);
        app.runUntil(() -> underReview.equals(message(ShadowAlertDialog.getLatestAlertDialog())), 20000);
    }

    /** Opens the form from the Wallet tab's cash-out button and fills in all but the ID type and pictures. */
    static AdvancedActivationActivity openFilledForm(AppDriver app, MainActivity main) throws Exception {
        AdvancedActivationActivity form = openForm(app, main);
        // The expiry toggle is tapped first, then pickDate sets the date field.
        form.findViewById(R.id.advancedActivationExpirationOff).performClick();
        app.pickDate(form.findViewById(R.id.advancedActivationExpiration), 2030, 5, 1);
        return form;
    }

    /** Opens the form as openFilledForm does and fills in the same, but for the ID's expiry date. */
    static AdvancedActivationActivity openForm(AppDriver app, MainActivity main) throws Exception {
        // Cash-out becomes enabled only once the wallet has loaded as active, and the null check
        // covers the time before the tab's layout exists.
        app.runUntil(() -> main.findViewById(R.id.buttonCashOut) != null
                && main.findViewById(R.id.buttonCashOut).isEnabled(), 10000);
        main.findViewById(R.id.buttonCashOut).performClick();
        AdvancedActivationActivity form = app.until(AdvancedActivationActivity.class, 2000);
        TextView idType = (TextView) form.findViewById(R.id.advancedActivationTypeOfId);
        TextView city = (TextView) form.findViewById(R.id.advancedActivationCity);
        // The form loads its ID type and city after it opens; waiting for them means the fields
        // below are filled after that load.
        app.runUntil(() -> idType.getText().toString().equals("Driver's License")
                && city.getText().length() > 0, 5000);
        Wallets.type(form, R.id.advancedActivationPlaceOfBirth, "Cebu");
        Wallets.type(form, R.id.advancedActivationOccupation, "Engineer");
        Wallets.type(form, R.id.advancedActivationNatureOfWork, "Software");
        Wallets.type(form, R.id.advancedActivationEmployer, "Acme");
        Wallets.type(form, R.id.advancedActivationMothersMaidenName, "Santos");
        Wallets.type(form, R.id.advancedActivationIdNumber, "PI-12345");
        choose((Spinner) form.findViewById(R.id.advancedActivationMaritalStatus), "Married");
        choose((Spinner) form.findViewById(R.id.advancedActivationNationailty), "Filipino");
        return form;
    }

    /**
     * Takes a 400x300 picture as the camera app would: the screen is paused while the camera is
     * shown, the picture is written where the app asked (EXTRA_OUTPUT) and RESULT_OK comes back.
     */
    static void takePicture(AppDriver app, Activity form, int panel) throws Exception {
        // Tapping the panel must start the camera for a result, and the started intent carries the
        // output Uri.
        form.findViewById(panel).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // The form is paused and resumed around the result, as when the camera covers it; the
        // result is delivered between these calls, as on a device.
        instrumentation.callActivityOnPause(form);
        // A blank 400 by 300 JPEG is written to the path of the EXTRA_OUTPUT Uri; an intent
        // without that extra fails here.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The data intent is null, as a camera gives when EXTRA_OUTPUT was set, so the app must
        // read the file it asked for.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        instrumentation.callActivityOnResume(form);
        // This run gives the app time to process the picture before the next step.
        app.run(500);
    }

    /** Answers MediaStore.scanFile: the scanned file is where the picture goes. */
    public static class MediaScanner extends ContentProvider {
        /**
         * The scanned file's path arrives as arg and is answered as a file Uri under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * None of the other provider operations is used by these tests; onCreate returns true so
         * the provider counts as started.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Items are matched by toString; if several match, the last one is selected, and if none
     * matches, the selection is unchanged.
     */
    static void choose(Spinner spinner, String item) {
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * A missing dialog or message gives "", so polling conditions can compare strings before any
     * dialog appears.
     */
    static String message(AlertDialog dialog) {
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }
}
