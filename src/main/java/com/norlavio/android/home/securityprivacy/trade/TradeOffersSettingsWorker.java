package com.norlavio.android.home.securityprivacy.trade;

import android.content.Context;
import android.content.res.Resources;

/**
 * The server and local updates are separate steps. The server call runs on selection, and the
 * local one only after the visibility change comes back.
 */
public interface TradeOffersSettingsWorker {

	/**
	 * Update trade offers settings on server according to given new value
	 * 
	 * @param resources Application Resources
	 * @param newValue trade offers settings new value
	 */
	public void updateTradeOffersSettingsOnServer( Resources resources, String newValue );

	/**
	 * Update trade offers settings locally with specified value
	 * 
	 * @param context Activity context
	 * @param newValue trade offers settings new value
	 */
	public void updateTradeOffersSettingsLocally( Context context, String newValue );
}
