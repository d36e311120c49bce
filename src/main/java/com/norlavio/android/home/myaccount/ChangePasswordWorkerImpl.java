/*
 * Sends a password change for the signed-in user and, when the change was forced, logs the user
 * back in with the new password before reporting to the presenter. updatePassword builds an
 * UpdatePasswordRequest from the profile held by UserProfileProvider and the last known location,
 * serialises it with Gson and posts it on the AsyncTask thread pool with this object as listener.
 * onRequestSuccess and onRequestFailure read the context, flag and password that updatePassword
 * stored in fields, so updatePassword must run before either callback. On a forced change,
 * reloginUser posts a login request, rebuilds and stores the profile, caches lookup tables, and
 * only then calls onChangePasswordSuccess.
 */
package com.norlavio.android.home.myaccount;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.provider.Settings;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.LoginType;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.login.LoginRequest;
import com.norlavio.android.models.api.login.LoginResponse;
import com.norlavio.android.models.api.login.UpdatePasswordRequest;
import com.norlavio.android.models.api.userprofile.UserProfileResponse;
import com.norlavio.android.models.api.usersettings.UserSettingsResponse;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.utils.data.LookupArrayProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PersistLookupTablesAsync;
import com.norlavio.android.workers.PersistUserProfileAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ChangePasswordWorkerImpl implements ChangePasswordWorker, PostRequestListener {

    public static final String TAG = ChangePasswordWorkerImpl.class.getSimpleName();

    ChangePasswordPresenter changePasswordPresenter;
    /**
     * These three fields are written by updatePassword and read later by the async callbacks; a
     * second call before the first response arrives overwrites them.
     */
    private Context context;
    private boolean forcedChanged;
    private String password;

    public ChangePasswordWorkerImpl(ChangePasswordPresenter passPresenter) {
        changePasswordPresenter = passPresenter;
    }

    @Override
    public void updatePassword(Context contextVar, String oldPassword, String newPassword, boolean fChange) {

        // The profile supplies the email, access token and device id sent with the request, and
        // for a forced change also the stored access code used as the old password.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        context = contextVar;
        forcedChanged = fChange;
        password = newPassword;

        AppLocationManager appLocationMgr = AppLocationManager.getInstance();
        Location location = appLocationMgr.getLocation();

        UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest();
        updatePasswordRequest.setEmail(userProfile.getEmail());
        updatePasswordRequest.setAccessToken(userProfile.getAccessToken());
        updatePasswordRequest.setDeviceUid(userProfile.getDeviceUid());
        // With no known location the latitude and longitude are simply left unset on the request.
        if (location != null) {
            updatePasswordRequest.setLatitude(location.getLatitude());
            updatePasswordRequest.setLongitude(location.getLongitude());
        }

        // When fChange is true the oldPassword argument is ignored and the access code kept on the
        // profile is sent instead; reloginUser sets that access code to the new password after
        // each successful relogin.
        if (fChange) {
            String currentPassword = userProfile.getAccessCode();
            updatePasswordRequest.setOldPassword(currentPassword);
        } else {
            updatePasswordRequest.setOldPassword(oldPassword);
        }

        updatePasswordRequest.setNewPassword(newPassword);

        Gson gson = new Gson();
        JsonRequest jsonRequest = new JsonRequest(HttpHelper.getUpdatePasswordPath(), gson.toJson(updatePasswordRequest));
        PostRequestAsync postRequestAsync = new PostRequestAsync(context, this);
        try {
            // Running on THREAD_POOL_EXECUTOR lets the post run alongside other AsyncTasks instead
            // of queuing behind them on the serial default; if the pool rejects it, neither
            // listener callback runs.
            postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException exception) {
            // App will crash if we do not catch this exception
        }
    }

    @Override
    public boolean checkRequiredFields(boolean validationResult) {
        // Returns its argument unchanged; the actual field checks are done by the caller.
        return validationResult;
    }

    @Override
    public boolean comparePassword(String newPassword, String confirmPassword) {
        // True only when both strings are equal and non-empty, e.g. ("abc1","abc1") gives true and
        // ("","") gives false.
        return newPassword.equals(confirmPassword) && !newPassword.equals("");
    }

    @Override
    public boolean isPasswordValid(String password) {
        // matches() must consume the whole string; the lookaheads need at least eight characters,
        // a letter and a digit ahead. For example "abc12345" passes, "abcdefgh" fails with no
        // digit and "abc1234" fails at seven characters.
        return password.matches("^.*(?=.{8,})(?=.*[A-Za-z])(?=.*[0-9])[a-zA-Z0-9]+$");
    }

    @Override
    public void onRequestSuccess(String response) {

        // A null body is handled the same way as a non-successful response code.
        if (response != null) {
            Gson gson = new Gson();
            JsonResponse jsonResponse = gson.fromJson(response, JsonResponse.class);

            // Calling equals on the constant means a missing response code compares false and
            // leads to onChangePasswordFailed.
            if (ResponseCode.SUCCESSFUL.getResponseCode().equals(jsonResponse.getResponseCode())) {
                // For a forced change the presenter hears of success only after the relogin in
                // reloginUser succeeds.
                if (forcedChanged) {
                    reloginUser(context, changePasswordPresenter, forcedChanged, password);
                } else {
                    changePasswordPresenter.onChangePasswordSuccess(forcedChanged);
                }
            } else {
                changePasswordPresenter.onChangePasswordFailed();
            }
        } else {
            changePasswordPresenter.onChangePasswordFailed();
        }

    }

    @Override
    public void onRequestFailure() {
        changePasswordPresenter.onChangePasswordFailed();
    }

    /**
     * The parameters are final so the anonymous listener below can capture them; they shadow the
     * fields of the same names.
     */
    private void reloginUser(final Context context, final ChangePasswordPresenter changePasswordPresenter, final boolean forcedChanged, final String newPassword) {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        // The login uses the email from the current in-memory profile paired with the new
        // password.
        LoginRequest loginRequest = LoginRequest.generateRequest(context, userProfile.getEmail(), newPassword, false);
        JsonRequest jsonRequest = JsonRequest.generateLoginRequest(loginRequest);

        PostRequestAsync postRequestAsync = new PostRequestAsync(context, new PostRequestListener() {
            @Override
            public void onRequestSuccess(String response) {
                if (response != null) {
                    // The device id from Settings.Secure.ANDROID_ID replaces whatever device id
                    // the old profile held.
                    String deviceUid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    Gson gson = new Gson();
                    LoginResponse loginResponse = gson.fromJson(response, LoginResponse.class);

                    // Two codes are checked: the outer login result, then the nested user-profile
                    // result that decides how much of the profile is rebuilt.
                    if (ResponseCode.SUCCESSFUL.getResponseCode().equals(loginResponse.getResponseCode())) {
                        // Full success: the profile is rebuilt from the response, marked logged in
                        // and given the new password as access code.
                        if (ResponseCode.SUCCESSFUL.getResponseCode().equals(loginResponse.getUserProfileResponse().getResponseCode())) {
                            UserProfile userProfile = convertLoginResponseToUserProfile(loginResponse);
                            userProfile.setIsLoggedIn(1);
                            userProfile.setDeviceUid(deviceUid);
                            userProfile.setAccessCode(newPassword);
                            // The in-memory profile is replaced first; the disk copy is written
                            // later by PersistUserProfileAsync on the thread pool.
                            UserProfileProvider.getInstance().setUserProfile(userProfile);

                            // Save Lookup table info to device
                            persistLookupInfo(context, loginResponse);
                            // Fills the in-memory lookup lists; persistLookupInfo above writes the
                            // same data to the device in background tasks.
                            setLookupProvider(loginResponse);

                            try {
                                new PersistUserProfileAsync(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
                            } catch (RejectedExecutionException e) {
                            }

                            changePasswordPresenter.onChangePasswordSuccess(forcedChanged);

                        } else if (ResponseCode.NO_USER_PROFILE.getResponseCode().equals(loginResponse.getUserProfileResponse().getResponseCode())) {
                            UserProfile userProfile = convertLoginResponseToUserProfile(loginResponse);
                            userProfile.setIsLoggedIn(1);
                            userProfile.setDeviceUid(deviceUid);
                            userProfile.setAccessCode(newPassword);
                            UserProfileProvider.getInstance().setUserProfile(userProfile);

                            changePasswordPresenter.onChangePasswordSuccess(forcedChanged);
                        } else {
                            changePasswordPresenter.showMessage("Invalid Login");
                        }
                    } else if (ResponseCode.FORCE_CHANGE_PASSWORD.getResponseCode().equals(loginResponse.getResponseCode())) {
                        UserProfile userProfile = new UserProfile();
                        userProfile.setDeviceUid(deviceUid);
                        userProfile.setAccessToken(loginResponse.getAccessToken());
                        userProfile.setAccessCode(newPassword);
                        userProfile.setEmail(loginResponse.getEmail());
                        userProfile.setUserName(loginResponse.getUserName());

                        UserProfileProvider.getInstance().setUserProfile(userProfile);

                        changePasswordPresenter.showMessage("Invalid Login");
                    } else {
                        changePasswordPresenter.showMessage("Invalid Login");
                    }

                } else {
                    changePasswordPresenter.showMessage("Invalid Login");
                }
            }

            @Override
            public void onRequestFailure() {
                // A transport failure during relogin is reported as "Invalid Login", not through
                // onChangePasswordFailed.
                changePasswordPresenter.showMessage("Invalid Login");
            }

        });

        try {
            postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException exception) {
            // App will crash if we do not catch this exception
        }
    }

    /**
     * Builds a fresh profile from the login response alone; fields that this method does not set,
     * such as the logged-in flag, device id and access code, are added by the caller.
     */
    private UserProfile convertLoginResponseToUserProfile(LoginResponse loginResponse) {
        UserProfile userProfile = new UserProfile();
        userProfile.setEmail(loginResponse.getEmail());
        userProfile.setUserName(loginResponse.getUserName());
        // The stored password is the first 24 characters of the access token, so the token must be
        // at least 24 characters long or substring throws.
        userProfile.setPassword(loginResponse.getAccessToken().substring(0, 24));
        userProfile.setAccessToken(loginResponse.getAccessToken());


        UserProfileResponse userProfileResponse = loginResponse.getUserProfileResponse();
        UserSettingsResponse userSettingsResponse = loginResponse.getUserSettingsResponse();

        // Either nested response may be null; its fields are then left at their defaults, and the
        // login type is only set when the profile response is present.
        if (userProfileResponse != null) {
            // Collect UserProfile data
            userProfile.setProfileName(userProfileResponse.getProfileName());
            userProfile.setBirthDayTimeStamp(userProfileResponse.getBirthDayTimeStamp());
            userProfile.setAboutMe(userProfileResponse.getAboutMe());
            // Each lookup reference is null-checked on its own and only its display name is
            // stored.
            if (userProfileResponse.getGenderId() != null) {
                userProfile.setGender(userProfileResponse.getGenderId().getName());
            }
            if (userProfileResponse.getStatusId() != null) {
                userProfile.setStatus(userProfileResponse.getStatusId().getName());
            }
            userProfile.setCity(userProfileResponse.getCity());
            userProfile.setSeed(userProfileResponse.getSeed());
            userProfile.setLoginType(LoginType.LOGGED_IN_VIA_EMAIL.getType());

        }

        if (userSettingsResponse != null) {

            if (userSettingsResponse.getShowPhotoPermissionId() != null) {
                userProfile.setShowPhotoPermission(userSettingsResponse.getShowPhotoPermissionId().getName());
            }

            if (userSettingsResponse.getShowLastActiveTimePermissionId() != null) {
                userProfile.setShowLastActiveTimePermission(userSettingsResponse.getShowLastActiveTimePermissionId().getName());
            }

            if (userSettingsResponse.getAcceptMessagePermissionId() != null) {
                userProfile.setAcceptMessagePermission(userSettingsResponse.getAcceptMessagePermissionId().getName());
            }

            if (userSettingsResponse.getAcceptGiftPermissionId() != null) {
                userProfile.setAcceptGiftPermission(userSettingsResponse.getAcceptGiftPermissionId().getName());
            }

            if (userSettingsResponse.getAcceptTradePemissionId() != null) {
                userProfile.setAcceptTradePermission(userSettingsResponse.getAcceptTradePemissionId().getName());
            }

            if (userSettingsResponse.getSearchPermissionId() != null) {
                userProfile.setSearchPermission(userSettingsResponse.getSearchPermissionId().getName());
            }

            if (userSettingsResponse.getBirthdayAnnouncementPermissionId() != null) {
                userProfile.setBirthdayAnnouncementPermission(userSettingsResponse.getBirthdayAnnouncementPermissionId().getName());
            }
        }

        return userProfile;
    }

    /**
     * Each table is posted as its own task with its own catch, so one rejected task does not stop
     * the others; the single list is wrapped in a List array to match the task's varargs
     * parameter.
     */
    private void persistLookupInfo(Context context, LoginResponse loginResponse) {
        try {
            // getUserProfileResponse is dereferenced without a check; the only caller reaches here
            // after reading that response's code.
            new PersistLookupTablesAsync(context, "gender").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{loginResponse.getUserProfileResponse().getGenderArray()});
        } catch (RejectedExecutionException e) {
        }

        try {
            new PersistLookupTablesAsync(context, "status").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{loginResponse.getUserProfileResponse().getStatusArray()});
        } catch (RejectedExecutionException e) {
        }

        try {
            new PersistLookupTablesAsync(context, "city").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{loginResponse.getUserProfileResponse().getCityArray()});
        } catch (RejectedExecutionException e) {
        }

        try {
            new PersistLookupTablesAsync(context, "privacy_permission").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{loginResponse.getUserSettingsResponse().getPrivacyPermissionArray()});
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Gender, status and privacy-permission lists go to the in-memory provider; the city list is
     * persisted by persistLookupInfo but not loaded here.
     */
    private void setLookupProvider(LoginResponse loginResponse) {
        LookupArrayProvider lookupArrayProvider = LookupArrayProvider.getInstance();

        lookupArrayProvider.setGenderLookup(loginResponse.getUserProfileResponse().getGenderArray());
        lookupArrayProvider.setStatusLookup(loginResponse.getUserProfileResponse().getStatusArray());
        lookupArrayProvider.setPrivacyPermissionLookup(loginResponse.getUserSettingsResponse().getPrivacyPermissionArray());
    }
}
