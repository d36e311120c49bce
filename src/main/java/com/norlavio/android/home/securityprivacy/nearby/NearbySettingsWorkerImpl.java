/*
 * Sends the nearby-visibility setting to the server and saves it in the local profile. The server
 * path builds a request from the stored profile's credentials and the last known location, with a
 * single search permission entry, and posts it on a background task. The local path sets the
 * profile's search permission and saves it through the inherited updateUserProfile.
 */
package com.norlavio.android.home.securityprivacy.nearby;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.norlavio.android.home.securityprivacy.OnProximitySettingsChangeListener;
import com.norlavio.android.home.securityprivacy.ProximitySettingsWorker;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.models.api.usersettings.UserSettingsRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PostRequestAsync;

import java.util.concurrent.RejectedExecutionException;

public class NearbySettingsWorkerImpl extends ProximitySettingsWorker 
implements NearbySettingsWorker{

	public NearbySettingsWorkerImpl(
			OnProximitySettingsChangeListener proximitySettingsChangeListener) {
		super(proximitySettingsChangeListener);
	}

	@Override
	public void updateNearbySettingsOnServer(String newNearbySettings) {
		UserSettingsRequest request = generateRequest(newNearbySettings);
    	JsonRequest jsonRequest = JsonRequest.generateUpdateUserSettingsRequest(request);
    	
    	PostRequestAsync task = new PostRequestAsync(this);
    	try {
    		// THREAD_POOL_EXECUTOR runs the post in parallel instead of queuing it on the default
    		// serial AsyncTask executor.
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
    	} catch (RejectedExecutionException r) { }		
	}

	@Override
	public void updateNearbySettingsLocally(Context context,
			String newNearbySettings) {
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		
		// Sets the value first and then saves the whole profile.
		userProfile.setSearchPermission(newNearbySettings);
		
		updateUserProfile(context, userProfile);
	}

	private UserSettingsRequest generateRequest(String newNearbySettings) {
		
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		AppLocationManager appLocationManager = AppLocationManager.getInstance();
		Location currentLocation = appLocationManager.getLocation();
		
		UserSettingsRequest request = new UserSettingsRequest();
		request.setEmail(userProfile.getEmail());
		request.setAccessToken(userProfile.getAccessToken());
		request.setDeviceUid(userProfile.getDeviceUid());
		
		// Without a location fix, latitude and longitude are left unset and the request is still
		// built.
		if (currentLocation != null) {
			request.setLatitude(currentLocation.getLatitude());
			request.setLongitude(currentLocation.getLongitude());
		}
		
		ResponseObject nearbyInformation = new ResponseObject();
		nearbyInformation.setName(newNearbySettings);
		
		// "Everyone" maps to id 1, and every other string, such as "Nobody" or an empty one, maps
		// to id 3.
		if (newNearbySettings.equals("Everyone")) {
			// If everyone.
			nearbyInformation.setId(1L);
		} 
		else {
			// If nobody.
			nearbyInformation.setId(3L);
		}
		
		request.setSearchPermission(nearbyInformation);
		
		return request;
	}
}
