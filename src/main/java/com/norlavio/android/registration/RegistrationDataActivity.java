/*
 * Collects name, gender, birthday, city, about-me text and photo, and prefills them from the
 * stored UserProfile in onCreate. Most taps go to this activity's onClick, but city taps go
 * straight to the presenter, which is built around this activity and can call back through its
 * view methods. Camera, gallery, crop and city results return through onActivityResult, keyed by
 * request code. Gender and birthday return through the GenderDialog and SelectDateFragment
 * listener callbacks. The Done button runs the presenter's validators and, when all pass and a
 * gender is set, hands every value and the is_redirect flag to updateUserProfile.
 */
package com.norlavio.android.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.location.search.LocationSearchActivity;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.DialogProvider;
import com.norlavio.android.utils.GenderDialog;
import com.norlavio.android.utils.UiHelper;
import com.norlavio.android.utils.UserVoiceHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Complete-profile screen, shown after sign-up and after a login that returned no profile or no
 * picture. The "is_redirect" extra says whether the profile must first be created on the server
 * (true after sign-up and for a login without profile; false when only the picture is missing).
 * Fields are prefilled from the signed-in profile, which holds the Facebook data when there is
 * any.
 */
public class RegistrationDataActivity extends BaseActivity implements RegistrationDataView,
        DateSetListener, GenderDialog.OnGenderSelectedListener, View.OnClickListener {

    /**
     * Each code must stay distinct so onActivityResult can tell the four results apart. Changing
     * one means changing the matching startActivityForResult call too.
     */
    private static final int REQUEST_CODE_CAMERA = 3;
    private static final int REQUEST_CODE_GALLERY = 4;
    // UiHelper.showCropImageScreen starts the crop screen with this request code.
    private static final int REQUEST_CODE_CROP = 5;
    private static final int REQUEST_CODE_CITY = 12817;

    /**
     * One pattern serves both for formatting the prefilled birthday and for parsing the shown text
     * in setDateFragment, so the two stay in step. In an English locale, 5 March 1990 shows as "05
     * Mar 1990".
     */
    private static final String DATE_FORMAT = "dd MMM yyyy";

    private ProgressDialog progressDialog;

    private ImageView imageViewPhoto;
    private EditText editTextName;
    private TextView textViewGender;
    private TextView textViewBirthday;
    private TextView textViewCity;
    private EditText editTextAboutMe;

    /**
     * Stays null until the dialog or a prefilled gender sets it, and saveProfile will not save
     * while it is null.
     */
    private ResponseObject selectedGender;
    /**
     * Holds the is_redirect extra and is only passed on, unchanged, as the last argument of
     * updateUserProfile.
     */
    private boolean hasProfilePic;

    private RegistrationDataPresenter registrationDataPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_data);

        // After e-mail sign-up no extra is sent, and the profile still has to be created.
        hasProfilePic = getIntent().getBooleanExtra("is_redirect", true);

        // Created before the listeners are wired, because the city field uses the presenter itself
        // as its click listener.
        registrationDataPresenter = new RegistrationDataPresenterImpl(this);

        // Not cancelable, so the user cannot dismiss it while a save is running. Only hideProgress
        // closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.registration_saving_profile));
        progressDialog.setCancelable(false);

        imageViewPhoto = (ImageView) findViewById(R.id.imageViewRegistrationDataPhoto);
        editTextName = (EditText) findViewById(R.id.editTextRegistrationDataName);
        textViewGender = (TextView) findViewById(R.id.textViewRegistrationDataGender);
        textViewBirthday = (TextView) findViewById(R.id.textViewRegistrationDataBirthday);
        textViewCity = (TextView) findViewById(R.id.textViewRegistrationDataCity);
        editTextAboutMe = (EditText) findViewById(R.id.editTextRegistrationDataAboutMe);
        Button buttonDone = (Button) findViewById(R.id.buttonRegistrationDataDone);

        imageViewPhoto.setOnClickListener(this);
        textViewGender.setOnClickListener(this);
        textViewBirthday.setOnClickListener(this);
        // City taps go to the presenter, which asks for the city selection prompt.
        textViewCity.setOnClickListener(registrationDataPresenter);
        buttonDone.setOnClickListener(this);

        // Runs last, after every view is found, because it writes into those views and may call
        // onGenderSelected.
        setTextValues();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session opens here and closes in onStop, so the logEvent calls for camera and
        // gallery fall inside it.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave the screen unchanged, and the data intent, which may
        // then be null, is never read.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // Without an output file the camera returns its picture in the "data" extra.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                // The bitmap goes to the presenter without the crop step that gallery picks pass
                // through.
                registrationDataPresenter.updateUserProfilePic(this, photo);
                imageViewPhoto.setImageBitmap(photo);
                break;
            case REQUEST_CODE_GALLERY:
                try {
                    // Gallery picks are not used directly. They go to the crop screen and come
                    // back under REQUEST_CODE_CROP.
                    navigateToCropImage(data.getData());
                } catch (IOException e) {
                    showMessage(getString(R.string.message_load_photo_error));
                }
                break;
            case REQUEST_CODE_CROP:
                // The crop screen answers with the saved image's URI as the result's action.
                Uri croppedImageUri = Uri.parse(data.getAction());
                // The presenter gets the file path, and the preview is loaded separately from the
                // same URI. If the preview fails, the path has still been handed over.
                registrationDataPresenter.updateUserProfilePic(this, croppedImageUri.getPath());
                try {
                    Bitmap croppedImage = BitmapLoader.getRotatedProfileThumbnail(this, croppedImageUri);
                    // A null thumbnail leaves the previous picture in place and shows no error.
                    if (croppedImage != null) {
                        imageViewPhoto.setImageBitmap(croppedImage);
                    }
                } catch (IOException e) {
                    showMessage(getString(R.string.message_load_photo_error));
                }
                break;
            case REQUEST_CODE_CITY:
                // The location screen returns the place keyed by the class's simple name. Only its
                // description is kept, as the text that saveProfile validates and sends.
                CompleteLocation completeLocation = (CompleteLocation) data
                        .getSerializableExtra(CompleteLocation.class.getSimpleName());
                textViewCity.setText(completeLocation.getDescription());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewRegistrationDataPhoto:
                showPhotoSourcePrompt();
                break;
            case R.id.textViewRegistrationDataGender:
                showGenderDialog();
                break;
            case R.id.textViewRegistrationDataBirthday:
                setDateFragment();
                break;
            case R.id.buttonRegistrationDataDone:
                // Closes the keyboard opened for the name field before any validation dialog can
                // appear.
                UiHelper.hideKeyboard(this, editTextName);
                saveProfile();
                break;
        }
    }

    /**
     * Runs every validator so the presenter holds a result for each field, then saves only when
     * all of them (and the photo) passed; the presenter shows the first failure otherwise.
     */
    private void saveProfile() {
        String name = editTextName.getText().toString();
        String birthday = textViewBirthday.getText().toString();
        String city = textViewCity.getText().toString();

        // The name is checked twice, once for presence and once for format, and both results count
        // toward areAllFieldsValid.
        registrationDataPresenter.validateName(name);
        registrationDataPresenter.validateNameFormat(name);
        registrationDataPresenter.validateBirthday(birthday);
        registrationDataPresenter.validateCity(city);

        if (registrationDataPresenter.areAllFieldsValid(this)) {
            // The server needs a gender id, which only the gender dialog (or a prefilled gender)
            // provides.
            if (selectedGender == null) {
                showMessage(getString(R.string.registration_gender_error));
            } else {
                // The gender goes in twice, once as its name text and once as the whole object
                // carrying its id.
                registrationDataPresenter.updateUserProfile(this, editTextAboutMe.getText().toString(), name,
                        selectedGender.getName(), birthday, city, selectedGender, hasProfilePic);
            }
        }
    }

    private void setTextValues() {
        // Precondition: the provider already holds a profile when this screen opens. Nothing here
        // checks it for null.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        editTextName.setText(userProfile.getProfileName());
        textViewCity.setText(userProfile.getCity());
        editTextAboutMe.setText(userProfile.getAboutMe());
        // A timestamp of 0 means no birthday is known yet.
        if (userProfile.getBirthDayTimeStamp() != 0) {
            // Formats the millisecond timestamp in the default time zone and locale, so the same
            // stamp can show a different day in another zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            textViewBirthday.setText(dateFormat.format(userProfile.getBirthDayTimeStamp()));
        }
        // Only the known genders are taken over; the login stores "Male", "Female" or "".
        if (getString(R.string.male).equals(userProfile.getGender())) {
            // Each known gender gets a fixed id (1 male, 2 female, 3 transgender) and goes through
            // onGenderSelected, which sets the label and selectedGender together.
            onGenderSelected(new ResponseObject(1L, getString(R.string.male)));
        } else if (getString(R.string.female).equals(userProfile.getGender())) {
            onGenderSelected(new ResponseObject(2L, getString(R.string.female)));
        } else if (getString(R.string.transgender).equals(userProfile.getGender())) {
            onGenderSelected(new ResponseObject(3L, getString(R.string.transgender)));
        }
    }

    private void showPhotoSourcePrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.label_select_picture);
            builder.setItems(R.array.registration_photo_from, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 of registration_photo_from opens the camera and every other index
                    // opens the gallery. Reordering or adding entries to that array changes what
                    // each one does.
                    if (which == 0) {
                        navigateToCamera();
                    } else {
                        navigateToGallery();
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            // The dialog could not be shown; ignore.
        }
    }

    private void showGenderDialog() {
        Bundle args = new Bundle();
        // This activity goes into the arguments as the listener that receives onGenderSelected.
        args.putSerializable(GenderDialog.GENDER_DIALOG_LISTENER_KEY, this);
        GenderDialog genderDialog = new GenderDialog();
        genderDialog.setArguments(args);
        // GenderDialog is shown on the framework fragment manager, while SelectDateFragment below
        // uses the support one.
        genderDialog.show(getFragmentManager(), GenderDialog.class.getSimpleName());
    }

    @Override
    public void onGenderSelected(ResponseObject gender) {
        selectedGender = gender;
        textViewGender.setText(gender.getName());
    }

    @Override
    public void onDateSet(String birthdate) {
        // Shown exactly as the picker gives it. setDateFragment later parses this text with
        // DATE_FORMAT, and if it does not match, the picker opens on its own default.
        textViewBirthday.setText(birthdate);
    }

    @Override
    public void onDateSetLowerThanTreshold() {
        // The date is dropped, so the field keeps its earlier value.
        DialogProvider.showDateIsBeforeTresholdDialog(this);
    }

    @Override
    public void onDateSetLowerThanEqualEighteen(String birthdate) {
        // Only warns: birthdate is not written, so the field keeps its earlier value.
        Toast.makeText(this, getString(R.string.must_be_eighteen), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Guarded, so a hide with no matching show does nothing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showMessage(String message) {
        // Any exception while building or showing the dialog is dropped, so an error message can
        // fail to appear without a trace.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setIcon(R.drawable.ic_action_error);
            builder.setMessage(message)
                    .setNeutralButton(R.string.button_ok, null);
            builder.create().show();
        } catch (Exception e) {
            // The dialog could not be shown; ignore.
        }
    }

    @Override
    public void navigateToCamera() {
        FlurryAgent.logEvent("TakePhoto");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checks that some app can handle the capture intent. Without one, the user gets a prompt
        // instead of startActivityForResult failing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            DialogProvider.showImageCaptureFailurePrompt(this);
        }
    }

    @Override
    public void navigateToGallery() {
        FlurryAgent.logEvent("PhotoFromGallery");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    public void navigateToCropImage(Uri data) throws IOException {
        UiHelper.showCropImageScreen(this, data);
    }

    @Override
    public void setDateFragment() {
        SelectDateFragment selectDateFragment = SelectDateFragment.newInstance();
        // The picker opens on the date already entered; without one it opens on its own default.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            selectDateFragment.initDefault(new LocalDate(dateFormat.parse(textViewBirthday.getText().toString())));
        } catch (ParseException e) {
        }
        selectDateFragment.setDateSetListener(this);
        selectDateFragment.show(getSupportFragmentManager(), SelectDateFragment.TAG);
    }

    @Override
    public void navigateToHome() {
        // UserVoice is set up before the main screen starts.
        UserVoiceHelper.initializeUserVoice(this);

        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    public void showCitySelectionPrompt() {
        // The chosen place comes back through onActivityResult under REQUEST_CODE_CITY.
        startActivityForResult(new Intent(this, LocationSearchActivity.class), REQUEST_CODE_CITY);
    }

    @Override
    public void showConfirmationEmailPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.almost_done);
            builder.setMessage(R.string.registration_confirmation_email)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The only way onward is OK, since the dialog is not cancelable and
                            // Back cannot skip navigateToHome.
                            navigateToHome();
                        }
                    });
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {
            // The dialog could not be shown; ignore.
        }
    }
}
