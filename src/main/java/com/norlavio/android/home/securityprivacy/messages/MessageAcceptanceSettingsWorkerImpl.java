/*
 * Sends message-acceptance changes to the server and mirrors them in the local user profile. One
 * value drives three permissions, for messages, trades and gifts, both in the request and locally,
 * so all three always hold the same value. The server path builds a request from the stored
 * profile's credentials and the last known location and posts it on a background task. A missing
 * profile is reported to the listener as an error instead.
 */
package com.norlavio.android.home.securityprivacy.messages;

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

public class MessageAcceptanceSettingsWorkerImpl extends VisibilitySettingsWorker 
implements MessageAcceptanceSettingsWorker {

	/**
	 * This is also passed to the superclass constructor; the field is what the missing-profile
	 * check below reports through.
	 */
	private OnVisibilitySettingsChangeListener visibilitySettingsChangeListener;

	public MessageAcceptanceSettingsWorkerImpl(
			OnVisibilitySettingsChangeListener visibilitySettingsChangeListener) {
		super(visibilitySettingsChangeListener);
		this.visibilitySettingsChangeListener = visibilitySettingsChangeListener;
	}

	@Override
	public void updateMessageAcceptanceSettingsOnServer(Resources resources, 
			String newPrivacyVisibilitySettings) {
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
    	// The null check has to come before generateRequest, which reads the profile's email,
    	// token and device id without checking.
    	if (userProfile == null) {
    		this.visibilitySettingsChangeListener.onVisibilityChangeError();  // Execute on failure method.
    		return;
    	}
    	
    	UserSettingsRequest request = generateRequest(resources, newPrivacyVisibilitySettings);
    	JsonRequest jsonRequest = JsonRequest.generateUpdateUserSettingsRequest(request);
    	
    	PostRequestAsync task = new PostRequestAsync(this);
    	try {
    		// THREAD_POOL_EXECUTOR lets the post run in parallel with other AsyncTasks instead of
    		// waiting behind them on the default serial executor.
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
    	} catch (RejectedExecutionException e) { }
	}

	@Override
	public void updateMessageAcceptanceSettingsLocally(final Context applicationContext, 
			String newPrivacyVisibilitySettings) {
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		
		// With no profile nothing is changed or saved.
		if(null != userProfile){
			userProfile.setAcceptMessagePermission(newPrivacyVisibilitySettings);
			userProfile.setAcceptTradePermission(newPrivacyVisibilitySettings);
			userProfile.setAcceptGiftPermission(newPrivacyVisibilitySettings);
			
			// updateUserProfile comes from the superclass and receives the profile only after all
			// three permissions are set.
			updateUserProfile(applicationContext, userProfile);
		}
	}
	
	private UserSettingsRequest generateRequest(Resources resources, String newPrivacyVisibilitySettings) {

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

		String defaultValue = resources.getString(R.string.label_setting_everyone);
		
		ResponseObject acceptMessagePermission = new ResponseObject();
		acceptMessagePermission.setName(newPrivacyVisibilitySettings);
		
		ResponseObject acceptTradePermission = new ResponseObject();
		acceptTradePermission.setName(newPrivacyVisibilitySettings);
		
		ResponseObject acceptGiftPermission = new ResponseObject();
		acceptGiftPermission.setName(newPrivacyVisibilitySettings);
		
		// The id comes from comparing the value with the Everyone label from resources. That label
		// gives id 1 on all three permissions, and any other string, such as the connected label
		// or an empty string, gives id 2.
		if (newPrivacyVisibilitySettings.equals(defaultValue)) {
			// If everyone.
			acceptMessagePermission.setId(1L);
			acceptTradePermission.setId(1L);
			acceptGiftPermission.setId(1L);
		} else {
			// If connected.
			acceptMessagePermission.setId(2L);
			acceptTradePermission.setId(2L);
			acceptGiftPermission.setId(2L);
		}
		
		request.setAcceptMessagesPermission(acceptMessagePermission);
		request.setAcceptTradePermission(acceptTradePermission);
		request.setAcceptGiftPermission(acceptGiftPermission);
		
		return request;
	}
}
