/*
 * Declares the registration work the presenter delegates. It covers submitting the profile,
 * copying a photo from a path or a bitmap into app storage and returning the stored path, and one
 * boolean check per field.
 */
package com.norlavio.android.registration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.ResponseObject;

public interface RegistrationDataWorker {

	void updateUserProfile(Activity context, UserProfile userProfile, ResponseObject responseObject, boolean hasProfilePic);

	/**
	 * The result is the stored copy's path, or null when the copy fails.
	 */
	String copyProfilePicToInternalStore(Context context, String profilePicPath);

	String copyProfilePicToInternalStore(Context context, Bitmap profilePic);

	boolean validateName(String userName);

	boolean validateNameFormat(String userName);

	boolean validateBirthday(String birthday);

	boolean validateCity(String city);
}
