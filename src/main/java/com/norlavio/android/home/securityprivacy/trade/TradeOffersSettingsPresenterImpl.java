/*
 * Links the trade-offers screen to its worker in both directions. As the radio group's listener it
 * turns a checked button into a label and asks the worker to send it to the server. As the
 * worker's change listener it hides the progress indicator and hands control back to the view when
 * the change is reported. Local saving is passed straight through to the worker.
 */
package com.norlavio.android.home.securityprivacy.trade;

import android.content.Context;
import android.widget.RadioGroup;

import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.VisibilitySettingsPresenter;
import com.norlavio.android.home.securityprivacy.VisibilitySettingsView;

public class TradeOffersSettingsPresenterImpl
	extends VisibilitySettingsPresenter
	implements TradeOffersSettingsPresenter {

	private VisibilitySettingsView tradeOffersSettingsView;
	private TradeOffersSettingsWorker tradeOffersSettingsWorker;

    // ========================================================
	// -------------------- CONSTRUCTOR -----------------------
	
	public TradeOffersSettingsPresenterImpl( VisibilitySettingsView tradeOffersSettingsView ) {
		super( tradeOffersSettingsView );
		
		// The view is kept so progress can be shown before the server call and hidden in
		// onVisibilityChange.
		this.tradeOffersSettingsView = tradeOffersSettingsView;
		
		// Initialize worker
		tradeOffersSettingsWorker = new TradeOffersSettingsWorkerImpl( this );
	}

	@Override
	public void updateTradeOffersSettingsLocally( Context context, String newValue ) {
		tradeOffersSettingsWorker.updateTradeOffersSettingsLocally( context, newValue );
	}
	
	// ========================================================
	// ---------------- TRADE OFFERS SETTINGS OVERRIDES -------
	
	@Override
	public void onCheckedChanged( RadioGroup group, int checkedId ) {

		tradeOffersSettingsView.showChangeSettingsProgress();

		// Parsing current radio button selection
		String newValue = "";

		// Each button id becomes its label from the group's resources, the same strings the
		// activity compares against; e.g. radioConnected yields label_setting_connected.
		switch (checkedId) {
		case R.id.radioEveryone:
			newValue = group.getResources().getString( R.string.label_setting_everyone );
			break;
		case R.id.radioConnected:
			newValue = group.getResources().getString( R.string.label_setting_connected );
			break;
		case R.id.radioNobody:
			newValue = group.getResources().getString( R.string.label_setting_nobody );
			break;
		default:
			break;
		}

		tradeOffersSettingsWorker.updateTradeOffersSettingsOnServer( group.getResources(),
				newValue );
	}

	@Override
	public void onVisibilityChange() {
		tradeOffersSettingsView.hideChangeSettingsProgress();
		tradeOffersSettingsView.onVisibilityChange();
	}
	
}
