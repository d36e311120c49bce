/*
 * Runs a last-seen change in two steps. A radio tap records the button id and asks the view for
 * confirmation, then the dialog's OK turns that id into a setting value and sends it to the
 * server. On success the value is written into the shared profile before the view refreshes, and
 * on failure the view is reverted.
 */
package com.norlavio.android.home.securityprivacy.lastseen;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.VisibilitySettingsPresenter;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

/**
 * PresenterImpl for lastSeen settings
 * 
 *
 */
public class LastSeenSettingsPresenterImpl extends VisibilitySettingsPresenter implements LastSeenSettingsPresenter {


	private LastSeenSettingsView lastSeenSettingsView;
	private LastSeenSettingsWorker lastSeenSettingsWorker;
	/**
	 * Holds the value last sent to the server and stays null until OK is pressed at least once.
	 */
	private String newLastSeenSetting;
	/**
	 * Id of the radio button tapped last, read when OK is pressed.
	 */
	private int clickedRadioButtonId;

	public LastSeenSettingsPresenterImpl(LastSeenSettingsView lastSeenSettingsView) {
		super(lastSeenSettingsView);
		this.lastSeenSettingsView = lastSeenSettingsView;
		this.lastSeenSettingsWorker = new LastSeenSettingsWorkerImpl(this);
		// Initializing it to null
		newLastSeenSetting = null;
	}

	@Override
	public void updateLastSeenSettingsLocally(Context context, String newValue) {
		lastSeenSettingsWorker.updateLastSeenSettingsLocally(context, newValue);
	}

	@Override
	public void onVisibilityChangeFailed() {
		// Reverts before showing the failure dialog, whereas the base handler reverts last.
		lastSeenSettingsView.revertViewValues();
		lastSeenSettingsView.hideChangeSettingsProgress();
		lastSeenSettingsView.showVisibilityChangeFailed();
	}

	@Override
	public void onVisibilityChange() {
		
		// Null means no change has been sent yet, so the profile is left unchanged.
		if (newLastSeenSetting != null) {
			UserProfileProvider profileProvider = UserProfileProvider.getInstance();
			UserProfile profile = profileProvider.getUserProfile();
			profile.setShowLastActiveTimePermission(newLastSeenSetting);
		}
		
		lastSeenSettingsView.hideChangeSettingsProgress();
		lastSeenSettingsView.onVisibilityChange();
	}

	@Override
	public void onClick(DialogInterface arg0, int selection) {
		switch (selection) {
		case DialogInterface.BUTTON_POSITIVE:
			updateLastSeenSettings();
			break;
			
		case DialogInterface.BUTTON_NEGATIVE:
			lastSeenSettingsView.revertViewValues();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		clickedRadioButtonId = v.getId();
		lastSeenSettingsView.showSettingsChangePrompt();
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// On API 17 and later this also runs after OK, because button clicks dismiss the dialog.
		// The buttons then show the stored value until the server confirms the change.
		lastSeenSettingsView.revertViewValues();
	}

	private void updateLastSeenSettings() {
		lastSeenSettingsView.showChangeSettingsProgress();

		switch (clickedRadioButtonId) {
		case R.id.radioEveryone:
			newLastSeenSetting = "Everyone";
			break; 

		case R.id.radioConnected:
			newLastSeenSetting = "Connected";
			break; 

		case R.id.radioNobody:
			newLastSeenSetting = "Nobody";
			break;

		// An unknown id keeps the previous value, which is sent again.
		default:
			break; 
		}

		lastSeenSettingsWorker.updateLastSeenSettingsOnServer(newLastSeenSetting);
	}

}
