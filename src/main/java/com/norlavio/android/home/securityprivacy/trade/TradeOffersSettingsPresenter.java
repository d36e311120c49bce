package com.norlavio.android.home.securityprivacy.trade;

import android.content.Context;
import android.widget.RadioGroup;

/**
 * The presenter is also the radio group's listener, so each checked change reaches it directly.
 */
public interface TradeOffersSettingsPresenter 
	extends RadioGroup.OnCheckedChangeListener {

    // ========================================================
	// ----------------- INTERFACE METHODS --------------------
	
	/**
	 * Save locally updated trade offers settings
	 * 
	 * @param context Activity context
	 * @param newValue new value for trade offers settings
	 */
	public void updateTradeOffersSettingsLocally( Context context, String newValue );
	
}
