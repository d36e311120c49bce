/*
 * Builds and sends the last-seen update request and saves a new value into the local profile. The
 * request carries the user's email, access token and device id from the current profile, the last
 * known location when there is one, and the setting as a name with a numeric id. The reply comes
 * back through the inherited PostRequestListener methods, which call the listener given to the
 * constructor.
 */
package com.norlavio.android.home.securityprivacy.lastseen;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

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

/**
 * Class worker for lastSeen worker 
 * 
 *
 */
public class LastSeenSettingsWorkerImpl extends VisibilitySettingsWorker implements LastSeenSettingsWorker {

	/**
	 * Holds the same listener that is passed to the base class.
	 */
	private OnVisibilitySettingsChangeListener visibilitySettingsChangeListener;

	public LastSeenSettingsWorkerImpl(
			OnVisibilitySettingsChangeListener visibilitySettingsChangeListener) {
		
		super(visibilitySettingsChangeListener);
		this.visibilitySettingsChangeListener = visibilitySettingsChangeListener;
	}

	@Override
	public void updateLastSeenSettingsOnServer(String permission) {
		UserSettingsRequest updateUsettingsRequest = generateRequest(permission);
		JsonRequest jsonRequest = JsonRequest.generateUpdateUserSettingsRequest(updateUsettingsRequest);

		// This worker is the request listener, so the base class's response handling receives the
		// result.
		PostRequestAsync postRequestAsync = new PostRequestAsync(this);
		// Start Async task to handle this
		try {
			postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JsonRequest[]{jsonRequest});
		} catch (RejectedExecutionException ree) {
			// Ignored: the request is not sent
		}
	}

	@Override
	public void updateLastSeenSettingsLocally(Context context, String newValue) {
		UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
		UserProfile userProfile = userProfileProvider.getUserProfile();

		// Without a profile nothing is changed or saved. Otherwise the shared profile is updated
		// in place before the background save.
		if (userProfile != null) {
			userProfile.setShowLastActiveTimePermission(newValue);
			updateUserProfile(context, userProfile);	
		}
	}

	private UserSettingsRequest generateRequest(String newValue) {
		UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
		UserProfile userProfile = userProfileProvider.getUserProfile();
		AppLocationManager locationManager = AppLocationManager.getInstance();

		Location location = locationManager.getLocation();
		UserSettingsRequest usRequest = new UserSettingsRequest();
		usRequest.setEmail(userProfile.getEmail());
		usRequest.setAccessToken(userProfile.getAccessToken());
		usRequest.setDeviceUid(userProfile.getDeviceUid());

		// Latitude and longitude are set only when a location is known and are left unset
		// otherwise.
		if (location != null) {
			usRequest.setLatitude(location.getLatitude());
			usRequest.setLongitude(location.getLongitude());	
		}
		
		String everyoneStr = "Everyone";
		String connectedOnlyStr = "Connected";

		ResponseObject object = new ResponseObject();
		object.setName(newValue);
		
		// For example, "Connected" gives id 2 and "Everyone" gives 1, while every other value,
		// including "Nobody", gives 3.
		if (newValue.equals(everyoneStr)) {
			object.setId(1L);
		} else if (newValue.equals(connectedOnlyStr)){
			object.setId(2L);
		} else {
			object.setId(3L);
		}

		usRequest.setShowLastActiveTimePermission(object);
		
		return usRequest;
	}

}
