/*
 * Shows a two-choice radio screen for who may send messages, and keeps it in step with the stored
 * user profile. onCreate builds the presenter first, then the views, then checks the button that
 * matches the stored value. User changes go to the presenter, which is registered as the
 * RadioGroup listener. The presenter later calls onVisibilityChange, and the current selection is
 * then written back to the profile. revertViewValues lets the presenter restore the stored choice.
 */
package com.norlavio.android.home.securityprivacy.messages;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.VisibilitySettingsActivity;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

public class MessageAcceptanceSettingsActivity extends VisibilitySettingsActivity 
implements MessageAcceptanceSettingsView {

	private MessageAcceptanceSettingsPresenter messageAcceptanceSettingsPresenter;
	
	private RadioGroup radioGroup;
	
	private RadioButton radioButtonEveryone;
	private RadioButton radioButtonConnectedOnly;
	
	/**
	 * Re-reading the profile resets the buttons to the last stored choice, and the change listener
	 * does not fire while it does so.
	 */
	@Override
	public void revertViewValues() {
		initializeViewValues();
	}

	@Override
	public void showUpdateReminderPrompt() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);
			builder.setIcon(R.drawable.ic_action_warning);
			builder.setMessage(R.string.accept_messages_settings_reminder);
			// A neutral button with a null listener only closes the dialog, and
			// setCancelable(false) stops the back key from dismissing it, so the user has to press
			// OK.
			builder.setNeutralButton(R.string.button_ok, null);
			builder.setCancelable(false);
			builder.create().show();
			
		} catch (Exception e) { }
	}

	@Override
	public void onVisibilityChange() {
		// Everyone is the default, and only a checked connected-only button switches to the
		// connected label, so the value passed on is always one of those two strings.
		String newValue = getString(R.string.label_setting_everyone);
		if (radioButtonConnectedOnly.isChecked())
			newValue = getString(R.string.label_setting_connected);
		messageAcceptanceSettingsPresenter.updateMessageAcceptanceSettingsLocally(this, newValue);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter must exist before initializeViews registers it on the RadioGroup; in the
		// other order the registered listener would be null.
		initializePresenter();
		initializeViews();
		initializeViewValues();
	}
	
	private void initializeViewValues() {
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		
		// With no profile the method returns before touching the buttons, so neither is checked
		// and the listener set in initializeViews stays attached.
		if (userProfile == null)
			return;
		
		// The listener is detached while a button is checked from code, because onCheckedChanged
		// would otherwise show progress and send a server update for a value that is already
		// stored.
		radioGroup.setOnCheckedChangeListener(null);

		boolean isConnectedOnly = false;
		// Any stored value other than the Everyone label counts as connected-only, including the
		// connected label itself.
		if (!userProfile.getAcceptMessagePermission().equals(getString(R.string.label_setting_everyone)))
			isConnectedOnly = true;
		if (isConnectedOnly)
			radioButtonConnectedOnly.setChecked(true);
		else
			radioButtonEveryone.setChecked(true);
		radioGroup.setOnCheckedChangeListener(messageAcceptanceSettingsPresenter);
	}
	
	private void initializeViews() {
		setContentView(R.layout.activity_privacy_settings_visibility);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroupSettings);
		radioGroup.setOnCheckedChangeListener(messageAcceptanceSettingsPresenter);
		
		TextView textViewSettingsVisibilityTitle = (TextView) findViewById(R.id.textViewSettingsVisibilityTitle);
		textViewSettingsVisibilityTitle.setText(R.string.label_accept_message);
		TextView textViewSettingsVisibilitySubtitle = (TextView) findViewById(R.id.textViewSettingsVisibilitySubtitle);
		textViewSettingsVisibilitySubtitle.setText(R.string.label_accept_message_message);
		radioButtonEveryone = (RadioButton) findViewById(R.id.radioEveryone);
		RadioButton radioButtonNobody = (RadioButton) findViewById(R.id.radioNobody);
		// The layout also holds a Nobody option, and hiding it leaves only Everyone and
		// connected-only for this setting.
		radioButtonNobody.setVisibility(View.GONE);
		radioButtonConnectedOnly = (RadioButton) findViewById(R.id.radioConnected);
	}

	private void initializePresenter() {
		messageAcceptanceSettingsPresenter = new MessageAcceptanceSettingsPresenterImpl(this);
	}
}
