/*
 * One presenter object handles radio clicks and the confirmation dialog's buttons and dismissal,
 * hence the three listener interfaces.
 */
package com.norlavio.android.home.securityprivacy.nearby;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public interface NearbySettingsPresenter extends 
														   DialogInterface.OnClickListener,
														   View.OnClickListener, 
														   DialogInterface.OnDismissListener{
	
	void updateNearbyInformationSettingsLocally(Context context, 
			String newNearbySettings);
}
