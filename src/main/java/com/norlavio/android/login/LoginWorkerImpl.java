/*
 * Sends the login request and turns its answer into stored user data and a LoginListener callback.
 * login() checks connectivity, keeps the activity, password and Facebook flag in fields, and
 * records the login method. It then posts a JSON request on the thread pool, and PostRequestAsync
 * calls back onRequestSuccess or onRequestFailure. onRequestSuccess reads the response codes. It
 * either builds and stores a UserProfile, for a full login, a missing profile or a forced password
 * change, or it reports an error. Lookup tables, the profile on disk, S3 photos and the device
 * token are each written by separate background tasks, and the listener is told without waiting
 * for them.
 */
package com.norlavio.android.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norlavio.android.Constants;
import com.norlavio.android.models.GraphLoginResponse;
import com.norlavio.android.models.LoginType;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.login.LoginRequest;
import com.norlavio.android.models.api.login.LoginResponse;
import com.norlavio.android.models.api.userprofile.UserProfileResponse;
import com.norlavio.android.models.api.usersettings.UserSettingsResponse;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.GraphLoginResponseProvider;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.utils.NetworkStateChecker;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.LookupArrayProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.wallet.WalletWorker;
import com.norlavio.android.wallet.WalletWorkerImpl;
import com.norlavio.android.workers.DownloadImagesFromS3Task;
import com.norlavio.android.workers.PersistLookupTablesAsync;
import com.norlavio.android.workers.PersistS3PhotoAsync;
import com.norlavio.android.workers.PersistUserProfileAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.RegisterDeviceTokenAsync;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class LoginWorkerImpl implements LoginWorker, PostRequestListener {
    /**
     * One Gson instance serializes the request and parses the response.
     */
    private final Gson gson = new Gson();
    /**
     * context, password and fbLogin are set by login() and read later by the response callbacks,
     * so those callbacks see the values of the most recent login() call that found a network.
     */
    private Activity context;
    private String password;
    private boolean fbLogin;
    private final LoginListener loginListener;

    public LoginWorkerImpl(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(Activity context, String username, String password, boolean fbLogin) {
        // Offline, the listener is told at once and synchronously. No fields are stored and no
        // request is made.
        if (!NetworkStateChecker.isConnectedToANetwork(context)) {
            loginListener.onNoConnection();
        } else {
            // Stored before the request starts because onRequestSuccess and its helpers read these
            // fields.
            this.context = context;
            this.password = password;
            this.fbLogin = fbLogin;

            // Recorded before the request, so the flag is saved whether or not the login then
            // succeeds.
            noteLoginMethod(fbLogin);

            LoginRequest loginRequest = LoginRequest.generateRequest(context, username, password, fbLogin);
            JsonRequest jsonRequest = new JsonRequest(HttpHelper.getLoginPath(), gson.toJson(loginRequest));

            PostRequestAsync loginAsync = new PostRequestAsync(context, this);
            try {
                // Uses the shared thread pool instead of AsyncTask's default serial executor, so
                // this request can run alongside other background tasks.
                loginAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException e) {
                // Nothing to do.
            }
        }
    }

    @Override
    public void onRequestSuccess(String response) {
        // A null body is reported as an unknown error by the final else.
        if(response != null) {
            // ANDROID_ID is read once and stored as the device uid in whichever profile gets
            // built.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            LoginResponse loginResponse = gson.fromJson(response, LoginResponse.class);

            // A top-level SUCCESSFUL code is only the first check. The nested user-profile code
            // then picks a full login, profile creation (true for NO_USER_PROFILE, false for
            // NO_USER_PROFILE_PIC) or an unknown error.
            if(ResponseCode.SUCCESSFUL.getResponseCode().equals(loginResponse.getResponseCode())) {
                if(ResponseCode.SUCCESSFUL.getResponseCode().equals(loginResponse.getUserProfileResponse().getResponseCode())) {
                    onLoginSuccessful(loginResponse, deviceId);

                    // Started only on a full login, after onLoginSuccessful has stored the profile
                    // and notified the listener. It is given a null listener.
                    WalletWorker walletWorker = new WalletWorkerImpl(null);
                    walletWorker.retrieveWallet(context);
                }  else if(ResponseCode.NO_USER_PROFILE.getResponseCode().equals(loginResponse.getUserProfileResponse().getResponseCode())) {
                    // For a Facebook login, the Graph data held by this provider pre-fills the new
                    // profile. The email path passes no Graph data, and the password is stored
                    // instead.
                    GraphLoginResponseProvider dataProvider = GraphLoginResponseProvider.getInstance();
                    if(fbLogin) {
                        onNoUserProfile(loginResponse, dataProvider.getGraphLoginResponse(), deviceId, true);
                    } else {
                        onNoUserProfile(loginResponse, deviceId, true);
                    }
                } else if(ResponseCode.NO_USER_PROFILE_PIC.getResponseCode().equals(loginResponse.getUserProfileResponse().getResponseCode())) {
                    onNoUserProfile(loginResponse, deviceId, false);
                } else {
                    loginListener.onLoginUnknownError();
                }
            } else if(ResponseCode.FAILED_AUTHENTICATION.getResponseCode().equals(loginResponse.getResponseCode())) {
                loginListener.onAuthenticationFailed();
            } else if(ResponseCode.FORCE_CHANGE_PASSWORD.getResponseCode().equals(loginResponse.getResponseCode())) {
                onForceChangePassword(loginResponse, deviceId);
            } else if(ResponseCode.INVALID_DEVICE.getResponseCode().equals(loginResponse.getResponseCode())) {
                // INVALID_TOKEN, below, leads to the same onInvalidDevice callback as this code.
                loginListener.onInvalidDevice();
            } else if(ResponseCode.INVALID_TOKEN.getResponseCode().equals(loginResponse.getResponseCode())) {
                loginListener.onInvalidDevice();
            } else if (ResponseCode.SOFT_LOCK.getResponseCode().equals(loginResponse.getResponseCode())) {
                loginListener.onSoftLocked();
            } else if (ResponseCode.HARD_LOCK.getResponseCode().equals(loginResponse.getResponseCode())) {
                loginListener.onHardLocked();
            } else if (ResponseCode.TECHNICAL_ERROR.getResponseCode().equals(loginResponse.getResponseCode())) {
                loginListener.onTechnicalError();
            } else if (ResponseCode.INCOMPLETE_PARAMETER.getResponseCode().equals(loginResponse.getResponseCode())) {
                // A missing parameter gets the same callback as wrong credentials.
                loginListener.onAuthenticationFailed();
            } else if (ResponseCode.EMAIL_NOT_VALIDATED.getResponseCode().equals(loginResponse.getResponseCode())) {
                loginListener.onEmailNotVerified();
            } else if (ResponseCode.REGISTERED_USING_FACEBOOK.getResponseCode().equals(loginResponse.getResponseCode())) {
                loginListener.onFacebookCredError();
            } else if(ResponseCode.INVALID_DEVICE.getResponseCode().equals(loginResponse.getResponseCode())
                    || ResponseCode.INVALID_STATUS.getResponseCode().equals(loginResponse.getResponseCode())
                    || ResponseCode.INVALID_SEED.getResponseCode().equals(loginResponse.getResponseCode())) {
                // Invalid device, status and seed responses are ignored here
            } else {
                // Any other code, including one not listed here, is an unknown error.
                loginListener.onLoginUnknownError();
            }
        } else {
            loginListener.onLoginUnknownError();
        }
    }

    @Override
    public void onRequestFailure() {
        // A failed request is not told apart from other errors, so the user sees the unknown-error
        // prompt.
        loginListener.onLoginUnknownError();
    }

    /**
     * NewApi lint is suppressed because removeAllCookies is called only behind the SDK check in
     * initCookieSyncManager.
     */
    @SuppressLint("NewApi")
    private void onLoginSuccessful(LoginResponse loginResponse, String deviceUid) {
        // Order: clear web cookies, build the profile, start the photo download and lookup
        // persistence, publish the lookups in memory, store the profile, register the device
        // token, and only then tell the listener.
        initCookieSyncManager(context);

        UserProfile userProfile = convertLoginResponseToUserProfile(loginResponse);
        // Only this full-login path marks the profile as logged in.
        userProfile.setIsLoggedIn(1);
        userProfile.setDeviceUid(deviceUid);
        userProfile.setAccessCode(password);

        downloadS3Photos(context.getApplicationContext(), userProfile);     // Download his/her photos from S3
        persistLookupInfo(loginResponse);
        setLookupProvider(loginResponse);
        persistUserProfile(userProfile);
        // Must follow persistUserProfile, because registerDeviceToken reads the profile back from
        // UserProfileProvider, which persistUserProfile has just set synchronously.
        registerDeviceToken();

        loginListener.onLoginSuccess();
    }

    /**
     * Overload without Graph data, used for email logins and for every NO_USER_PROFILE_PIC answer.
     */
    private void onNoUserProfile(LoginResponse loginResponse, String deviceUid, boolean hasProfilePic) {
        onNoUserProfile(loginResponse, null, deviceUid, hasProfilePic);
    }

    /**
     * Builds a profile from the response, lays Facebook Graph fields over it when they are given,
     * and stores the lookups and the profile before reporting onLoginWithoutUserProfile. Unlike a
     * full login, it skips the cookie reset, photo download, device-token registration and wallet
     * fetch, and never sets the logged-in flag.
     */
    private void onNoUserProfile(LoginResponse loginResponse, GraphLoginResponse graphResponse, String deviceUid, boolean hasProfilePic) {
        UserProfile userProfile = convertLoginResponseToUserProfile(loginResponse);
        userProfile.setDeviceUid(deviceUid);

        if(graphResponse != null) {
            userProfile.setProfileName(graphResponse.getName());
            userProfile.setEmail(graphResponse.getEmail());
            // Graph gender is matched case-sensitively: "male" becomes "Male", "female" becomes
            // "Female", and anything else, null included, becomes an empty string. This replaces
            // the gender taken from the server response.
            if("male".equals(graphResponse.getGender())) {
                userProfile.setGender("Male");
            } else if("female".equals(graphResponse.getGender())) {
                userProfile.setGender("Female");
            } else {
                userProfile.setGender("");
            }

            // Any exception here, such as a null location, leaves the city from the server
            // response unchanged.
            try {
                // Fb might not return city
                userProfile.setCity(graphResponse.getLocation().getName());
            } catch (Exception e) { }
            // If reading or converting the birthday throws, the timestamp from the server response
            // stays.
            try {
                // Fb might not return birthday
                userProfile.setBirthDayTimeStamp(StringHelper.dateStringToLong(graphResponse.getBirthday(), "MM/dd/yyyy"));
            } catch (Exception e) { }
        } else {
            // The password is kept only when no Graph data was passed. That covers email logins
            // and the NO_USER_PROFILE_PIC case even for Facebook logins.
            userProfile.setAccessCode(password);
        }

        persistLookupInfo(loginResponse);
        setLookupProvider(loginResponse);
        persistUserProfile(userProfile);
        loginListener.onLoginWithoutUserProfile(hasProfilePic);
    }

    /**
     * Starts from an empty UserProfile instead of convertLoginResponseToUserProfile, so only the
     * device uid, token, password, email and user name are set. The profile is kept in memory
     * only, and no lookup tables are stored.
     */
    private void onForceChangePassword(LoginResponse loginResponse, String deviceUid) {
        UserProfile userProfile = new UserProfile();
        userProfile.setDeviceUid(deviceUid);
        userProfile.setAccessToken(loginResponse.getAccessToken());
        userProfile.setAccessCode(password);
        userProfile.setEmail(loginResponse.getEmail());
        userProfile.setUserName(loginResponse.getUserName());

        UserProfileProvider.getInstance().setUserProfile(userProfile);
        loginListener.onForceChangePassword();
    }

    /**
     * Each lookup id is reduced to its name, and a null id leaves that field unset. Profile text
     * goes through StringHelper.convertToUTF8. The login type is set only when the profile
     * sub-response exists.
     */
    private UserProfile convertLoginResponseToUserProfile(LoginResponse loginResponse) {
        // Mapping API call response to current user's profile
        UserProfile userProfile = new UserProfile();
        userProfile.setEmail(loginResponse.getEmail());
        userProfile.setUserName(loginResponse.getUserName());
        // First 24 characters of access token
        userProfile.setPassword(loginResponse.getAccessToken().substring(0, 24));
        userProfile.setAccessToken(loginResponse.getAccessToken());
        // For the user name "alice", this gives "alice@" followed by Constants.IM_HOST.
        userProfile.setJid(loginResponse.getUserName() + "@" + Constants.IM_HOST);

        UserProfileResponse userProfileResponse = loginResponse.getUserProfileResponse();
        UserSettingsResponse userSettingsResponse = loginResponse.getUserSettingsResponse();
        if(userProfileResponse != null) {
            userProfile.setProfileName(StringHelper.convertToUTF8(userProfileResponse.getProfileName()));
            userProfile.setBirthDayTimeStamp(userProfileResponse.getBirthDayTimeStamp());
            userProfile.setAboutMe(StringHelper.convertToUTF8(userProfileResponse.getAboutMe()));

            if(userProfileResponse.getGenderId() != null) {
                userProfile.setGender(userProfileResponse.getGenderId().getName());
            }

            if(userProfileResponse.getStatusId() != null) {
                userProfile.setStatus(userProfileResponse.getStatusId().getName());
            }

            userProfile.setCity(StringHelper.convertToUTF8(userProfileResponse.getCity()));
            userProfile.setSeed(userProfileResponse.getSeed());

            // fbLogin is the field stored by the last login() call.
            if(fbLogin) {
                userProfile.setLoginType(LoginType.LOGGED_IN_VIA_FACEBOOK.getType());
            } else {
                userProfile.setLoginType(LoginType.LOGGED_IN_VIA_EMAIL.getType());
            }
        }

        if(userSettingsResponse != null) {
            if(userSettingsResponse.getShowPhotoPermissionId() != null) {
                userProfile.setShowPhotoPermission(userSettingsResponse.getShowPhotoPermissionId().getName());
            }

            if(userSettingsResponse.getShowLastActiveTimePermissionId() != null) {
                userProfile.setShowLastActiveTimePermission(userSettingsResponse.getShowLastActiveTimePermissionId().getName());
            }

            if(userSettingsResponse.getAcceptMessagePermissionId() != null) {
                userProfile.setAcceptMessagePermission(userSettingsResponse.getAcceptMessagePermissionId().getName());
            }

            if(userSettingsResponse.getAcceptGiftPermissionId() != null) {
                userProfile.setAcceptGiftPermission(userSettingsResponse.getAcceptGiftPermissionId().getName());
            }

            if(userSettingsResponse.getBirthdayAnnouncementPermissionId() != null) {
                userProfile.setBirthdayAnnouncementPermission(userSettingsResponse.getBirthdayAnnouncementPermissionId().getName());
            }

            if(userSettingsResponse.getAcceptTradePemissionId() != null) {
                userProfile.setAcceptTradePermission(userSettingsResponse.getAcceptTradePemissionId().getName());
            }

            if(userSettingsResponse.getSearchPermissionId() != null) {
                userProfile.setSearchPermission(userSettingsResponse.getSearchPermissionId().getName());
            }
        }

        return userProfile;
    }

    /**
     * Starts three independent background tasks, one per lookup table. Their finishing order is
     * not controlled, and if one is rejected the others still start.
     */
    private void persistLookupInfo(LoginResponse loginResponse) {
        // Save gender info
        PersistLookupTablesAsync persistGenderAsync = new PersistLookupTablesAsync(context.getApplicationContext(), "gender");
        try {
            persistGenderAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginResponse.getUserProfileResponse().getGenderArray());
        } catch (RejectedExecutionException e) { }

        // Save status info
        PersistLookupTablesAsync persistStatusAsync = new PersistLookupTablesAsync(context.getApplicationContext(), "status");
        try {
            persistStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginResponse.getUserProfileResponse().getStatusArray());
        } catch (RejectedExecutionException e) { }

        // Save privacy permission info
        PersistLookupTablesAsync persistPrivacyPermAsync = new PersistLookupTablesAsync(context.getApplicationContext(), "privacy_permission");
        try {
            persistPrivacyPermAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginResponse.getUserSettingsResponse().getPrivacyPermissionArray());
        } catch (RejectedExecutionException e) { }
    }

    /**
     * Sets the same three arrays as persistLookupInfo in memory, so they can be used without
     * waiting for the background writes.
     */
    private void setLookupProvider(LoginResponse loginResponse) {
        LookupArrayProvider lookupArrayProvider = LookupArrayProvider.getInstance();
        lookupArrayProvider.setGenderLookup(loginResponse.getUserProfileResponse().getGenderArray());
        lookupArrayProvider.setStatusLookup(loginResponse.getUserProfileResponse().getStatusArray());
        lookupArrayProvider.setPrivacyPermissionLookup(loginResponse.getUserSettingsResponse().getPrivacyPermissionArray());
    }

    private void persistUserProfile(UserProfile userProfile) {
        // The in-memory copy is set synchronously, before the disk write starts, so later steps on
        // this thread can read it straight away.
        UserProfileProvider.getInstance().setUserProfile(userProfile);

        PersistUserProfileAsync persistUserProfileAsync = new PersistUserProfileAsync(context.getApplicationContext());
        try {
            persistUserProfileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
        } catch (RejectedExecutionException e) { }
    }

    /**
     * Clears all WebView cookies, using removeAllCookie on every level and removeAllCookies(null)
     * as well on API 21 and up. It then syncs through CookieSyncManager, whose createInstance must
     * run before getInstance is called.
     */
    private void initCookieSyncManager(Activity context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.removeAllCookie();
        cookieManager.removeExpiredCookie();

        // CookieManager.removeAllCookies() is available from API 21
        boolean isApiLevelSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if(isApiLevelSupported) {
            cookieManager.removeAllCookies(null);
        }

        CookieSyncManager.getInstance().sync();
    }

    /**
     * Runs DownloadImagesFromS3Task with the bucket name and a prefix built from the user name.
     * For each returned photo it starts a PersistS3PhotoAsync tagged with that owner. The
     * no-result and error callbacks do nothing, so the login outcome does not depend on this
     * download.
     */
    private void downloadS3Photos(Context context, final UserProfile userProfile) {
        String bucketName = StringHelper.getBucketName();
        String prefix = StringHelper.getUploadedPrefix(userProfile.getUserName());
        DownloadImagesFromS3Task downloadImagesTask = new DownloadImagesFromS3Task(context, new AsyncTaskListener() {
            @Override
            public void onTaskSuccess(Object resultObject) {
                String owner = userProfile.getUserName();
                // The task's result object is assumed to be a List<S3ProfilePic>. Any other type
                // throws ClassCastException at this cast.
                List<S3ProfilePic> s3PhotosList = (List<S3ProfilePic>) resultObject;

                for (S3ProfilePic s3ProfilePic : s3PhotosList) {
                    PersistS3PhotoAsync persistS3PhotoAsync = new PersistS3PhotoAsync(context, owner);
                    try {
                        persistS3PhotoAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s3ProfilePic);
                    } catch (RejectedExecutionException e) {
                        continue;
                    }
                }
            }

            @Override
            public void onTaskSuccess() {

            }

            @Override
            public void onTaskError() {

            }
        });

        try {
            downloadImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucketName, prefix);
        } catch (RejectedExecutionException e) {
        }
    }

    private void registerDeviceToken() {
        // Check device for Play Services APK
        if(isGooglePlayServicesAvailable()) {
            UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

            RegisterDeviceTokenAsync registerDeviceTokenAsync = new RegisterDeviceTokenAsync(context.getApplicationContext(), userProfile);
            try {
                registerDeviceTokenAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            } catch (RejectedExecutionException e) { }
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        // Returns true only for ConnectionResult.SUCCESS. For an error the user can recover from,
        // it also shows the Play Services error dialog on the login activity, with
        // CONNECTION_FAILURE_RESOLUTION_REQUEST as the request code, and still returns false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (ConnectionResult.SUCCESS != resultCode) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context, Constants.CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
            }

            return false;
        }

        return true;
    }

    private void noteLoginMethod(boolean fbLogin) {
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("login_method", fbLogin);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
