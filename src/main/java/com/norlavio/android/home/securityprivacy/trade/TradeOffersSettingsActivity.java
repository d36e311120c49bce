/*
 * Shows a three-choice setting for who may send trade offers and keeps its radio buttons in line
 * with the cached user profile. A tap on a button reaches the presenter through the group's
 * checked-change listener, which starts the server update. When the presenter later calls
 * onVisibilityChange, the checked button is read back and the presenter is asked to store the
 * matching label locally. The presenter must exist before initializeViews runs, because that
 * method registers it as the group's listener.
 */
package com.norlavio.android.home.securityprivacy.trade;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.VisibilitySettingsActivity;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

public class TradeOffersSettingsActivity extends VisibilitySettingsActivity {


	private RadioGroup radioGroup;
	private RadioButton radioButtonEveryone;
	private RadioButton radioButtonConnectedOnly;
	private RadioButton radioButtonNobody;
	
	private TradeOffersSettingsPresenter tradeOffersSettingsPresenter;

	// ========================================================
	// ----------------- NOTIFICATIONS METHODS ----------------

	@Override
	public void onVisibilityChange() {
		// Maps the checked button back to the same label strings the presenter sends to the
		// server; when neither of the first two is checked, the value falls through to the nobody
		// label.
		String newValue;

		if (radioButtonEveryone.isChecked()) {
			newValue = getString( R.string.label_setting_everyone );
		} else if (radioButtonConnectedOnly.isChecked()) {
			newValue = getString( R.string.label_setting_connected );
		} else {
			newValue = getString( R.string.label_setting_nobody );
		}

		tradeOffersSettingsPresenter.updateTradeOffersSettingsLocally( this, newValue );
	}

	// ========================================================
	// --------------------- CUSTOM METHODS -------------------

	@Override
	public void revertViewValues() {
		// Rereads the stored value from the profile, so the buttons return to the last saved
		// choice instead of the one just tapped.
		initializeViewValues();
	}

	// ========================================================
	// ----------------- START ACTIVITY METHODS ---------------

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// Initializing presenter
		initializePresenter();

		// Initializing views with default values
		initializeViews();

		// Initialing values on views from user profile
		initializeViewValues();
	}

	// ========================================================
	// ----------------- INITIALIZATION METHODS ---------------

	private void initializeViewValues() {

		// The setting is stored as the label text itself, so a profile value matches a button only
		// when it equals the current string resource; e.g. a stored value equal to
		// label_setting_connected checks the connected button, and any value matching neither of
		// the first two labels checks nobody.
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

		String valueEveryone = getString( R.string.label_setting_everyone );
		String valueConnected = getString( R.string.label_setting_connected );

		String currentValue = userProfile.getAcceptTradePermission();

		// Removing on checked change listener
		radioGroup.setOnCheckedChangeListener( null );

		// Checking a button in code fires the group's listener, which would start a server
		// request; with the listener detached, this sync stays silent.
		if (currentValue.equals( valueEveryone )) {
			radioButtonEveryone.setChecked( true );
		} else if (currentValue.equals( valueConnected )) {
			radioButtonConnectedOnly.setChecked( true );
		} else {
			radioButtonNobody.setChecked( true );
		}

		// Re-setting on checked change listener
		radioGroup.setOnCheckedChangeListener( tradeOffersSettingsPresenter );
	}

	private void initializePresenter() {
		tradeOffersSettingsPresenter = new TradeOffersSettingsPresenterImpl( this );
	}

	private void initializeViews() {

		setContentView( R.layout.activity_privacy_settings_visibility );

		// Initializing view
		radioButtonEveryone = (RadioButton) findViewById( R.id.radioEveryone );
		radioButtonConnectedOnly = (RadioButton) findViewById( R.id.radioConnected );
		radioButtonNobody = (RadioButton) findViewById( R.id.radioNobody );

		radioGroup = (RadioGroup) findViewById( R.id.radioGroupSettings );

		// Setting radio button listener
		radioGroup.setOnCheckedChangeListener( tradeOffersSettingsPresenter );

		TextView visibilityTitleTextView = (TextView) findViewById( R.id.textViewSettingsVisibilityTitle );
		visibilityTitleTextView.setText( R.string.label_accept_trade_offers );
		
		TextView visibilitySubtitleTextView = (TextView) findViewById( R.id.textViewSettingsVisibilitySubtitle );
		visibilitySubtitleTextView.setText("");
	}

}
