/*
 * Turns the server's reply to a settings update into one of three callbacks on the listener given
 * at construction: a change, a failed update, or an error. The request itself is sent elsewhere,
 * and this class only receives its outcome through the PostRequestListener methods. Subclasses can
 * push a changed profile through updateUserProfile, which runs the update task on the shared
 * AsyncTask thread pool.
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

public class ProximitySettingsWorker implements PostRequestListener {

    /**
     * May be null; every callback checks it before use, so a worker built with null drops each
     * outcome.
     */
    protected OnProximitySettingsChangeListener proximitySettingsChangeListener;

    public ProximitySettingsWorker(OnProximitySettingsChangeListener visibilitySettingsChangeListener) {
        this.proximitySettingsChangeListener = visibilitySettingsChangeListener;
    }

    @Override
    public void onRequestSuccess(String response) {
        // The two tests work together: a null response with a listener present fails both sides
        // and falls to the error call below, while a null listener skips all work whatever the
        // response. For example, with response null and a listener set, control reaches the else
        // branch.
        if (response != null || proximitySettingsChangeListener == null) {
            if (proximitySettingsChangeListener != null) {
                Gson gson = new Gson();
                UserSettingsResponse userSettingsResponse = gson.fromJson(response, UserSettingsResponse.class);

                String successfulResponse = ResponseCode.SUCCESSFUL.getResponseCode();
                String updateSettingsErrorResponse = ResponseCode.FAILED_TO_UPDATED_SETTINGS.getResponseCode();
                String invalidDevice = ResponseCode.INVALID_DEVICE.getResponseCode();
                String invalidToken = ResponseCode.INVALID_TOKEN.getResponseCode();
                String returnResponse = userSettingsResponse.getResponseCode();

                // Success and failed-update codes map to their own callbacks; any other code,
                // including invalid device or token, reports an error.
                if (returnResponse.equals(successfulResponse)) {
                    proximitySettingsChangeListener.onProximitySettingsChange();
                } else if (returnResponse.equals(updateSettingsErrorResponse)) {
                    proximitySettingsChangeListener.onProximitySettingsChangeFailed();
                } else {
                    proximitySettingsChangeListener.onProximitySettingsChangeError();
                }
            }
        } else {
            proximitySettingsChangeListener.onProximitySettingsChangeError();
        }
    }

    @Override
    public void onRequestFailure() {
        if (proximitySettingsChangeListener != null) {
            proximitySettingsChangeListener.onProximitySettingsChangeError();
        }
    }

    protected final void updateUserProfile(Context context, UserProfile userProfile) {
        final UpdateUserProfileAsync updateUserProfileTask = new UpdateUserProfileAsync(context);
        try {
            // THREAD_POOL_EXECUTOR runs the update in parallel with other AsyncTasks instead of
            // queuing it behind them; if the pool rejects the task, the exception is dropped and
            // the profile is not sent.
            updateUserProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
        } catch (RejectedExecutionException ignore) {
        }
    }


}
