/*
 * Drives the wallet-activation personal-details form. Events from the view (clicks, text edits,
 * checkbox changes, editor actions and dialog buttons) arrive through the listener methods. Most
 * of them either open a prompt on the view or run the view's submit-button check again. Loading
 * goes retrieveKycProfile → worker → onKycProfileRetrieve or onKycProfileRetrieveFailed, which
 * fill the fields; the success path also asks the location worker for city suggestions, and the
 * first one arrives in onLocationRetrieve. Sending logs an analytics event, shows progress and
 * passes the field data to the worker; each worker outcome callback hides that progress before it
 * shows its own prompt.
 */
package com.norlavio.android.home.myaccount.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.location.LocationWorker;
import com.norlavio.android.location.LocationWorkerImpl;
import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.kyc.KycProfile;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class PersonalDetailsPresenterImpl extends ClickableSpan implements PersonalDetailsPresenter {

	private PersonalDetailsView personalDetailsView;
	private PersonalDetailsWorker personalDetailsWorker;
	private LocationWorker locationWorker;
	/**
	 * Read once from resources and passed to every city-suggestion lookup.
	 */
	private String mapApiKey;

	/**
	 * Both workers get this presenter as their callback target, so their results return to the
	 * on... methods below.
	 */
	public PersonalDetailsPresenterImpl(Context context,
			PersonalDetailsView personalDetailsView) {
		this.personalDetailsView = personalDetailsView;
		this.personalDetailsWorker = new PersonalDetailsWorkerImpl(this);
		this.locationWorker = new LocationWorkerImpl(context, this);
		this.mapApiKey = context.getString(R.string.map_api_key);
	}

	@Override
	public void onDateSet(String dateValue) {
		personalDetailsView.setBirthdayFieldValue(dateValue);
		personalDetailsView.setSubmitButtonEnabled();
	}
	
	/**
	 * The rejected date is not written to the birthday field; the view only shows the
	 * invalid-birthday prompt.
	 */
	@Override
	public void onDateSetLowerThanEqualEighteen(String dateValue) {
		personalDetailsView.showBirthdayInvalidPrompt();		
	}

	@Override
	public void onDateSetLowerThanTreshold() {
		personalDetailsView.showDateSetLowerThanTresholdDialog();
	}

	/**
	 * Age is counted in whole years, so a birthday one day short of its 24th anniversary gives 23.
	 * The analytics event records that age and the profile gender.
	 */
	private void sendActivationRequest() {
		UserProfile userProfile = UserProfileProvider.getInstance()
				.getUserProfile();

		// The stored timestamp is read as epoch milliseconds, and LocalDate then takes its
		// calendar day in the default time zone.
		Date date = new Date(userProfile.getBirthDayTimeStamp());
		LocalDate birthdate = new LocalDate(date);
		LocalDate now = new LocalDate();
		Years age = Years.yearsBetween(birthdate, now);
		HashMap<String, String> activationParams = new HashMap<String, String>();
		activationParams.put("Gender", userProfile.getGender());
		activationParams.put("Age", String.valueOf(age.getYears()));
		FlurryAgent.logEvent("WalletActivation", activationParams);

		// Progress is shown before the request starts, and each worker outcome callback hides it
		// again.
		personalDetailsView.showSendingProgress();
		// The fields are read at send time, so the confirmation-dialog path sends the values that
		// are current when OK is pressed.
		personalDetailsWorker.sendActivationRequest(personalDetailsView
				.getDataFromFields());
	}

	@Override
	public void onClick(View view) {
		// View ids that match no case are ignored.
		switch (view.getId()) {
		case R.id.personalDetailsBirthday:
			personalDetailsView.showBirthdayInputPrompt();
			break;
		case R.id.personalDetailsCity:
			personalDetailsView.showCitySelectionPrompt();
			break;
		case R.id.personalDetailsSecurityCode:
			personalDetailsView.showPinInputPrompt();
			break;
		case R.id.personalDetailsSecurityCodeHelp:
			personalDetailsView.showSecurityCodeReminderPrompt();
			break;
		case R.id.walletActivationSend:
			KycProfile kycProfile = personalDetailsView.getDataFromFields();
			// identifies if user will be activated in PH or not
			boolean isOnPhilippines = kycProfile.getCountry().equals("PH");
			if (isOnPhilippines) {
				sendActivationRequest();

			} else {
				// Nothing is sent unless the prompt calls onOkClick.
				personalDetailsView
						.showWalletCashOutRestrictionPrompt(new ActivationRequestListener() {
							@Override
							public void onOkClick() {
								sendActivationRequest();
							}
						});
			}
			break;
		case R.id.personalDetailsTermsAndConditions:
			personalDetailsView.navigateToTermsAndConditionsScreen();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		personalDetailsView.setSubmitButtonEnabled();
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs.
		return false;
	}

	@Override
	public void onPinCreate(String pin) {
		personalDetailsView.setSecurityCodeFieldValue(pin);
		personalDetailsView.showSecurityCodeReminderPrompt();
		personalDetailsView.setSubmitButtonEnabled();
	}

	@Override
	public void retrieveKycProfile() {
		personalDetailsWorker.retrieveKycProfile();
	}

	@Override
	public void onKycProfileRetrieve(KycProfile kycProfile) {
		personalDetailsView.setFieldsValues(kycProfile);
		// The stored city name is the search text, and the matches come back through
		// onLocationRetrieve.
		locationWorker.loadSuggestions(mapApiKey, kycProfile.getCity());

	}

	@Override
	public void onKycProfileRetrieveFailed() {

		// The fields fall back to the locally stored user profile, and no city lookup is made on
		// this path.
		personalDetailsView.setFieldsValuesByUserProfile();
	}

	@Override
	public void onActivationSendingFailed() {
		personalDetailsView.hideSendingProgress();
		personalDetailsView.showActivationFailedPrompt();

	}

	@Override
	public void onActivationSent() {
		personalDetailsView.hideSendingProgress();
		personalDetailsView.showActivationSentPrompt();

	}

	@Override
	public void onGenericError() {
		personalDetailsView.hideSendingProgress();
		personalDetailsView.showGenericErrorPrompt();

	}

	/**
	 * Listener contract for sending activation request
	 * 
	 */
	public interface ActivationRequestListener {

		/**
		 * To be implemented on clicked ok on confirmation message
		 */
		public void onOkClick();
	}

	/**
	 * One listener serves several dialogs, so the label on the positive button tells them apart. A
	 * "proceed" dialog sends the activation, an "ok" dialog closes the screen, and any other
	 * button or label does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

		// The cast requires that this listener is attached only to AlertDialog instances.
		AlertDialog alertDialog = (AlertDialog) dialogInterface;

		boolean positiveActionDialog = alertDialog
				.getButton(AlertDialog.BUTTON_POSITIVE).getText()
				.equals(alertDialog.getContext().getString(R.string.proceed));

		boolean okActionDialog = alertDialog
				.getButton(AlertDialog.BUTTON_POSITIVE).getText()
				.equals(alertDialog.getContext().getString(R.string.button_ok));

		if (positiveActionDialog && which == AlertDialog.BUTTON_POSITIVE) {
			sendActivationRequest();

		} else if (okActionDialog && which == AlertDialog.BUTTON_POSITIVE) {
			personalDetailsView.dismiss();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		personalDetailsView.setSubmitButtonEnabled();

	}

	/**
	 * Nothing happens before or during a text change; only afterTextChanged runs the submit check
	 * again.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		personalDetailsView.setSubmitButtonEnabled();

	}

	@Override
	public void onLocationRetrieve(List<CompleteLocation> completeLocations) {

		// gets the first one from all complete locations
		if (completeLocations.size() > 0) {
			CompleteLocation completeLocation = completeLocations.get(0);
			personalDetailsView.setCityFieldValue(completeLocation);

			personalDetailsView.setSubmitButtonEnabled();
		}

	}

	@Override
	public void onVmoneyConnectionFailed() {
		// Each Vmoney outcome hides the progress first, so the spinner never stays behind its
		// prompt.
		personalDetailsView.hideSendingProgress();
		personalDetailsView.showVmoneyConnectionFailedPrompt();
	}

	@Override
	public void onVmoneySignUpFailed() {
		personalDetailsView.hideSendingProgress();
		personalDetailsView.showSignUpFailedPrompt();

	}

	@Override
	public void onVmoneyMobileNumberAlreadyUsed() {
		personalDetailsView.hideSendingProgress();

		personalDetailsView.showMobileNumberAlreadyUsedPrompt();
	}

}
