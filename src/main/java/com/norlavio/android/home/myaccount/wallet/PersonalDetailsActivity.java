/*
 * Screen that shows a user's KYC personal details and, when started with the activation-mode
 * extra, collects them to activate a wallet. onCreate builds one PersonalDetailsPresenterImpl,
 * registers it as the handler for every field, click target, checkbox, span and dialog button, and
 * then asks it to retrieve the profile. The activity passes itself to the presenter and exposes
 * the PersonalDetailsView methods for showing prompts and for reading or writing fields.
 * countryInitials and regionKey are state shared by city selection, the submit-enable check and
 * getDataFromFields. In activation mode the eight read-only rows are hidden; otherwise the
 * editable fields are disabled and the security-code and activation sections are hidden.
 */
package com.norlavio.android.home.myaccount.wallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.location.search.LocationSearchActivity;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.kyc.KycProfile;
import com.norlavio.android.registration.SelectDateFragment;
import com.norlavio.android.utils.DialogProvider;
import com.norlavio.android.utils.PinCreateDialog;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.WebViewActivity;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.joda.time.LocalDate;

public class PersonalDetailsActivity extends BaseActivity implements PersonalDetailsView {

  /**
   * Intent extra key read by isWalletActivationMode; when the extra is missing, the screen runs in
   * read-only personal-details mode.
   */
  public static final String BUNDLE_WALLET_ACTIVATION_MODE = "wallet_activation_mode";

  public static final int REQUEST_CODE_ACTIVATION_SENT = 2;

  private static final String TAG = PersonalDetailsActivity.class.getName();

  private Button buttonSubmit;

  private CheckBox checkBoxAccept;

  /**
   * Country code of the chosen city. It starts null, is set by city selection, is cleared to empty
   * by setFieldsValues, and must be non-empty before submit can be enabled.
   */
  private String countryInitials;

  private EditText editTextAddress1;

  private EditText editTextAddress2;

  private EditText editTextEmail;

  private EditText editTextEmployer;

  private EditText editTextFirstName;

  private EditText editTextGovernmentIdNumber;

  private EditText editTextLastName;

  private EditText editTextMaritalStatus;

  private EditText editTextMobile;

  private EditText editTextMothersMaidenName;

  private EditText editTextNationality;

  private EditText editTextNatureOfWork;

  private EditText editTextOccupation;

  private EditText editTextPhone;

  private EditText editTextPlaceOfBirth;

  private EditText editTextZipCode;

  private PersonalDetailsPresenter personalDetailsPresenter;

  /**
   * A single non-cancelable progress dialog that is reused for every send.
   */
  private ProgressDialog progressDialog;

  /**
   * Region key of the chosen city, kept next to countryInitials and copied into the profile built
   * by getDataFromFields.
   */
  private String regionKey;

  private TextView textViewBirthday;

  private TextView textViewCity;

  private TextView textViewSecurityCode;

  @Override
  public void showWalletCashOutRestrictionPrompt(
      PersonalDetailsPresenterImpl.ActivationRequestListener onActivationRequestListener) {
    DialogProvider.showWalletActivationCountryRestrictionReminderDialog(this, onActivationRequestListener);
  }

  @Override
  public void showDateSetLowerThanTresholdDialog() {
    DialogProvider.showDateIsBeforeTresholdDialog(this);
  }

  @Override
  public void showVmoneyConnectionFailedPrompt() {
    // Any exception thrown while building or showing the dialog is swallowed, so the prompt is
    // skipped instead of crashing the screen.
    try {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      alertDialogBuilder.setTitle(getString(R.string.wallet_info));
      alertDialogBuilder.setMessage(R.string.vmoney_connection_failed);
      alertDialogBuilder.setPositiveButton(R.string.button_ok, null);
      alertDialogBuilder.create().show();
    } catch (Exception ex) {
    }
  }

  @Override
  public void showSignUpFailedPrompt() {
    try {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      alertDialogBuilder.setTitle(getString(R.string.wallet_info));
      alertDialogBuilder.setMessage(R.string.vmoney_signup_failed);
      alertDialogBuilder.setPositiveButton(R.string.button_ok, null);
      alertDialogBuilder.create().show();
    } catch (Exception ex) {
    }
  }

