/*
 * Handles the server's reply to a visibility-settings update and passes the outcome to the change
 * listener. It also lets subclasses save a changed profile in the background. A subclass sends its
 * request with itself as the PostRequestListener. onRequestSuccess parses the JSON body into a
 * UserSettingsResponse and picks one listener callback by its response code, while a transport
 * failure goes straight to the error callback. Each callback is skipped when no listener was
 * given.
 */
package com.norlavio.android.home.securityprivacy;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.usersettings.UserSettingsResponse;
import com.norlavio.android.workers.UpdateUserProfileAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

/**
 * Base worker for all visibility settings
 * 
 *
 */
public class VisibilitySettingsWorker implements PostRequestListener {


	protected OnVisibilitySettingsChangeListener visibilitySettingsChangeListener;	

	public VisibilitySettingsWorker(OnVisibilitySettingsChangeListener visibilitySettingsChangeListener) {
		this.visibilitySettingsChangeListener = visibilitySettingsChangeListener;
	}

	@Override
	public void onRequestSuccess(String updateProfileResponse) {
		// A null body reports an error instead of being parsed, since parsing it would give no
		// response object to read a code from.
		if (updateProfileResponse == null && visibilitySettingsChangeListener != null) {
			visibilitySettingsChangeListener.onVisibilityChangeError();
		} else if (visibilitySettingsChangeListener != null) {
			Gson gson = new Gson();
			UserSettingsResponse profileResponse = gson.fromJson(updateProfileResponse, UserSettingsResponse.class);
			String onSuccess = ResponseCode.SUCCESSFUL.getResponseCode();
			String failedToUpdated = ResponseCode.FAILED_TO_UPDATED_SETTINGS.getResponseCode();
			ResponseCode.INVALID_DEVICE.getResponseCode();
			ResponseCode.INVALID_TOKEN.getResponseCode();

			String responseCode = profileResponse.getResponseCode();

			// Success and failed-to-update codes map to their own callbacks. Any other response
			// code, including invalid device or token, reports an error.
			if (responseCode.equals(onSuccess)) {
				visibilitySettingsChangeListener.onVisibilityChange();
			} else if (responseCode.equals(failedToUpdated)) {
				visibilitySettingsChangeListener.onVisibilityChangeFailed();
			} else {
				visibilitySettingsChangeListener.onVisibilityChangeError();
			}

		}
	}

	@Override
	public void onRequestFailure() {
		if (visibilitySettingsChangeListener != null) {
			visibilitySettingsChangeListener.onVisibilityChangeError();
		}
	}

	/**
	 * Queues an UpdateUserProfileAsync on the shared thread pool. Nothing here reports its outcome
	 * to the listener, and a refused task only drops the save.
	 */
	protected final void updateUserProfile(Context context, UserProfile userProfile) {
		UpdateUserProfileAsync updateProfileAsync = new UpdateUserProfileAsync(context);
		try {
			updateProfileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UserProfile[]{userProfile});
		} catch (RejectedExecutionException ree) {
			// Ignored: the local update is skipped
		}
	}	


}
