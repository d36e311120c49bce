package com.norlavio.android.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.PushRequest;
import com.norlavio.android.splash.SplashScreenActivity;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.HttpHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

/**
 * Sends the push token to the server. params[0] true sends the stored token, or fetches a new one
 * from GCM if none is valid; false sends an empty token.
 */
public class RegisterDeviceTokenAsync extends AsyncTask<Boolean, Void, Void> {

    // Constants
    private final String TAG = RegisterDeviceTokenAsync.class.getName();
    /**
     * Preferences key for the token; "appVersion" holds the versionCode it was stored with.
     */
    private static final String REGISTRATION_ID = "registration_id";

    // Member Variables
    private Context context;
    private UserProfile userProfile;
    private String registrationId;

    public RegisterDeviceTokenAsync(Context context, UserProfile userProfile) {
        this.context = context;
        this.userProfile = userProfile;
    }

    /**
     * Get app version
     */
    private static int getAppVersion(Context context) {
        try {
            // The versionCode is saved with the token, so an app update invalidates the stored
            // token.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up; failure is rethrown as an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    protected Void doInBackground(Boolean... params) {

        // Unboxed, so a null argument throws.
        boolean login = params[0];

        if (login) {
            // Retrieve push token
            registrationId = getRegistrationIdFromSharedPreferences(context);

            // Check if push token is empty
            if (registrationId.isEmpty()) {
                // Attempt to create a new push token
                registerInBackground();
            } else {
                sendRegistrationIdToServer(registrationId);
            }
        } else {
            sendRegistrationIdToServer("");
        }
        return null;
    }

    /**
     * Sends the registration ID to your server over HTTP.
     */
    public void sendRegistrationIdToServer(final String deviceToken) {

        // Only proceed when both device token and user profile are present
        if (deviceToken != null && userProfile != null) {
            // Prepare push request parameters
            PushRequest pushRequest = new PushRequest();
            pushRequest.setEmail(userProfile.getEmail());
            pushRequest.setDeviceUid(userProfile.getDeviceUid());
            pushRequest.setAccessToken(userProfile.getAccessToken());
            pushRequest.setPushServer("google");
            pushRequest.setPushToken(deviceToken);

            // Retrieve latest location
            Location location = AppLocationManager.getInstance().getLocation();
            // When no location is known, latitude and longitude are left unset.
            if (location != null) {
                pushRequest.setLatitude(location.getLatitude());
                pushRequest.setLongitude(location.getLongitude());
            }

            // Parse push request to JSON string
            Gson gson = new Gson();
            JsonRequest jsonRequest = new JsonRequest(HttpHelper.getPushTokenRegistrationPath(), gson.toJson(pushRequest));

            // Make request
            PostRequestAsync task = new PostRequestAsync(context, new PostRequestListener() {

                @Override
                public void onRequestSuccess(String response) {
                    // Save the push token in our preferences
                    storeRegistrationId(context, deviceToken);
                }

                @Override
                public void onRequestFailure() {
                }
            });

            try {
                // Execute async task
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException e) {
                // Unable to execute the async task
            }
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationIdFromSharedPreferences(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // A missing entry reads as an empty string.
        String registrationId = prefs.getString(REGISTRATION_ID, "");
        if (registrationId.isEmpty()) {
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    private String getUserId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String userID = prefs.getString("REG_ID", "");
        if (userID.isEmpty()) {
            userID = "";
        }
        return userID;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The file is named after SplashScreenActivity's simple name, so renaming that class
        // switches to an empty file and forces a new registration.
        return context.getSharedPreferences(SplashScreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Registers the application with GCM servers asynchronously.
     */
    private void registerInBackground() {
        // Create a parallel task that will register to GCM
        GCMRegistrationTask task = new GCMRegistrationTask();
        try {
            // The three null arguments are ignored by the task.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } catch (RejectedExecutionException e) {
            // Unable to execute the async task
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context Application's context.
     * @param regId   Registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REGISTRATION_ID, regId);
        editor.putInt("appVersion", getAppVersion(context));
        // commit writes to disk before returning; this runs from onRequestSuccess on the main
        // thread.
        editor.commit();
    }

    private void storeUserId(Context context, String userID) {
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REGISTRATION_ID, userID);
        editor.commit();
    }

    /**
     * Execute GCM registration
     */
    private class GCMRegistrationTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            String msg;
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                // register blocks this worker thread. On IOException registrationId is cleared
                // to null, so nothing is sent afterwards.
                registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                msg = "Device registered, registration ID:" + registrationId;
            } catch (IOException ex) {
                registrationId = null;
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String s) {
            // Now inform our database of the new push token
            sendRegistrationIdToServer(registrationId);
        }
    }
}
