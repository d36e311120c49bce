/*
 * Shows a show or hide choice for appearing in nearby results, backed by the profile's search
 * permission. Clicking a radio button makes the presenter ask for confirmation through
 * showSettingsChangePrompt. The presenter sends the change on OK and calls revertViewValues to
 * restore the stored choice otherwise. It calls onProximitySettingsChange once the new value is in
 * the profile, which rechecks the buttons and saves the value locally.
 */
package com.norlavio.android.home.securityprivacy.nearby;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.ProximitySettingsActivity;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

public class NearbySettingsActivity extends ProximitySettingsActivity implements NearbySettingsView {
	
	private NearbySettingsPresenter nearbySettingsPresenter;

	private RadioButton radioButtonShowNearby;
	private RadioButton radioButtonHideNearby;
	
	@Override
	public void onProximitySettingsChange() {

		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		
		String nearbySettings = userProfile.getSearchPermission();
		
		// Here only "Everyone" checks the show button, and every other value, not just "Nobody",
		// checks the hide button.
		if(nearbySettings.equals("Everyone")){
			radioButtonShowNearby.setChecked(true);
		} else {
			radioButtonHideNearby.setChecked(true);
		}
		
		// The value read from the profile is written back through the presenter, which saves it
		// through the worker.
		nearbySettingsPresenter.updateNearbyInformationSettingsLocally(this, nearbySettings);
	}
	
	@Override
	@SuppressLint("NewApi")
	public void showSettingsChangePrompt() {
		try {
			boolean shouldUseDismissListener = false;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getTitle());
			builder.setIcon(R.drawable.ic_action_warning);
			builder.setMessage(R.string.label_change_settings_limited);
			
			builder.setPositiveButton(R.string.button_ok, nearbySettingsPresenter);
			builder.setNegativeButton(R.string.button_cancel, nearbySettingsPresenter);
			// Builder.setOnDismissListener needs API 17, hence the lint suppression. On those
			// versions any dismissal, including the one after OK or Cancel, reaches the
			// presenter's onDismiss and resets the buttons to the stored value. On older versions
			// the dialog is made non-cancelable so that only its two buttons can close it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				shouldUseDismissListener = true;			
			if (shouldUseDismissListener)
				builder.setOnDismissListener(nearbySettingsPresenter);
			else
				builder.setCancelable(false);
				
			builder.create().show();
			
		} catch (Exception e){ }
	}
	
	@Override
	public void revertViewValues() {
		initializeViewValues();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The presenter is created before initializeViews, which attaches it as the click listener
		// on both buttons.
		initializePresenter();
		initializeViews();
		initializeViewValues();
	}
	
	private void initializePresenter(){
		this.nearbySettingsPresenter = new NearbySettingsPresenterImpl(this);
	}
	
	private void initializeViews(){
		setContentView(R.layout.activity_privacy_settings_proximity);
		
		radioButtonHideNearby = (RadioButton) findViewById(R.id.proximityRadioButtonHideNearby);
		// Click listeners are used rather than a checked-change listener, so setChecked calls from
		// code in this class never open a prompt.
		radioButtonHideNearby.setOnClickListener(nearbySettingsPresenter);
		
		radioButtonShowNearby = (RadioButton) findViewById(R.id.proximityRadioButtonShowNearby);
		radioButtonShowNearby.setOnClickListener(nearbySettingsPresenter);
		
		TextView textViewSettingsProximityTitle = (TextView) findViewById(R.id.textViewSettingsProximityTitle);
		textViewSettingsProximityTitle.setText(R.string.label_proximity_information);
		TextView textViewSettingsProximitySubtitle = (TextView) findViewById(R.id.textViewSettingsProximitySubtitle);
		textViewSettingsProximitySubtitle.setText(R.string.label_proximity_information_message);
	}
	
	private void initializeViewValues(){

		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		
		// Nearby settings value.
		String nearbySettings = userProfile.getSearchPermission();
		
		// A value other than "Everyone" or "Nobody" leaves both buttons as they are.
		if(nearbySettings.equals("Everyone")){
			radioButtonShowNearby.setChecked(true);
		}
		else if(nearbySettings.equals("Nobody")){
			radioButtonHideNearby.setChecked(true);
		}
	}
}
