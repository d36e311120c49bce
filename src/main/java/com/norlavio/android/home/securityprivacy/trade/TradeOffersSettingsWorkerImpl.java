/*
 * Sends the trade-offer permission to the server and writes it into the cached user profile. The
 * server path builds a settings request from the profile, the device location when known and the
 * chosen label, then posts it on a background thread. The local path only changes the profile
 * field and saves the profile through the base class. Both read the profile from the same shared
 * provider: without one, the server path reports an error and the local path does nothing.
 */
package com.norlavio.android.home.securityprivacy.trade;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;

import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.OnVisibilitySettingsChangeListener;
import com.norlavio.android.home.securityprivacy.VisibilitySettingsWorker;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.models.api.usersettings.UserSettingsRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PostRequestAsync;

import java.util.concurrent.RejectedExecutionException;

public class TradeOffersSettingsWorkerImpl extends VisibilitySettingsWorker 
	implements TradeOffersSettingsWorker {

	public TradeOffersSettingsWorkerImpl( OnVisibilitySettingsChangeListener visibilitySettingsChangeListener ) {
		super( visibilitySettingsChangeListener );
	}

	@Override
	public void updateTradeOffersSettingsOnServer( Resources resources, String newValue ) {

		// Getting user profile
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

		// Making sure user profile is already defined
		if (userProfile == null) {
			// With no profile there are no credentials to send, so the listener is told about the
			// error at once and no request is built.
			visibilitySettingsChangeListener.onVisibilityChangeError();
		} else {
			// Sending user settings to server

			// Generating server request
			UserSettingsRequest tradeOffersSettingsRequest = generateRequest( resources, newValue );
			JsonRequest request = JsonRequest.generateUpdateUserSettingsRequest( tradeOffersSettingsRequest );

			// Creating asynchronous worker
			PostRequestAsync postRequestAsync = new PostRequestAsync( this );
			// THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
			// queueing behind them on the default serial executor.
			try {
				postRequestAsync
						.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, request );
			} catch (RejectedExecutionException ignore) {}
		}
	}

	@Override
	public void updateTradeOffersSettingsLocally( Context context, String newValue ) {
		// Updating trade offers settings for user profile
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

		// A missing profile leaves nothing to update, and no listener is called in that case.
		if (userProfile != null) {
			userProfile.setAcceptTradePermission( newValue );

			// Updating user profile
			updateUserProfile( context, userProfile );
		}
	}
	
	// ========================================================
	// ------------------- REQUEST METHODS --------------------

	private UserSettingsRequest generateRequest( Resources resources, String newValue ) {

		// Getting user profile
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

		// Getting current user location
		AppLocationManager appLocationManager = AppLocationManager.getInstance();
		Location currentLocation = appLocationManager.getLocation();

		// Callers must have checked the profile for null first, since its email, token and device
		// id are read here without a guard.
		UserSettingsRequest userSettingsRequest = new UserSettingsRequest();

		// Setting user primary information
		userSettingsRequest.setEmail( userProfile.getEmail() );
		userSettingsRequest.setAccessToken( userProfile.getAccessToken() );
		userSettingsRequest.setDeviceUid( userProfile.getDeviceUid() );

		// Location is optional: latitude and longitude are set only when the manager returns one.
		if (currentLocation != null) {
			userSettingsRequest.setLatitude( currentLocation.getLatitude() );
			userSettingsRequest.setLongitude( currentLocation.getLongitude() );
		}

		// Calculating currently selected value
		String valueEveryone = resources.getString( R.string.label_setting_everyone );
		String valueConnected = resources.getString( R.string.label_setting_connected );

		// Generating response object for accept trade permission
		ResponseObject acceptTradePermission = new ResponseObject();
		acceptTradePermission.setName( newValue );

		// The label is sent both as the name and as a numeric id: everyone maps to 1, connected to
		// 2, and every other value, nobody included, to 3.
		if (newValue.equals( valueEveryone )) {
			acceptTradePermission.setId( 1L );
		} else if (newValue.equals( valueConnected )) {
			acceptTradePermission.setId( 2L );
		} else {
			acceptTradePermission.setId( 3L );
		}

		userSettingsRequest.setAcceptTradePermission( acceptTradePermission );

		return userSettingsRequest;
	}
}
