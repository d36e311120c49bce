/*
 * Handles the account actions of the my-account screen: deleting the account, logging out and
 * changing the e-mail address, and reports each outcome to the presenter. Delete and logout each
 * run a persistence task on the shared thread pool. When that task succeeds, the device token is
 * registered again, the in-memory providers and preferences are reset, and the user is sent to
 * login. An e-mail change posts a JSON request and gets the server's answer through this object's
 * PostRequestListener callbacks. For that reason changeEmail stores the new address and the
 * context in fields that onRequestSuccess reads later.
 */
package com.norlavio.android.home.myaccount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Patterns;

import com.norlavio.android.Constants;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.usersettings.ChangeEmailRequest;
import com.norlavio.android.utils.BadgeHelper;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.utils.data.NotificationProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.utils.xmpp.ContactProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.utils.xmpp.ConversationsProvider;
import com.norlavio.android.workers.PersistDeleteUserAsync;
import com.norlavio.android.workers.PersistLogoutUserProfileAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.RegisterDeviceTokenAsync;
import com.norlavio.android.workers.UpdateUserProfileAsync;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class MyAccountWorkerImpl implements MyAccountWorker, PostRequestListener {
    public final static String TAG = MyAccountWorkerImpl.class.getSimpleName();

    /**
     * Receives every UI outcome from this worker; it is set once in the constructor.
     */
    private MyAccountPresenter myAccountPresenter;

    // utils
    private String updatedEmail;
    /**
     * This field and updatedEmail stay null until changeEmail accepts an address. They are not
     * reset afterwards, so a success callback reads the values from the most recent valid request.
     */
    private Context context;

    public MyAccountWorkerImpl(MyAccountPresenter myAccountPresenter) {
        this.myAccountPresenter = myAccountPresenter;

        this.updatedEmail = null;
        this.context = null;
    }

    /**
     * Logs the event with Flurry, then removes the current profile in the background; all
     * follow-up work happens only in the success callback.
     */
    @Override
    public void deleteAccount(final Activity context) {
        FlurryAgent.logEvent("DeleteAccount");

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        // The task gets the application context, while the listener keeps the Activity, which
        // registerDeviceToken needs to show a Play services error dialog.
        PersistDeleteUserAsync persistDeleteUserAsync =
                new PersistDeleteUserAsync(context.getApplicationContext(), new DatabaseTransactionListener() {
                    @Override
                    public void onTransactionSuccess(Object object) {
                        // The order matters: registerDeviceToken reads the profile from
                        // UserProfileProvider at call time, and cleanUp then sets that profile to
                        // null.
                        registerDeviceToken(context);
                        cleanUp(context);
                        myAccountPresenter.redirectUserToLogin();
                    }

                    @Override
                    public void onTransactionError() {
                    }
                });
        try {
            // If the executor rejects the task, the exception is caught and nothing else happens,
            // so neither listener method runs.
            persistDeleteUserAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
        } catch (RejectedExecutionException ignore) {
        }
    }

    /**
     * Follows the same flow as deleteAccount, but persists a logout instead, and on failure it
     * hides the presenter's progress indicator.
     */
    @Override
    @SuppressLint("NewApi")
    public void logoutAccount(final Activity context) {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        PersistLogoutUserProfileAsync persistLogoutUserProfileAsync =
                new PersistLogoutUserProfileAsync(context.getApplicationContext(), new DatabaseTransactionListener() {
                    @Override
                    public void onTransactionSuccess(Object object) {
                        registerDeviceToken(context);
                        cleanUp(context);
                        myAccountPresenter.redirectUserToLogin();
                    }

                    @Override
                    public void onTransactionError() {
                        myAccountPresenter.hideProgress();
                    }
                });

        try {
            persistLogoutUserProfileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
        } catch (RejectedExecutionException ignore) {
        }
    }

    /**
     * Progress is shown first, and both branches end by hiding it. The invalid branch hides it at
     * once, and a sent request hides it in onRequestSuccess or onRequestFailure.
     */
    @Override
    public void changeEmail(Context context, String newEmail) {
        myAccountPresenter.showProgress();

        if(isEmailValid(newEmail)) {
            UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

            // Saved for onRequestSuccess, which writes the address into the cached profile only
            // after the server confirms the change.
            updatedEmail = newEmail;
            this.context = context;

            ChangeEmailRequest changeEmailRequest = new ChangeEmailRequest();

            changeEmailRequest.setAccessToken(userProfile.getAccessToken());
            changeEmailRequest.setDeviceUid(userProfile.getDeviceUid());
            // The request carries both the current address from the profile and the requested new
            // one.
            changeEmailRequest.setEmail(userProfile.getEmail());
            changeEmailRequest.setNewEmail(newEmail);

            String jsonString = new Gson().toJson(changeEmailRequest);
            JsonRequest jsonRequest = new JsonRequest(HttpHelper.getUserChangeEmailPath(), jsonString);
            // Passing this object as the listener routes the result to onRequestSuccess or
            // onRequestFailure.
            PostRequestAsync postRequestAsync = new PostRequestAsync(context, this);
            try {
                postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException ignore){}
        } else {
            myAccountPresenter.hideProgress();
            myAccountPresenter.showEmailInvalidPrompt();
        }
    }

    @Override
    public boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Progress is hidden before parsing, so it goes away whatever the result. Success needs the
     * parsed response code to equal the code of ResponseCode.SUCCESSFUL. Any other code, or a null
     * response, shows the failure prompt.
     */
    @Override
    public void onRequestSuccess(String response) {
        myAccountPresenter.hideProgress();

        if (response != null) {
            Gson gson = new Gson();
            JsonResponse jsonResponse = gson.fromJson(response, JsonResponse.class);

            if (ResponseCode.SUCCESSFUL.getResponseCode().equals(jsonResponse.getResponseCode())) {
                // e-mail change successful
                myAccountPresenter.showEmailChangeConfirmationPrompt();

                UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

                // The in-memory profile is updated first, then saved in the background, but only
                // if changeEmail stored a context.
                if (updatedEmail != null) {
                    userProfile.setEmail(updatedEmail);

                    if (context != null) {
                        UpdateUserProfileAsync updateUserProfileAsync = new UpdateUserProfileAsync(context);

                        try {
                            updateUserProfileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
                        } catch (RejectedExecutionException ignore) {
                        }
                    }
                }
            } else {
                // server did not report success
                myAccountPresenter.showChangeEmailFailedPrompt();
            }
        } else {
            // response object not found
            myAccountPresenter.showChangeEmailFailedPrompt();
        }
    }

    /**
     * Called by the request task when the post fails; it ends the progress that changeEmail
     * started.
     */
    @Override
    public void onRequestFailure() {
        myAccountPresenter.hideProgress();
        myAccountPresenter.showChangeEmailFailedPrompt();
    }

    /**
     * Starts a RegisterDeviceTokenAsync, passing false, only when Play services is available, and
     * builds it with the profile as it is at call time.
     */
    public void registerDeviceToken(Activity context) {
        if (isGooglePlayServicesAvailable(context)) {
            UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
            RegisterDeviceTokenAsync registerDeviceTokenAsync =
                    new RegisterDeviceTokenAsync(context.getApplicationContext(), userProfile);
            try {
                registerDeviceTokenAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            } catch (RejectedExecutionException ignore) {
            }
        }
    }

    /**
     * Resets per-user state: the badge count goes to zero, the XMPP connection is closed, and the
     * cached profile and picture, notifications, contacts and conversations are emptied. The
     * preferences are reset last.
     */
    private void cleanUp(Context context) {
        BadgeHelper.getInstance().setBadge(context, 0);

        disconnectXmppConnection();

        UserProfileProvider.getInstance().setUserProfile(null);
        UserProfileProvider.getInstance().setProfilePic(null);

        NotificationProvider.getInstance().setNotificationList(new ArrayList<>());

        ContactProvider.getInstance().clearValues();
        ConversationsProvider.getInstance().setConversationsList(context, new ArrayList<>());
        ConversationProvider.getInstance().setConversationList(new ArrayList<>());

        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

        // These flags are read before the editor clears the preferences, so that their values can
        // be written back.
        boolean walletActivationTutorialSeen = SharedPreferencesProvider.isWalletActivationTutorialSeen();
        boolean sendGiftTutorialSeen = SharedPreferencesProvider.isSendGiftTutorialSeen();
        boolean pushNotificationTutorial = SharedPreferencesProvider.isPushNotificationTutorialSeen();

        // clear all preferences but keep the intro and tutorial flags
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // An Editor applies clear() before any puts, whatever order they are called in, so the
        // flags written below survive.
        editor.clear();
        // The intro is always marked as seen, and the three tutorial flags are restored under the
        // keys hssg, hswa and hspn.
        editor.putBoolean("seen_intro", true);
        editor.putBoolean("hssg", sendGiftTutorialSeen);
        editor.putBoolean("hswa", walletActivationTutorialSeen);
        editor.putBoolean("hspn", pushNotificationTutorial);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    private void disconnectXmppConnection() {
        ConnectionProvider.getInstance().disconnect();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. If the error is one the user can resolve, it
     * shows Google's error dialog on this Activity, using
     * Constants.CONNECTION_FAILURE_RESOLUTION_REQUEST as the request code, and still returns
     * false.
     */
    private boolean isGooglePlayServicesAvailable(Activity context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context, Constants.CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
}
