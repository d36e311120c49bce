/*
 * Drives the registration details screen between a view and a worker that it creates itself. Each
 * validate call asks the worker and caches the answer in a flag, and the photo calls cache whether
 * a copy of the picture was stored. areAllFieldsValid reads only those flags, so the fields must
 * be validated before it is asked. updateUserProfile fills the profile and hands it to the worker,
 * which reports back through onSuccessfulProfileUpdate, onFailedProfileUpdate or showMessage, and
 * each of these hides the progress shown at the start.
 */
package com.norlavio.android.registration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.norlavio.android.R;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegistrationDataPresenterImpl implements RegistrationDataPresenter {

	RegistrationDataView registrationDataView;
	RegistrationDataWorker registrationDataWorker;

	/**
	 * Set by the photo calls. All five flags start false, so areAllFieldsValid fails until each
	 * matching call has succeeded.
	 */
	private boolean hasProfilePic = false;
	private boolean nameValidated = false;
	private boolean nameFormatValidated = false;
	private boolean birthdayValidated = false;
	private boolean cityValidated = false;

	/**
	 * Path of the stored copy of the photo, or null after a failed copy. It stays empty until a
	 * photo call runs, and whatever it holds is written into the profile by updateUserProfile.
	 */
	private String profilePicPath = "";

	public RegistrationDataPresenterImpl(RegistrationDataView registrationDataView) {
		this.registrationDataView = registrationDataView;
		registrationDataWorker = new RegistrationDataWorkerImpl(this);
	}

	@Override
	public void updateUserProfile(Activity context, String aboutMe, String profileName, String gender, String birthday, String location, ResponseObject genderObject, boolean hasProfilePic) {

		registrationDataView.showProgress();

		// The object the provider returns is changed in place before the worker gets it, so these
		// values stay set even if the worker later fails.
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		userProfile.setAboutMe(aboutMe);
		userProfile.setProfileName(profileName);
		userProfile.setGender(gender);
		// A birthday that does not parse is stored as 0.
		userProfile.setBirthDayTimeStamp(convertDateStringToLong(birthday));
		userProfile.setCity(location);
		userProfile.setIsLoggedIn(1);
		userProfile.setProfilePicPath(profilePicPath);
		// All seven permission settings are set to "Everyone" here, whatever they held before.
		userProfile.setShowPhotoPermission("Everyone");
		userProfile.setShowLastActiveTimePermission("Everyone");
		userProfile.setAcceptMessagePermission("Everyone");
		userProfile.setAcceptGiftPermission("Everyone");
		userProfile.setAcceptTradePermission("Everyone");
		userProfile.setSearchPermission("Everyone");
		userProfile.setBirthdayAnnouncementPermission("Everyone");

		// The hasProfilePic argument picks the worker's path, not the field. True sends the
		// create-profile request first, and false goes straight to the local save.
		registrationDataWorker.updateUserProfile(context, userProfile, genderObject, hasProfilePic);
	}

	@Override
	public void updateUserProfilePic(Context context, String profilePicPath) {
		// The worker returns the path of its stored copy or null, and that result alone sets
		// hasProfilePic.
		this.profilePicPath = registrationDataWorker.copyProfilePicToInternalStore(context, profilePicPath);

		if (this.profilePicPath != null) {
			hasProfilePic = true;
		} else {
			hasProfilePic = false;
		}
	}

	@Override
	public void updateUserProfilePic(Context context, Bitmap profilePic) {
		// Same rule as the path version, but the bitmap is written directly and no file is loaded.
		profilePicPath = registrationDataWorker.copyProfilePicToInternalStore(context, profilePic);

		if (profilePicPath != null) {
			hasProfilePic = true;
		} else {
			hasProfilePic = false;
		}
	}

	@Override
	public boolean validateName(String userName) {
		// Each validate method stores the worker's answer before returning it, so a later failing
		// call clears a flag that an earlier call set.
		nameValidated = registrationDataWorker.validateName(userName);
		return nameValidated;
	}

	@Override
	public boolean validateNameFormat(String userName) {
		nameFormatValidated = registrationDataWorker.validateNameFormat(userName);
		return nameFormatValidated;
	}


	@Override
	public boolean validateBirthday(String birthday) {
		birthdayValidated = registrationDataWorker.validateBirthday(birthday);
		return birthdayValidated;
	}

	@Override
	public boolean validateCity(String city) {
		cityValidated = registrationDataWorker.validateCity(city);
		return cityValidated;
	}

	@Override
	public boolean areAllFieldsValid(Context context) {
		// Checks run in a fixed order and only the first failure is shown. For example, with a
		// photo stored but an empty name, only the name error appears, and format, birthday and
		// city are not reported.
		boolean areAllFieldsValid = false;

		if (!hasProfilePic) {
			registrationDataView.showMessage(context.getString(R.string.registration_photo_error));
		} else if (!nameValidated) {
			registrationDataView.showMessage(context.getString(R.string.registration_name_error));
		} else if (!nameFormatValidated) {
			registrationDataView.showMessage(context.getString(R.string.registration_name_format_error));
		} else if (!birthdayValidated) {
			registrationDataView.showMessage(context.getString(R.string.registration_birthday_error));
		} else if (!cityValidated) {
			registrationDataView.showMessage(context.getString(R.string.registration_city_error));
		} else {
			areAllFieldsValid = true;
		}

		return areAllFieldsValid;
	}

	@Override
	public void onSuccessfulProfileUpdate() {
		registrationDataView.hideProgress();
		registrationDataView.showConfirmationEmailPrompt();
	}

	@Override
	public void onFailedProfileUpdate(String message) {
		registrationDataView.hideProgress();
		registrationDataView.showMessage(message);
	}

	@Override
	public void showMessage(String message) {
		registrationDataView.hideProgress();
		registrationDataView.showMessage(message);
	}

	@Override
	public void onClick(View view) {
		// Only the city field is handled; clicks on any other view do nothing.
		switch (view.getId()) {
			case R.id.textViewRegistrationDataCity:
				registrationDataView.showCitySelectionPrompt();
				break;
		}
	}

	private long convertDateStringToLong(String dateString) {
		long returnValue = 0;
		// Parses text with a two-digit day, an abbreviated month name and a four-digit year, the
		// form the date fragment produces. The result is milliseconds since the epoch at local
		// midnight in the default time zone. Month names follow the default locale, and a parse
		// failure returns 0.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

		try {
			Date date = dateFormat.parse(dateString);
			returnValue = date.getTime();

		} catch (ParseException e) {
		}

		return returnValue;
	}
}
