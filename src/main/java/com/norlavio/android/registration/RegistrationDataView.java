/*
 * Lists the screen actions a registration presenter can request: progress, messages, navigation to
 * camera, gallery, crop and home, and prompts.
 */
package com.norlavio.android.registration;

import android.net.Uri;

import java.io.IOException;

public interface RegistrationDataView {

	void showProgress();

	void hideProgress();

	void showMessage(String message);

	void navigateToCamera();

	void navigateToGallery();

	void navigateToCropImage(Uri data) throws IOException;

	void setDateFragment();

	void navigateToHome();

	void showCitySelectionPrompt();

	void showConfirmationEmailPrompt();
}
