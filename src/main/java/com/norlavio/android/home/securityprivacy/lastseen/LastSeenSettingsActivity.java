/*
 * Shows the last-seen visibility choice as three radio buttons and acts as the view for its
 * presenter. Tapping a button hands control to the presenter, which asks for confirmation in a
 * dialog. The radio buttons are set only from the stored profile: on creation, on revert and after
 * the server accepts a change. A successful change is also saved to the local profile store
 * through the presenter.
 */
package com.norlavio.android.home.securityprivacy.lastseen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.VisibilitySettingsActivity;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

/**
 * Activity handler when a user want to manage his last seen privacy settings
 * 
 *
 */
public class LastSeenSettingsActivity extends VisibilitySettingsActivity implements LastSeenSettingsView {

	private RadioButton radioButtonConnectedOnly;
	private RadioButton radioButtonEveryone;
	private RadioButton radioButtonNobody;
	/**
	 * Created before the views in onCreate, because it is registered as the click listener of all
	 * three buttons.
	 */
	private LastSeenSettingsPresenter lastSeenSettingsPresenter;

	@Override
	public void onVisibilityChange() {
		UserProfileProvider provider = UserProfileProvider.getInstance();
		UserProfile userProfile = provider.getUserProfile();
		
		// When the presenter has a pending value, it has already written it into the shared
		// profile, so this reads the accepted setting. Matching uses the literal values sent to
		// the server, and any other value is shown as Nobody.
		String newLastSeenSettings = userProfile.getShowLastActiveTimePermission();
		
		if (newLastSeenSettings.equals("Everyone")) {
			radioButtonEveryone.setChecked(true);
		} else if (newLastSeenSettings.equals("Connected")) {
			radioButtonConnectedOnly.setChecked(true);
		} else {
			radioButtonNobody.setChecked(true);
		}
		
		// Persists the value just applied so the stored profile matches what the server accepted.
		lastSeenSettingsPresenter.updateLastSeenSettingsLocally(this, newLastSeenSettings);
	}

	@Override
	public void revertViewValues() {
		// Nothing is changed on UI, only on server, so just reload the UI as it is
		initializeViewValues();
	}

	@Override
	public void showVisibilityChangeFailed() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.title_show_last_seen);
			alertDialogBuilder.setIcon(R.drawable.ic_action_warning);
			// The dialog has a single OK button with no listener and cannot be cancelled. Any
			// exception while building or showing it is discarded.
			alertDialogBuilder.setMessage(R.string.settings_update_failed_limited);
			alertDialogBuilder.setNeutralButton(R.string.button_ok, null);
			alertDialogBuilder.setCancelable(false);
			// Create the AlertDialog object and show it
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception e) {}
	}

	@SuppressLint("NewApi")
	@Override
	public void showSettingsChangePrompt() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getTitle());
			alertDialogBuilder.setIcon(R.drawable.ic_action_warning);
			alertDialogBuilder.setMessage(R.string.label_change_settings_limited);
			// The presenter handles both buttons: OK sends the selected value to the server, and
			// Cancel restores the radio buttons.
			alertDialogBuilder.setPositiveButton(R.string.button_ok, lastSeenSettingsPresenter);
			alertDialogBuilder.setNegativeButton(R.string.button_cancel, lastSeenSettingsPresenter);

			// setOnDismissListener on the builder needs API 17
			boolean atLeastJellyBeanMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
			if (atLeastJellyBeanMr1) {
				// From API 17 on, any dismissal, including back or an outside tap, restores the
				// radio buttons. On older versions the dialog cannot be cancelled, so only its
				// buttons close it.
				alertDialogBuilder.setOnDismissListener(lastSeenSettingsPresenter);	
			} else {
				alertDialogBuilder.setCancelable(false);
			}


			// Create the AlertDialog object and show it
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception e) {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the views need the presenter as their click listener, and setting view
		// values needs the radio buttons already found.
		initializePresenter();
		initializeViews();
		initializeViewValues();
	}

	private void initializePresenter() {
		lastSeenSettingsPresenter = new LastSeenSettingsPresenterImpl(this);
	}
	
	private void initializeViews() {
		this.setContentView(R.layout.activity_privacy_settings_visibility);

		TextView title = (TextView)findViewById(R.id.textViewSettingsVisibilityTitle);
		title.setText(R.string.label_show_last_seen);

		TextView subtext = (TextView)findViewById(R.id.textViewSettingsVisibilitySubtitle);
		subtext.setText(R.string.label_show_last_seen_message);

		radioButtonEveryone = (RadioButton) findViewById(R.id.radioEveryone);
		radioButtonEveryone.setOnClickListener(lastSeenSettingsPresenter);
		
		radioButtonNobody = (RadioButton) findViewById(R.id.radioNobody);
		radioButtonNobody.setOnClickListener(lastSeenSettingsPresenter);

		
		radioButtonConnectedOnly = (RadioButton) findViewById(R.id.radioConnected);
		radioButtonConnectedOnly.setOnClickListener(lastSeenSettingsPresenter);
	}

	private void initializeViewValues() {
		UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
		UserProfile userProfile = userProfileProvider.getUserProfile();
		// Without a profile no button is checked. The stored value is matched against the string
		// resources for Everyone and Connected, and any other value checks Nobody.
		if (userProfile != null) {
			// Get the strings
			String everyoneStr = getString(R.string.label_setting_everyone);
			String connectedOnlyStr = getString(R.string.label_setting_connected);

			String userSetting = userProfile.getShowLastActiveTimePermission();
			
			if (userSetting.equals(everyoneStr)) {
				radioButtonEveryone.setChecked(true);
			} else if (userSetting.equals(connectedOnlyStr)){
				radioButtonConnectedOnly.setChecked(true);
			} else {
				radioButtonNobody.setChecked(true);
			}
		}
	}
}
