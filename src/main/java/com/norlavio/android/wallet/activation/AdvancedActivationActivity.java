/*
 * Shows the advanced wallet activation form and acts as the view half of a presenter pair. It
 * collects personal details, an ID type, an optional expiry date and photos of one or both sides
 * of an ID. The activity registers its presenter as the listener on every field, button, dialog
 * and date picker. The presenter decides what happens and calls back into the view methods here to
 * read field values, change visibility, show prompts or finish the screen. Camera captures are
 * written to files whose paths are kept in two fields and saved across recreation, and each result
 * goes through presenter validation. On every resume the activity asks the presenter to fetch the
 * ID types and the KYC profile.
 */
package com.norlavio.android.wallet.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.registration.SelectDateFragment;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.DialogProvider;
import com.norlavio.android.utils.ResponseObjectAdapter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.joda.time.LocalDate;

/**
 * The view state lives in the widgets themselves: choices such as expiry on or off and one or two
 * ID sides are read back from which toggle image is visible, not from separate flags.
 */
public class AdvancedActivationActivity extends BaseActivity implements
        AdvancedActivationView {
    /**
     * Request code for the front-side camera capture; onActivityResult treats any other code,
     * including REQUEST_CODE_ID_BACK, as the back side.
     */
    public static final int REQUEST_CODE_ID_FRONT = 16;
    public static final int REQUEST_CODE_ID_BACK = 17;
    /**
     * The expiry toggle is a pair of images where only one is meant to be visible;
     * buttonExpirationOn being visible means the ID has an expiry date.
     */
    private ImageView buttonExpirationOn;
    private ImageView buttonExpirationOff;
    private View viewExpirationDateRow;
    private View viewExpirationDateRowDivider;
    private TextView textViewCity;
    private EditText editTextPlaceOfBirth;
    private Spinner spinnerNationality;
    private EditText editTextOccupation;
    private EditText editTextNatureOfWork;
    private EditText editTextIdNumber;
    private EditText editTextMothersMaidenName;
    private EditText editTextEmployer;
    private Spinner spinnerMaritalStatus;
    private TextView textViewIdType;
    private TextView textViewExpirationDate;
    private ImageView buttonFrontOnly;
    private View viewBackPicturePanel;
    private View viewFrontPicturePanel;
    private Button buttonSubmit;
    /**
     * Single presenter instance; it must exist before initializeViews runs, because every listener
     * registered there is this object.
     */
    private AdvancedActivationPresenter advancedActivationPresenter;
    /**
     * Filled by the presenter through setIdTypes and read only when the ID type selection list is
     * built.
     */
    private ResponseObject[] idTypes;
    /**
     * Kept so hideIdTypeSelectionPrompt can close the dialog opened by the latest
     * showIdTypeSelectionPrompt.
     */
    private AlertDialog dialogIdTypeSelection;
    /**
     * Target files for the camera app; they are assigned before the capture starts and read again
     * in onActivityResult, so they must survive activity recreation.
     */
    private File fileIdBack;
    private File fileIdFront;
    private ImageView imageViewBackPicture;
    private ImageView imageViewFrontPicture;
    private ImageView buttonFrontAndBack;
    /**
     * Created once in initializeViews and reused for every show and dismiss; it cannot be
     * cancelled by the user.
     */
    private ProgressDialog progressDialog;

    /**
     * Initialize objects on activity creation
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture targets when the activity is recreated, for example while the
        // camera app was in front, so onActivityResult can still find the image files.
        if (savedInstanceState != null) {
            fileIdFront = (File) savedInstanceState.getSerializable("id_front_file");
            fileIdBack = (File) savedInstanceState.getSerializable("id_back_file");
        }
        // Order matters: initializeViews passes the presenter to every widget as a listener, so
        // the presenter must be created first.
        initializePresenter();
        initializeViews();
    }

    /**
     * Saves only the two capture file paths; widget text is left to the platform's own view state
     * saving.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("id_front_file", fileIdFront);
        outState.putSerializable("id_back_file", fileIdBack);
    }

    /**
     * Perform tasks on activity resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a camera capture, so both lookups are
        // repeated each time the screen comes back.
        advancedActivationPresenter.retrieveIdTypes(getApplicationContext());
        advancedActivationPresenter.retrieveKycProfile(getApplicationContext());
    }

    /**
     * Return back to previous screen
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like the back button; the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads a thumbnail of the captured image from the file given to the camera; the returned
     * intent data is not used.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures are ignored, and the file path set before the capture stays
        // in place.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmapIdFront;
            Bitmap bitmapIdBack;
            switch (requestCode) {
                case REQUEST_CODE_ID_FRONT:
                    try {
                        // A null capture file or a failed image read ends in one of the catch
                        // blocks below, and both cases show the same capture-failure prompt.
                        bitmapIdFront = BitmapLoader.getRotatedProfileThumbnail(
                                this, Uri.fromFile(fileIdFront));
                        if (bitmapIdFront != null) {
                            imageViewFrontPicture.setImageBitmap(bitmapIdFront);
                        }
                        // Validation is re-run after each new picture, so presenter checks that
                        // involve the ID images see the latest capture.
                        advancedActivationPresenter.validateAllFields();
                    } catch (NullPointerException e) {
                        DialogProvider.showImageCaptureFailurePrompt(this);
                    } catch (IOException e) {
                        DialogProvider.showImageCaptureFailurePrompt(this);
                    }
                    break;
                // Catches REQUEST_CODE_ID_BACK and any other request code, and always uses the
                // back-side file.
                default:
                    try {
                        bitmapIdBack = BitmapLoader.getRotatedProfileThumbnail(
                                this, Uri.fromFile(fileIdBack));
                        if (bitmapIdBack != null) {
                            imageViewBackPicture.setImageBitmap(bitmapIdBack);
                        }
                        advancedActivationPresenter.validateAllFields();
                    } catch (NullPointerException e) {
                        DialogProvider.showImageCaptureFailurePrompt(this);
                    } catch (IOException e) {
                        DialogProvider.showImageCaptureFailurePrompt(this);
                    }
                    break;
            }
        }
    }

    /**
     * Initialize views
     */
    private void initializeViews() {
        setContentView(R.layout.activity_advanced_activation_old);

        editTextPlaceOfBirth = (EditText) findViewById(R.id.advancedActivationPlaceOfBirth);
        // Every text field shares the presenter as its TextWatcher, so the presenter gets each
        // edit without knowing which field changed.
        editTextPlaceOfBirth.addTextChangedListener(advancedActivationPresenter);
        editTextOccupation = (EditText) findViewById(R.id.advancedActivationOccupation);
        editTextOccupation.addTextChangedListener(advancedActivationPresenter);
        editTextNatureOfWork = (EditText) findViewById(R.id.advancedActivationNatureOfWork);
        editTextNatureOfWork.addTextChangedListener(advancedActivationPresenter);
        editTextIdNumber = (EditText) findViewById(R.id.advancedActivationIdNumber);
        editTextIdNumber.addTextChangedListener(advancedActivationPresenter);
        editTextMothersMaidenName = (EditText) findViewById(R.id.advancedActivationMothersMaidenName);
        editTextMothersMaidenName.addTextChangedListener(advancedActivationPresenter);
        editTextEmployer = (EditText) findViewById(R.id.advancedActivationEmployer);
        editTextEmployer.addTextChangedListener(advancedActivationPresenter);
        spinnerMaritalStatus = (Spinner) findViewById(R.id.advancedActivationMaritalStatus);
        spinnerMaritalStatus.setOnItemSelectedListener(advancedActivationPresenter);
        spinnerNationality = (Spinner) findViewById(R.id.advancedActivationNationailty);
        spinnerNationality.setOnItemSelectedListener(advancedActivationPresenter);
        // The initial nationality is chosen by list position, so reordering or resizing the
        // spinner entries changes which entry is preselected.
        spinnerNationality.setSelection(166);
        buttonExpirationOn = (ImageView) findViewById(R.id.advancedActivationExpirationOn);
        buttonExpirationOn.setOnClickListener(advancedActivationPresenter);
        buttonExpirationOff = (ImageView) findViewById(R.id.advancedActivationExpirationOff);
        buttonExpirationOff.setOnClickListener(advancedActivationPresenter);
        buttonFrontOnly = (ImageView) findViewById(R.id.advancedActivationButtonFrontOnly);
        buttonFrontOnly.setOnClickListener(advancedActivationPresenter);
        imageViewBackPicture = (ImageView) findViewById(R.id.advancedActivationImageViewBackPicture);
        viewBackPicturePanel = findViewById(R.id.advancedActivationButtonBackPicturePanel);
        viewBackPicturePanel.setOnClickListener(advancedActivationPresenter);
        viewFrontPicturePanel = findViewById(R.id.advancedActivationButtonFrontPicturePanel);
        viewFrontPicturePanel.setOnClickListener(advancedActivationPresenter);
        viewExpirationDateRow = findViewById(R.id.advancedActivationExpirationDateRow);
        viewExpirationDateRowDivider = findViewById(R.id.advancedActivationExpirationDateRowDivider);
        textViewCity = (TextView) findViewById(R.id.advancedActivationCity);
        textViewExpirationDate = (TextView) findViewById(R.id.advancedActivationExpiration);
        textViewExpirationDate.setOnClickListener(advancedActivationPresenter);
        textViewIdType = (TextView) findViewById(R.id.advancedActivationTypeOfId);
        textViewIdType.setOnClickListener(advancedActivationPresenter);
        buttonSubmit = (Button) findViewById(R.id.advancedActivationButtonSubmit);
        buttonSubmit.setOnClickListener(advancedActivationPresenter);
        // Non-cancelable, so while it shows the user cannot dismiss it and must wait for the
        // presenter to hide it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading_sending));
        imageViewFrontPicture = (ImageView) findViewById(R.id.advancedActivationImageViewFrontPicture);
        buttonFrontAndBack = (ImageView) findViewById(R.id.advancedActivationButtonFrontAndBack);
        buttonFrontAndBack.setOnClickListener(advancedActivationPresenter);
        // Fires the presenter's click handler for this button once during setup. It has to come
        // after setOnClickListener and after every view the handler might touch has been looked
        // up.
        buttonFrontAndBack.performClick();

    }

    /**
     * Instantiate presenter
     */
    private void initializePresenter() {
        advancedActivationPresenter = new AdvancedActivationPresenterImpl(this);
    }

    /**
     * Creates prompt dialog
     *
     * @param iconResourceId
     * @param messageResourceId
     */
    private void showOkDialog(int iconResourceId, int messageResourceId) {
        // Any exception while building or showing the dialog is swallowed, so a dialog that cannot
        // be shown is silently dropped.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getTitle());
            builder.setIcon(iconResourceId);
            builder.setMessage(messageResourceId);
            builder.setNeutralButton(R.string.button_ok, null);
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isIdExpirationOn() {
        // Expiry state is derived from the toggle image's visibility, which toggleExpirationOn
        // flips.
        return (buttonExpirationOn.getVisibility() == View.VISIBLE);
    }

    @Override
    public String getCity() {
        return textViewCity.getText().toString();
    }

    @Override
    public String getNationality() {
        return spinnerNationality.getSelectedItem().toString();
    }

    @Override
    public String getPlaceOfBirth() {
        return editTextPlaceOfBirth.getText().toString();
    }

    @Override
    public String getOccupatiion() {
        return editTextOccupation.getText().toString();
    }

    @Override
    public String getNatureOfWork() {
        return editTextNatureOfWork.getText().toString();
    }

    @Override
    public String getGovernmentIdNumber() {
        return editTextIdNumber.getText().toString();
    }

    @Override
    public String getMothersMaidenName() {
        return editTextMothersMaidenName.getText().toString();
    }

    @Override
    public String getMaritalStatus() {
        return spinnerMaritalStatus.getSelectedItem().toString();
    }

    @Override
    public String getEmployer() {
        return editTextEmployer.getText().toString();
    }

    @Override
    public void showDateSetLowerThanTresholdDialog() {
        DialogProvider.showDateIsBeforeTresholdDialog(this);
    }

    @Override
    public void showKycProfileRetrieveFailedPrompt() {
        // No callback is passed, so the dialog does not report its dismissal back to this screen.
        DialogProvider.showKycRetrieveFailedDialog(this, null);
    }

    public void setCityFieldValue(String value) {
        textViewCity.setText(value);
    }

    @Override
    public void toggleExpirationOn() {
        int mOn;
        int mOff;
        // Each image is flipped on its own: a GONE image becomes VISIBLE and any other state
        // becomes GONE. For example, on GONE with off VISIBLE becomes on VISIBLE with off GONE, so
        // the pair stays opposite.
        if (buttonExpirationOn.getVisibility() == ImageView.GONE) {
            mOn = View.VISIBLE;
        } else {
            mOn = View.GONE;
        }
        if (buttonExpirationOff.getVisibility() == ImageView.GONE) {
            mOff = View.VISIBLE;
        } else {
            mOff = View.GONE;
        }
        buttonExpirationOn.setVisibility(mOn);
        buttonExpirationOff.setVisibility(mOff);
    }

    @Override
    public void setExpirationDateFieldVisibility(boolean isVisible) {
        // The row and its divider are always shown or hidden together, so no divider is left
        // stranded.
        if (isVisible) {
            viewExpirationDateRow.setVisibility(View.VISIBLE);
            viewExpirationDateRowDivider.setVisibility(View.VISIBLE);
        } else {
            viewExpirationDateRow.setVisibility(View.GONE);
            viewExpirationDateRowDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void showVmoneyConnectionFailedPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.wallet_info));
            builder.setMessage(R.string.vmoney_connection_failed);
            builder.setPositiveButton(R.string.button_ok, null);
            builder.create().show();
        } catch (Exception e) {
        }
    }

    @Override
    public void showSignUpFailedPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.wallet_info));
            builder.setMessage(R.string.vmoney_connection_failed);
            builder.setPositiveButton(R.string.button_ok, null);
            builder.create().show();
        } catch (Exception e) {
        }
    }

    @Override
    public void setIdTypes(ResponseObject[] idTypes) {
        this.idTypes = idTypes;
    }

    @Override
    public void navigateToPreviousScreen() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showActivationSendingSuccessPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            // The presenter receives the OK press as a dialog click. Because the dialog is not
            // cancelable, OK is the only way to close it.
            builder.setPositiveButton(R.string.button_ok, advancedActivationPresenter);
            builder.setTitle(getTitle());
            builder.setMessage(getString(R.string.wallet_status_level_2_pending));
            builder.create().show();
        } catch (Exception e) {
        }
    }

    @Override
    public String getIdTypeDefault() {
        return getString(R.string.select_one);
    }

    @Override
    public String getExpirationDateDefault() {
        return getString(R.string.set_expiry_date);
    }

    @Override
    public void setSubmitButtonEnabled(boolean isEnabled) {
        buttonSubmit.setEnabled(isEnabled);
    }

    @Override
    public String getIdType() {
        return textViewIdType.getText().toString();
    }

    @Override
    public String getExpirationDate() {
        return textViewExpirationDate.getText().toString();
    }

    @Override
    public boolean idHasTwoSides() {
        // Two-sided mode is read from which picture-count toggle is visible, and
        // togglePicturesCount keeps exactly one of them visible.
        return (buttonFrontAndBack.getVisibility() == View.VISIBLE);

    }

    @Override
    public File getIdFront() {
        return fileIdFront;
    }

    @Override
    public File getIdBack() {
        return fileIdBack;
    }

    @Override
    public void setActivationProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressDialog.show();
        } else {
            // dismiss keeps the same dialog instance, so a later show reuses it with the message set
            // in initializeViews.
            progressDialog.dismiss();
        }
    }

    @Override
    public void navigateToBackPictureTaking(File file) {
        // The path is stored before the camera starts, so onSaveInstanceState can keep it and
        // onActivityResult can read the image from it.
        fileIdBack = file;
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to write the full image into this file, which is why
        // the result handler reads the file instead of the returned intent.
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(mIntent, REQUEST_CODE_ID_BACK);
    }

    @Override
    public void navigateToFrontPictureTaking(File file) {
        fileIdFront = file;
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(mIntent, REQUEST_CODE_ID_FRONT);
    }

    @Override
    public void setIdTypeFieldValue(String value) {
        textViewIdType.setText(value);
    }

    @Override
    public void setIdTypeFieldEnabled(boolean isEnabled) {
        textViewIdType.setEnabled(isEnabled);
        if (isEnabled) {
            // Text colour is the visual cue for the enabled state: the title grey when enabled and
            // the lighter grey when disabled.
            textViewIdType.setTextColor(getResources().getColor(R.color.gray_title));
        } else {
            textViewIdType.setTextColor(getResources().getColor(R.color.gray_light));
        }

    }

    @Override
    public void showIdTypeSelectionPrompt() {
        try {
            ListView lvIdTypes = new ListView(this);
            // A new list and dialog are built on each call from the current idTypes. Item clicks
            // go to the presenter, which can then call hideIdTypeSelectionPrompt.
            lvIdTypes.setAdapter(new ResponseObjectAdapter(getLayoutInflater(), idTypes));
            lvIdTypes.setOnItemClickListener(advancedActivationPresenter);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.wallet_advanced_activation_type_of_id);
            builder.setView(lvIdTypes);
            dialogIdTypeSelection = builder.create();
            dialogIdTypeSelection.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void showInvalidExpirationDatePrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getTitle());
            builder.setIcon(R.drawable.ic_action_error);
            builder.setMessage(R.string.wallet_advanced_activation_invalid_date);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            builder.create().show();
        } catch (Exception e) {
        }
    }

    @Override
    public void hideIdTypeSelectionPrompt() {
        // Guards the case where the selection dialog was never created.
        if (dialogIdTypeSelection != null) {
            dialogIdTypeSelection.dismiss();
        }
    }

    @Override
    public void setBackPicturePanelVisibility(int visibility) {
        viewBackPicturePanel.setVisibility(visibility);
        int marginTop = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        int marginBottom = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        int marginLeft = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        int marginRight = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        LinearLayout.LayoutParams paramsPicturePanels;
        // One LayoutParams object is shared by both panels. With the back panel GONE, the front
        // panel gets weight 100 and fills the row; otherwise both get 50 and split it evenly.
        if (visibility == View.GONE) {
            paramsPicturePanels = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        } else {
            paramsPicturePanels = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 50);
        }
        // Margins are applied through the new params, so both panels always end up with identical
        // spacing.
        paramsPicturePanels.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        viewBackPicturePanel.setLayoutParams(paramsPicturePanels);
        viewFrontPicturePanel.setLayoutParams(paramsPicturePanels);
    }

    @Override
    public void togglePicturesCount() {
        // Swaps which picture-count toggle is visible, which is how idHasTwoSides changes its
        // answer.
        if (buttonFrontAndBack.getVisibility() == View.VISIBLE) {
            buttonFrontAndBack.setVisibility(View.GONE);
            buttonFrontOnly.setVisibility(View.VISIBLE);
        } else {
            buttonFrontAndBack.setVisibility(View.VISIBLE);
            buttonFrontOnly.setVisibility(View.GONE);
        }
    }

    @Override
    public void showExpirationDateSelectionPrompt() {
        SelectDateFragment mSelectDateFragment = new SelectDateFragment();
        // When the field still shows its placeholder text, the picker opens on today's date.
        // Otherwise the field text is parsed back into a date.
        if (textViewExpirationDate.getText().equals(getExpirationDateDefault())) {
            mSelectDateFragment.initDefault(new LocalDate());
        } else {
            try {
                // The pattern expects a day, an abbreviated month name in the default locale and a
                // four-digit year, separated by spaces. Text in any other form fails to parse, and
                // the picker is then shown without initDefault being called.
                SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");
                LocalDate mLocalDate = new LocalDate(mDateFormat.parse(textViewExpirationDate
                        .getText().toString()));
                mSelectDateFragment.initDefault(mLocalDate);
            } catch (ParseException e) {
                // nothing to do
            }
        }
        // The chosen date goes to the presenter, which can call setExpirationDateFieldValue or
        // showInvalidExpirationDatePrompt.
        mSelectDateFragment.setDateSetListener(advancedActivationPresenter);
        mSelectDateFragment.show(getSupportFragmentManager(), SelectDateFragment.class
                .getSimpleName());
    }

    @Override
    public void showIdOtherTypeInputPrompt() {
        Bundle mBundle = new Bundle();
        // The presenter is placed in the dialog arguments as a Serializable so the dialog can hand
        // the typed ID type back to it.
        mBundle.putSerializable("other_id_input_listener", advancedActivationPresenter);
        OtherIdTypeInputDialog mIdOtherTypeDialog = new OtherIdTypeInputDialog();
        mIdOtherTypeDialog.setArguments(mBundle);
        mIdOtherTypeDialog.show(getSupportFragmentManager(), OtherIdTypeInputDialog.class
                .getSimpleName());
    }

    @Override
    public void setExpirationDateFieldValue(String value) {
        textViewExpirationDate.setText(value);
    }

    @Override
    public void onGenericError() {
        // Goes through showOkDialog, so the error dialog cannot be cancelled and needs the OK
        // button to close.
        showOkDialog(R.drawable.ic_action_error, R.string.generic_error_message);
    }
}
