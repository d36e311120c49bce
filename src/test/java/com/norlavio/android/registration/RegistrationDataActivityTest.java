/*
 * Checks the profile screen that follows registration, reached through
 * RegisterActivityTest.register with a new address each time. A test fills the name, picks the
 * gender in its dialog and sets the birthday through the driver's date picker. It then answers the
 * city search and the gallery and crop requests by feeding results straight into the activity's
 * shadow, in the order the screen starts them. Pressing Done must bring the confirmation prompt.
 * The full test then verifies the saved profile through a backend log-in, the uploaded photo
 * through the object store's endpoint, and the push token the app keeps.
 */
package com.norlavio.android.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.CompleteLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationDataActivityTest {

    @Test
    public void completingTheProfileSavesItUploadsThePhotoAndOpensTheMainScreen() throws Exception {
        String email = Accounts.freshEmail("prof");
        AppDriver app = RegisterActivityTest.register(email, Accounts.PASSWORD);
        RegistrationDataActivity screen = app.until(RegistrationDataActivity.class, 10000);

        ((EditText) screen.findViewById(R.id.editTextRegistrationDataName)).setText("Ana Cruz");
        ((EditText) screen.findViewById(R.id.editTextRegistrationDataAboutMe)).setText("Hello there");

        // The gender choice opens a dialog; run(200) lets it show before the latest dialog is
        // read.
        screen.findViewById(R.id.textViewRegistrationDataGender).performClick();
        app.run(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.genderFemale).performClick();

        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // 1 January ten years back makes the user 10 at most, so the screen must refuse the date
        // with the must_be_eighteen toast.
        pickBirthday(app, screen, thisYear - 10);
        assertEquals(screen.getString(R.string.must_be_eighteen), ShadowToast.getTextOfLatestToast());
        // A second pick, well past eighteen, replaces the refused one.
        pickBirthday(app, screen, 1990);

        pickCityAndPhoto(screen, "Manila, Philippines");

        screen.findViewById(R.id.buttonRegistrationDataDone).performClick();
        AlertDialog prompt = RegisterActivityTest.promptSaying(app, screen.getString(R.string.registration_confirmation_email));
        // The neutral button on the confirmation prompt leads on to the main screen.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.until(MainActivity.class, 5000);

        JsonObject login = Accounts.login(email, Accounts.PASSWORD);
        JsonObject profile = login.getAsJsonObject("userProfileResponse");
        assertEquals("1000", profile.get("responseCode").getAsString());
        assertEquals("Ana Cruz", profile.get("profileName").getAsString());
        assertEquals("Manila, Philippines", profile.get("city").getAsString());
        assertEquals("Female", profile.getAsJsonObject("genderId").get("name").getAsString());

        // The photo's address joins the s3.endpoint property, the bucket, the userName from the
        // log-in response and a fixed path.
        URL photo = new URL(System.getProperty("s3.endpoint") + "/example-bucket.users/" + login.get("userName").getAsString()
                + "/uploaded/currentProfile");
        String pushToken = "";
        int photoStatus = 0;
        // Loops at most 50 rounds of run(100) and stops early once the photo answers 200 and a
        // token is stored. Both arrive asynchronously. photoStatus starts at 0 and the token
        // empty, so at least one round always runs.
        for (int i = 0; i < 50 && (photoStatus != 200 || pushToken.isEmpty()); i++) {
            app.run(100);
            photoStatus = ((HttpURLConnection) photo.openConnection()).getResponseCode();
            // The empty default keeps the loop going until a token is written.
            pushToken = screen.getSharedPreferences("SplashScreenActivity", Context.MODE_PRIVATE)
                    .getString("registration_id", "");
        }
        assertEquals(200, photoStatus);
        // The app keeps the GCM token once the backend has taken it.
        assertTrue(pushToken.startsWith("APA91b"));
        // Requiring a space after the token keeps a token that is only a prefix of a listed one
        // from matching.
        assertTrue(Accounts.runFile("gcm-tokens.txt").contains(pushToken + " "));
    }

    @Test
    public void aBirthdayExactlyEighteenYearsAgoIsTaken() throws Exception {
        AppDriver app = RegisterActivityTest.register(Accounts.freshEmail("adult"), Accounts.PASSWORD);
        RegistrationDataActivity screen = app.until(RegistrationDataActivity.class, 10000);
        ((EditText) screen.findViewById(R.id.editTextRegistrationDataName)).setText("Eve Lim");
        screen.findViewById(R.id.textViewRegistrationDataGender).performClick();
        app.run(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.genderFemale).performClick();
        Calendar today = Calendar.getInstance();
        // Today's month and day eighteen years back is the boundary case; Calendar.MONTH already
        // counts from 0, as pickBirthday expects.
        pickBirthday(app, screen, today.get(Calendar.YEAR) - 18, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        pickCityAndPhoto(screen, "Cebu, Philippines");

        screen.findViewById(R.id.buttonRegistrationDataDone).performClick();
        // Reaching the confirmation prompt shows the boundary date was accepted; nothing else is
        // checked.
        RegisterActivityTest.promptSaying(app, screen.getString(R.string.registration_confirmation_email));
    }

    /** Picks the city on the city search screen and a photo from the gallery. */
    private static void pickCityAndPhoto(RegistrationDataActivity screen, String description) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        // The city search screen answers with the place the user picked.
        screen.findViewById(R.id.textViewRegistrationDataCity).performClick();
        CompleteLocation city = new CompleteLocation();
        city.setDescription(description);
        // The chosen place goes back as a CompleteLocation extra keyed by its class's simple name.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(CompleteLocation.class.getSimpleName(), city));

        // The photo comes from the gallery, then the crop screen writes it to the Uri it was given
        // and answers with that Uri as the result's action.
        File png = new File(screen.getFilesDir(), "face.png");
        // A blank 64 by 64 RGB PNG in the app's files directory serves as the picked gallery
        // image.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        screen.findViewById(R.id.imageViewRegistrationDataPhoto).performClick();
        // Item 1 of the photo source dialog must open the gallery; the next line checks for
        // ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The crop request is started only after the gallery result. Its EXTRA_OUTPUT Uri is where
        // the test writes the cropped image before answering.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent(output.toString()));
    }

    /** Opens the birthday picker, sets 1 January of the year and confirms. */
    private static void pickBirthday(AppDriver app, RegistrationDataActivity screen, int year) throws Exception {
        // Month 0 with day 1 gives 1 January.
        pickBirthday(app, screen, year, 0, 1);
    }

    /** Opens the birthday picker, sets the date (month from 0) and confirms. */
    private static void pickBirthday(AppDriver app, RegistrationDataActivity screen, int year, int month, int day) throws Exception {
        app.pickDate(screen.findViewById(R.id.textViewRegistrationDataBirthday), year, month, day);
    }
}