  @Override
  public void showMobileNumberAlreadyUsedPrompt() {
    try {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      alertDialogBuilder.setTitle(getString(R.string.wallet_info));
      alertDialogBuilder.setMessage(R.string.vmoney_mobile_number_already_used);
      // Pressing OK puts focus back on the mobile field so the user can type a different number.
      alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          editTextMobile.requestFocus();
        }
      });
      alertDialogBuilder.create().show();
    } catch (Exception ex) {
    }
  }

  @Override
  public void setCityFieldValue(CompleteLocation completeLocation) {
    // Stores the location's country and region for the submit check and for getDataFromFields;
    // unlike onActivityResult, it does not move focus.
    countryInitials = completeLocation.getCountryInitials();
    regionKey = completeLocation.getRegionKey();
    textViewCity.setText(completeLocation.getCity());
  }

  @Override
  public void setSubmitButtonEnabled() {
    // Starts as true and ANDs in each rule, so any single failing rule disables submit. Address
    // line two is optional, while country must be non-null and non-empty and the terms box must be
    // checked. For example, after setFieldsValues clears countryInitials to empty, submit stays
    // disabled until a city is picked again.
    boolean isEnabled = true;

    isEnabled &= !editTextFirstName.getText().toString().equals("");
    isEnabled &= !editTextLastName.getText().toString().equals("");
    isEnabled &= !textViewBirthday.getText().equals("");
    isEnabled &= !editTextEmail.getText().toString().equals("");
    isEnabled &= !editTextAddress1.getText().toString().equals("");
    isEnabled &= !textViewCity.getText().equals("");
    isEnabled &= !editTextZipCode.getText().toString().equals("");
    isEnabled &= !editTextMobile.getText().toString().equals("");
    isEnabled &= !editTextPhone.getText().toString().equals("");
    isEnabled &= !textViewSecurityCode.getText().toString().equals("");
    isEnabled &= countryInitials != null && !countryInitials.equals("");
    isEnabled &= checkBoxAccept.isChecked();

    buttonSubmit.setEnabled(isEnabled);
  }

  @Override
  public void showActivationSentPrompt() {
    try {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      alertDialogBuilder.setTitle(getString(R.string.almost_done));
      alertDialogBuilder.setMessage(R.string.wallet_activation_sent);
      // The presenter handles OK, and because cancel is disabled, OK is the only way to close this
      // prompt.
      alertDialogBuilder.setPositiveButton(R.string.button_ok, personalDetailsPresenter);
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.create().show();
    } catch (Exception ex) {
    }
  }

  @Override
  public void showCitySelectionPrompt() {
    // The chosen city comes back through onActivityResult under REQUEST_CODE_CITY_SELECTION.
    Intent intent = new Intent(this, LocationSearchActivity.class);
    startActivityForResult(intent, LocationSearchActivity.REQUEST_CODE_CITY_SELECTION);
  }

  @Override
  public void showActivationFailedPrompt() {
    showOkDialog(getDialogTitleResourceId(), R.drawable.ic_action_error, R.string.generic_error_message);
  }

  @Override
  public void showGenericErrorPrompt() {
    showOkDialog(getDialogTitleResourceId(), R.drawable.ic_action_error, R.string.generic_error_message);
  }

  @Override
  public void setFieldsValuesByUserProfile() {
    // Fills only email, city and birthday from the cached user profile. Country and region stay
    // unset, so a city must still be chosen before submit is enabled.
    UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
    editTextEmail.setText(userProfile.getEmail());
    textViewCity.setText(userProfile.getCity());
    textViewBirthday.setText(StringHelper.getDateTimeFromTimeStamp(userProfile.getBirthDayTimeStamp()));
  }

  @Override
  public void setFieldsValues(KycProfile kycProfile) {
    // Email always comes from the user profile, not from the KYC profile.
    UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

    editTextFirstName.setText(kycProfile.getFirstName());
    editTextLastName.setText(kycProfile.getLastName());
    textViewBirthday.setText(StringHelper.getDateTimeFromTimeStamp(kycProfile.getBirthdayTimeStamp()));
    editTextEmail.setText(userProfile.getEmail());
    textViewCity.setText(kycProfile.getCity());
    editTextAddress1.setText(kycProfile.getAddress1());
    editTextAddress2.setText(kycProfile.getAddress2());
    // Clears country and region even though the city text is filled in, so submit stays disabled
    // until a city is chosen again.
    countryInitials = "";
    regionKey = "";
    editTextZipCode.setText(kycProfile.getZipCode());
    editTextMobile.setText(kycProfile.getMobileNumber());
    editTextPhone.setText(kycProfile.getPhoneNumber());
    textViewSecurityCode.setText(kycProfile.getAuthCode());

    // Read-only rows are filled only outside activation mode, because in activation mode
    // initializeViews has already hidden them.
    if (!isWalletActivationMode()) {
      setPermanentlyUneditableFieldsValues(kycProfile);
    }
  }

  /**
   * Fills the eight read-only rows from the KYC profile and hides a row together with its divider
   * when its value is empty. Each getter must return non-null, since equals is called on its
   * result.
   */
  private void setPermanentlyUneditableFieldsValues(KycProfile kycProfile) {
    if (kycProfile.getNationality().equals("")) {
      findViewById(R.id.personalDetailsViewDividerNationality).setVisibility(View.GONE);
      findViewById(R.id.personalDetailsLayoutNationality).setVisibility(View.GONE);
    } else {
      editTextNationality.setText(kycProfile.getNationality());
    }
    if (kycProfile.getBirthPlace().equals("")) {
      findViewById(R.id.personalDetailsViewDividerPlaceOfBirth).setVisibility(View.GONE);
      findViewById(R.id.personalDetailsLayoutPlaceOfBirth).setVisibility(View.GONE);
    } else {
      editTextPlaceOfBirth.setText(kycProfile.getBirthPlace());
    }
    if (kycProfile.getOccupation().equals("")) {
      findViewById(R.id.personalDetailsViewDividerOccupation).setVisibility(View.GONE);
      findViewById(R.id.personalDetailsLayoutOccupation).setVisibility(View.GONE);
    } else {
      editTextOccupation.setText(kycProfile.getOccupation());
    }
    if (kycProfile.getNatureOfWork().equals("")) {
      findViewById(R.id.personalDetailsViewDividerNatureOfWork).setVisibility(View.GONE);
      findViewById(R.id.personalDetailsLayoutNatureOfWork).setVisibility(View.GONE);
    } else {
      editTextNatureOfWork.setText(kycProfile.getNatureOfWork());
    }
    if (kycProfile.getGovernmentIdNumber().equals("")) {
      findViewById(R.id.personalDetailsViewDividerGovernmentIdNumber).setVisibility(View.GONE);
      findViewById(R.id.personalDetailsLayoutGovernmentIdNumber).setVisibility(View.GONE);
    } else {
      editTextGovernmentIdNumber.setText(kycProfile.getGovernmentIdNumber());
    }
    if (kycProfile.getMothersMaidenName().equals("")) {
      findViewById(R.id.personalDetailsViewDividerMothersMaidenName).setVisibility(View.GONE);
      findViewById(R.id.personalDetailsLayoutMothersMaidenName).setVisibility(View.GONE);
    } else {
      editTextMothersMaidenName.setText(kycProfile.getMothersMaidenName());
    }
    if (kycProfile.getMaritalStatus().equals("")) {
      findViewById(R.id.personalDetailsViewDividerMaritalStatus).setVisibility(View.GONE);
      findViewById(R.id.personalDetailsLayoutMaritalStatus).setVisibility(View.GONE);
    } else {
      editTextMaritalStatus.setText(kycProfile.getMaritalStatus());
    }
    if (kycProfile.getEmployer().equals("")) {
      findViewById(R.id.personalDetailsViewDividerEmployer).setVisibility(View.GONE);
      findViewById(R.id.personalDetailsLayoutEmployer).setVisibility(View.GONE);
    } else {
      editTextEmployer.setText(kycProfile.getEmployer());
    }
  }

  @Override
  public KycProfile getDataFromFields() {
    // Builds a fresh profile from the editable fields only. Email and the read-only rows are not
    // copied, and country and region come from the stored fields rather than from any view.
    // StringHelper.dateStringToLong turns the birthday text into a timestamp.
    KycProfile kycProfile = new KycProfile();

    kycProfile.setFirstName(editTextFirstName.getText().toString());
    kycProfile.setLastName(editTextLastName.getText().toString());
    kycProfile.setBirthdayTimeStamp(StringHelper.dateStringToLong(textViewBirthday.getText().toString()));
    kycProfile.setAddress1(editTextAddress1.getText().toString());
    kycProfile.setAddress2(editTextAddress2.getText().toString());
    kycProfile.setCity(textViewCity.getText().toString());
    kycProfile.setMobileNumber(editTextMobile.getText().toString());
    kycProfile.setPhoneNumber(editTextPhone.getText().toString());
    kycProfile.setCountry(countryInitials);
    kycProfile.setRegionKey(regionKey);
    kycProfile.setZipCode(editTextZipCode.getText().toString());
    kycProfile.setAuthCode(textViewSecurityCode.getText().toString());

    return kycProfile;
  }

  @Override
  public void setBirthdayFieldValue(String birthdayString) {
    textViewBirthday.setText(birthdayString);
  }

  @Override
  public void setSecurityCodeFieldValue(String authCode) {
    textViewSecurityCode.setText(authCode);
  }

  @Override
  public void showBirthdayInvalidPrompt() {
    // Opens a fresh picker with no preset date, and the presenter receives the chosen date.
    SelectDateFragment newFragment = new SelectDateFragment();
    newFragment.setDateSetListener(personalDetailsPresenter);
    newFragment.show(getSupportFragmentManager(), SelectDateFragment.class.getSimpleName());
  }

  @Override
  public void showSecurityCodeReminderPrompt() {
    showOkDialog(R.string.security_code, R.drawable.ic_action_warning, R.string.security_reminder);
  }

  @Override
  public void showBirthdayInputPrompt() {
    SelectDateFragment selectDateFragment = SelectDateFragment.newInstance();

    try {
      // The picker is preset only when the birthday text parses with the pattern dd MMM yyyy in
      // the default locale, for example 05 Mar 1990. Empty or other text throws ParseException,
      // and the picker then opens without a default.
      LocalDate date = new LocalDate(new SimpleDateFormat("dd MMM yyyy").parse(textViewBirthday.getText().toString()));
      selectDateFragment.initDefault(date);
    } catch (ParseException ex) {
    }

    selectDateFragment.setDateSetListener(personalDetailsPresenter);
    selectDateFragment.show(getSupportFragmentManager(), SelectDateFragment.class.getSimpleName());
  }

  @Override
  public void showSendingProgress() {
    progressDialog.setMessage(getString(R.string.loading_sending));
    progressDialog.show();
  }

  @Override
  public void hideSendingProgress() {
    // Hides the dialog rather than dismissing it, so showSendingProgress can show the same dialog
    // again.
    if (progressDialog.isShowing()) {
      progressDialog.hide();
    }
  }

  @Override
  public void showPinInputPrompt() {
    PinCreateDialog pinCreateDialog = new PinCreateDialog();
    // The presenter receives the PIN the user creates.
    pinCreateDialog.setOnPinCreateListener(personalDetailsPresenter);
    pinCreateDialog.show(getSupportFragmentManager(), PinCreateDialog.class.getSimpleName());
  }

  @Override
  public void dismiss() {
    finish();
  }

  @Override
  public void navigateToTermsAndConditionsScreen() {
    // WebViewActivity receives the screen title and the terms page address under the extra keys
    // activity_title and weblink.
    Intent i = new Intent(this, WebViewActivity.class);
    i.putExtra("activity_title", getString(R.string.label_terms_and_conditions));
    i.putExtra("weblink", getString(R.string.terms_and_conditions_vmoney_weblink));
    startActivity(i);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean isHandled = false;

    // The action bar home button acts like back; every other item goes to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        isHandled = true;
        break;
      default:
        isHandled = super.onOptionsItemSelected(item);
        break;
    }

    return isHandled;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful city selection is handled, and the result Intent must carry a
    // CompleteLocation under its simple class name. Focus then moves to the zip code field.
    if (requestCode == LocationSearchActivity.REQUEST_CODE_CITY_SELECTION && resultCode == RESULT_OK) {
      CompleteLocation selectedCompleteLocation = (CompleteLocation) data
      .getSerializableExtra(CompleteLocation.class.getSimpleName());
      textViewCity.setText(selectedCompleteLocation.getCity());
      countryInitials = selectedCompleteLocation.getCountryInitials();
      regionKey = selectedCompleteLocation.getRegionKey();
      editTextZipCode.requestFocus();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Order matters here. initializeViews hands personalDetailsPresenter to every listener setter,
    // so the presenter must exist first, and the profile is requested only after all fields are
    // bound.
    initializePresenter();
    initializeViews();
    initializeViewValues();

    // Records an analytics event each time this screen is created.
    FlurryAgent.logEvent("ViewPersonalDetails");
  }

  @Override
  protected void onStart() {
    super.onStart();

    // The analytics session runs from onStart to onStop.
    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
  }

  @Override
  protected void onStop() {
    super.onStop();

    FlurryAgent.onEndSession(this);
  }

  @Override
  protected void onDestroy() {
    // A hidden dialog keeps its window attached until it is dismissed.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    super.onDestroy();
  }

  /**
   * Error dialogs use the title of whichever mode the screen is in.
   */
  private int getDialogTitleResourceId() {
    int titleResourceId;

    if (isWalletActivationMode()) {
      titleResourceId = R.string.title_activity_wallet_activation;
    } else {
      titleResourceId = R.string.title_activity_personal_details;
    }

    return titleResourceId;
  }

  private boolean isWalletActivationMode() {
    // Read from the launching Intent on every call, and false when the extra is absent.
    return getIntent().getBooleanExtra(BUNDLE_WALLET_ACTIVATION_MODE, false);
  }

  /**
   * Non-cancelable dialog with one neutral OK button that only closes it; exceptions while showing
   * it are swallowed.
   */
  private void showOkDialog(int title, int icon, int message) {
    try {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      alertDialogBuilder.setTitle(title);
      alertDialogBuilder.setIcon(icon);
      alertDialogBuilder.setMessage(message);
      alertDialogBuilder.setNeutralButton(R.string.button_ok, null);
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.create().show();
    } catch (Exception ex) {
    }
  }

  private void initializePresenter() {
    // The activity is passed for both constructor arguments.
    personalDetailsPresenter = new PersonalDetailsPresenterImpl(this, this);
  }

  private void initializeViewValues() {
    personalDetailsPresenter.retrieveKycProfile();
  }

  private void initializeViews() {
    setContentView(R.layout.activity_personal_detail);

    checkBoxAccept = (CheckBox) findViewById(R.id.personalDetailsTermsAndConditionsCheckBox);
    // The presenter is told about every change to the terms checkbox.
    checkBoxAccept.setOnCheckedChangeListener(personalDetailsPresenter);

    // Back and outside touches cannot cancel it, so only hideSendingProgress or onDestroy removes
    // it.
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);

    // The eight read-only rows get no listeners; they are only filled in or hidden.
    editTextEmployer = (EditText) findViewById(R.id.personalDetailsEmployer);
    editTextGovernmentIdNumber = (EditText) findViewById(R.id.personalDetailsGovernmentIdNumber);
    editTextMaritalStatus = (EditText) findViewById(R.id.personalDetailsMaritalStatus);
    editTextMothersMaidenName = (EditText) findViewById(R.id.personalDetailsMothersMaidenName);
    editTextNationality = (EditText) findViewById(R.id.personalDetailsNationality);
    editTextNatureOfWork = (EditText) findViewById(R.id.personalDetailsNatureOfWork);
    editTextOccupation = (EditText) findViewById(R.id.personalDetailsOccupation);
    editTextPlaceOfBirth = (EditText) findViewById(R.id.personalDetailsPlaceOfBirth);
    // Each editable text field reports editor actions and text changes to the presenter.
    editTextFirstName = (EditText) findViewById(R.id.personalDetailsFirstName);
    editTextFirstName.setOnEditorActionListener(personalDetailsPresenter);
    editTextFirstName.addTextChangedListener(personalDetailsPresenter);
    editTextLastName = (EditText) findViewById(R.id.personalDetailsLastName);
    editTextLastName.setOnEditorActionListener(personalDetailsPresenter);
    editTextLastName.addTextChangedListener(personalDetailsPresenter);
    editTextAddress1 = (EditText) findViewById(R.id.personalDetailsAddressOne);
    editTextAddress1.setOnEditorActionListener(personalDetailsPresenter);
    editTextAddress1.addTextChangedListener(personalDetailsPresenter);
    editTextAddress2 = (EditText) findViewById(R.id.personalDetailsAddressTwo);
    editTextAddress2.setOnEditorActionListener(personalDetailsPresenter);
    editTextAddress2.addTextChangedListener(personalDetailsPresenter);
    editTextZipCode = (EditText) findViewById(R.id.personalDetailsZipCode);
    editTextZipCode.setOnEditorActionListener(personalDetailsPresenter);
    editTextZipCode.addTextChangedListener(personalDetailsPresenter);
    editTextEmail = (EditText) findViewById(R.id.personalDetailsEmail);
    editTextEmail.setOnEditorActionListener(personalDetailsPresenter);
    editTextEmail.addTextChangedListener(personalDetailsPresenter);
    // City and birthday are click targets rather than typed text, and their clicks go to the
    // presenter.
    textViewCity = (TextView) findViewById(R.id.personalDetailsCity);
    textViewCity.setOnClickListener(personalDetailsPresenter);
    textViewBirthday = (TextView) findViewById(R.id.personalDetailsBirthday);
    textViewBirthday.setOnClickListener(personalDetailsPresenter);
    editTextMobile = (EditText) findViewById(R.id.personalDetailsMobilePhone);
    editTextMobile.setOnEditorActionListener(personalDetailsPresenter);
    editTextMobile.addTextChangedListener(personalDetailsPresenter);
    editTextPhone = (EditText) findViewById(R.id.personalDetailsHomePhone);
    editTextPhone.setOnEditorActionListener(personalDetailsPresenter);
    editTextPhone.addTextChangedListener(personalDetailsPresenter);

    String termsAndConditionsStringPrefix = getString(R.string.yes_i_agree_to);
    String termsAndConditionsStringPostfix = getString(R.string.label_terms_and_conditions);

    View personalDetailsSecurityCodeHelp = findViewById(R.id.personalDetailsSecurityCodeHelp);
    personalDetailsSecurityCodeHelp.setOnClickListener(personalDetailsPresenter);

    // Underline the terms part and make it clickable
    SpannableString spannableString = new SpannableString(termsAndConditionsStringPrefix + " "
    + termsAndConditionsStringPostfix);
    // The span covers only the terms part after the single space. For a prefix of length 3 and a
    // postfix of length 5, the text has length 9, so the start is 3 + 1 = 4 and the end is (3 + 5)
    // + 1 = 9.
    spannableString.setSpan(new UnderlineSpan(), termsAndConditionsStringPrefix.length() + 1
    , (termsAndConditionsStringPrefix + termsAndConditionsStringPostfix).length() + 1, 0);
    // The presenter object itself is attached as a span over the same range.
    spannableString.setSpan(personalDetailsPresenter, termsAndConditionsStringPrefix.length() + 1
    , (termsAndConditionsStringPrefix + termsAndConditionsStringPostfix).length() + 1, 0);
    TextView personalDetailsTermsAndConditions = (TextView) findViewById(R.id.personalDetailsTermsAndConditions);
    personalDetailsTermsAndConditions.setText(spannableString);
    // The whole terms text view also sends its clicks to the presenter.
    personalDetailsTermsAndConditions.setOnClickListener(personalDetailsPresenter);

    textViewSecurityCode = (TextView) findViewById(R.id.personalDetailsSecurityCode);
    textViewSecurityCode.setOnClickListener(personalDetailsPresenter);

    buttonSubmit = (Button) findViewById(R.id.walletActivationSend);
    buttonSubmit.setOnClickListener(personalDetailsPresenter);

    // Activation mode keeps the fields editable under the activation title; otherwise the screen
    // is read-only, with the security-code and activation sections hidden.
    if (isWalletActivationMode()) {
      setTitle(R.string.title_activity_wallet_activation);

      hidePermanentlyDisabledFields();
    } else {
      disableAllFields();

      View walletActivationSecurityLayout = findViewById(R.id.personalDetailsSecurityCodeLayout);
      walletActivationSecurityLayout.setVisibility(View.GONE);
      View walletActivationLayout = findViewById(R.id.walletActivationLayout);
      walletActivationLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Hides the row and the divider of each of the eight read-only fields.
   */
  private void hidePermanentlyDisabledFields() {
    findViewById(R.id.personalDetailsLayoutNationality).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsLayoutPlaceOfBirth).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsLayoutOccupation).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsLayoutNatureOfWork).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsLayoutGovernmentIdNumber).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsLayoutMothersMaidenName).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsLayoutMaritalStatus).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsLayoutEmployer).setVisibility(View.GONE);

    findViewById(R.id.personalDetailsViewDividerNationality).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsViewDividerPlaceOfBirth).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsViewDividerOccupation).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsViewDividerNatureOfWork).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsViewDividerGovernmentIdNumber).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsViewDividerMothersMaidenName).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsViewDividerMaritalStatus).setVisibility(View.GONE);
    findViewById(R.id.personalDetailsViewDividerEmployer).setVisibility(View.GONE);
  }

  /**
   * Disables the ten editable fields. The read-only rows need no change here, and the caller hides
   * the security-code row.
   */
  private void disableAllFields() {
    editTextFirstName.setEnabled(false);
    editTextLastName.setEnabled(false);
    textViewBirthday.setEnabled(false);
    editTextEmail.setEnabled(false);
    editTextAddress1.setEnabled(false);
    editTextAddress2.setEnabled(false);
    textViewCity.setEnabled(false);
    editTextZipCode.setEnabled(false);
    editTextMobile.setEnabled(false);
    editTextPhone.setEnabled(false);
  }
}
