/*
 * Turns RadioGroup selections into server updates and passes the outcome back to the view.
 * onCheckedChanged maps the checked button to a label string and asks the worker to send it. The
 * worker is built with this presenter as its listener, and onVisibilityChange then hides progress,
 * shows the reminder and lets the view save the selection locally.
 */
package com.norlavio.android.home.securityprivacy.messages;

import android.content.Context;
import android.widget.RadioGroup;

import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.VisibilitySettingsPresenter;

public class MessageAcceptanceSettingsPresenterImpl extends VisibilitySettingsPresenter 
implements MessageAcceptanceSettingsPresenter {

	private MessageAcceptanceSettingsWorker messageAcceptanceSettingsWorker;
	
	private MessageAcceptanceSettingsView messageAcceptanceSettingsView;
	
	public MessageAcceptanceSettingsPresenterImpl(
			MessageAcceptanceSettingsView messageAcceptanceSettingsView) {
		super(messageAcceptanceSettingsView);
		this.messageAcceptanceSettingsView = messageAcceptanceSettingsView;
		// The worker receives this presenter as its listener, which is how its change and error
		// notifications reach this class.
		this.messageAcceptanceSettingsWorker = new MessageAcceptanceSettingsWorkerImpl(this);
	}
	
	@Override
	public void updateMessageAcceptanceSettingsLocally(Context applicationContext,
			String settings) {
		messageAcceptanceSettingsWorker.updateMessageAcceptanceSettingsLocally(applicationContext, settings);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int buttonId) {
		messageAcceptanceSettingsView.showChangeSettingsProgress();  // Show change settings progress.
		
		// An id that matches neither button leaves the empty string, which the worker's request
		// builder then encodes as id 2, the same as the connected label.
		String newPrivacyVisibilitySettings = "";

		// Find the clicked RadioButton id.
		switch(buttonId) {
		case R.id.radioEveryone:
			newPrivacyVisibilitySettings = radioGroup.getResources().getString(R.string.label_setting_everyone);
			break;
		case R.id.radioConnected:
			newPrivacyVisibilitySettings = radioGroup.getResources().getString(R.string.label_setting_connected);
			break;
		}
		
		// Request update on server.
		messageAcceptanceSettingsWorker.updateMessageAcceptanceSettingsOnServer(
				radioGroup.getResources(), 
				newPrivacyVisibilitySettings
		);
	}
	
	@Override
	public void onVisibilityChange() {
		// Progress is hidden and the reminder shown first, and then the view reads its radio
		// buttons and saves that choice into the local profile.
		messageAcceptanceSettingsView.hideChangeSettingsProgress();
		messageAcceptanceSettingsView.showUpdateReminderPrompt();
		messageAcceptanceSettingsView.onVisibilityChange();
	}
}
