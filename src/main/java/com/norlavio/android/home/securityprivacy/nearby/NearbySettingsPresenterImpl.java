/*
 * Runs the confirm-then-send flow for the nearby setting. A radio click records the button id and
 * asks the view for a prompt. OK maps that id to "Everyone" or "Nobody", remembers it and sends it
 * through the worker, while Cancel or dismissal restores the view. When onProximitySettingsChange
 * arrives, the remembered value is stored in the profile before the view refreshes from it.
 */
package com.norlavio.android.home.securityprivacy.nearby;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.ProximitySettingsPresenter;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

public class NearbySettingsPresenterImpl extends ProximitySettingsPresenter 
implements NearbySettingsPresenter {

	/**
	 * Set by each radio click and read only when OK is pressed, so it always holds the most
	 * recently clicked button.
	 */
	private int clickedRadioButtonId;
	/**
	 * Holds the value of the latest request, which onProximitySettingsChange applies to the
	 * profile; a newer request replaces it.
	 */
	private String newNearbySettings;
	
	private NearbySettingsView nearbySettingsView;
	private NearbySettingsWorker nearbySettingsWorker;
	
	public NearbySettingsPresenterImpl(NearbySettingsView proximitySettingsView) {
		super(proximitySettingsView);
		this.nearbySettingsView = proximitySettingsView;
		this.nearbySettingsWorker = new NearbySettingsWorkerImpl(this);
	}

	@Override
	public void updateNearbyInformationSettingsLocally(Context context,
			String newNearbySettings) {
		nearbySettingsWorker.updateNearbySettingsLocally(context, newNearbySettings);
	}
	
	@Override
	public void onProximitySettingsChange() {

		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		
		// This must come before the view callback, because the view reads the search permission
		// from the profile to decide which button to check.
		userProfile.setSearchPermission(newNearbySettings);
		
		proximitySettingsView.setChangeSettingsProgressVisible(false);
		proximitySettingsView.onProximitySettingsChange();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// The prompt sets only positive and negative buttons, and any other value does nothing.
		switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				updateNearbySettings();
				break;
					
			case DialogInterface.BUTTON_NEGATIVE:
				proximitySettingsView.revertViewValues();
				break;
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		proximitySettingsView.revertViewValues();
	}
	
	@Override
	public void onClick(View v) {
		this.clickedRadioButtonId = v.getId();
		nearbySettingsView.showSettingsChangePrompt();
	}

	private void updateNearbySettings() {
		// Show change settings progress.
		proximitySettingsView.setChangeSettingsProgressVisible(true);
		
		// An unmatched id sends an empty string, which the worker encodes as id 3, the same as
		// "Nobody".
		newNearbySettings = "";
		
		// Find the clicked RadioButton id.
		switch(clickedRadioButtonId)
		{
		case R.id.proximityRadioButtonShowNearby:
			newNearbySettings = "Everyone";
			break;
		case R.id.proximityRadioButtonHideNearby:
			newNearbySettings = "Nobody";
			break;
		}
		
		// Request update on server.
		nearbySettingsWorker.updateNearbySettingsOnServer(newNearbySettings);
	}
}
