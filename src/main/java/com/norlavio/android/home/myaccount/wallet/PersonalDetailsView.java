/*
 * The presenter calls these operations on the personal-details screen. They fill the fields from a
 * KycProfile, the stored user profile, a date, a PIN or a city, and read the fields back as a
 * KycProfile. They also show or hide sending progress and open the prompts. After each field
 * change the presenter calls setSubmitButtonEnabled, so implementations decide there whether
 * submitting is allowed.
 */
package com.norlavio.android.home.myaccount.wallet;

import com.norlavio.android.models.CompleteLocation;
import com.norlavio.android.models.api.kyc.KycProfile;

public interface PersonalDetailsView {

	public void setCityFieldValue(CompleteLocation completeLocation);

	/**
	 * The presenter calls getCountry().equals on the result, so the country must not be null.
	 */
	public KycProfile getDataFromFields();

	public void showSendingProgress();

	public void hideSendingProgress();

	public void setBirthdayFieldValue(String dateValue);
	
	public void showBirthdayInvalidPrompt();

	public void showBirthdayInputPrompt();

	public void showPinInputPrompt();

	public void showCitySelectionPrompt();

	public void setSecurityCodeFieldValue(String pin);

	public void showSecurityCodeReminderPrompt();

	/**
	 * The listener's onOkClick is what starts the activation request when a non-"PH" user
	 * confirms.
	 */
	public void showWalletCashOutRestrictionPrompt(PersonalDetailsPresenterImpl.ActivationRequestListener listener);

	public void setFieldsValuesByUserProfile();

	public void showActivationFailedPrompt();

	public void showGenericErrorPrompt();

	public void setFieldsValues(KycProfile kycProfile);

	public void showActivationSentPrompt();

	public void setSubmitButtonEnabled();

	public void showDateSetLowerThanTresholdDialog();

	public void showMobileNumberAlreadyUsedPrompt();

	public void showSignUpFailedPrompt();

	public void showVmoneyConnectionFailedPrompt();

	/**
	 * Called when the positive button of an OK-labelled dialog is pressed.
	 */
	public void dismiss();

	public void navigateToTermsAndConditionsScreen();

}
