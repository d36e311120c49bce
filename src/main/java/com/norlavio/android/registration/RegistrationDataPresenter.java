package com.norlavio.android.registration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.norlavio.android.models.api.ResponseObject;

/**
 * Presenter of the complete-profile screen. Each validator records its result for
 * areAllFieldsValid; the worker reports the save through the last three methods. Views attach it
 * as the city field's click listener.
 */
public interface RegistrationDataPresenter extends View.OnClickListener {

	void updateUserProfile(Activity context, String aboutMe, String profileName, String gender, String birthday, String location, ResponseObject genderObject, boolean hasProfilePic);

	void updateUserProfilePic(Context context, String profilePicPath);

	void updateUserProfilePic(Context context, Bitmap profilePic);

	boolean validateName(String userName);

	boolean validateNameFormat(String userName);

	boolean validateBirthday(String birthday);

	boolean validateCity(String city);

	boolean areAllFieldsValid(Context context);

	void onSuccessfulProfileUpdate();

	void onFailedProfileUpdate(String message);

	void showMessage(String message);
}
