/*
 * Validates registration input, submits the account request in the background and turns the reply
 * into a stored user profile. createAccount saves the context and password that onRequestSuccess
 * later reads, so replies are handled correctly only after a connected createAccount call. Every
 * non-null reply is converted, published to the shared UserProfileProvider, and has its lookup
 * lists persisted and cached. A successful or email-exists code then saves the profile before the
 * presenter is told. Other codes, a null body or a failed request end in a message.
 */
package com.norlavio.android.registration;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Patterns;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.register.RegisterRequest;
import com.norlavio.android.models.api.register.RegisterResponse;
import com.norlavio.android.models.api.userprofile.UserProfileResponse;
import com.norlavio.android.models.api.usersettings.UserSettingsResponse;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.utils.NetworkStateChecker;
import com.norlavio.android.utils.data.LookupArrayProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PersistLookupTablesAsync;
import com.norlavio.android.workers.PersistUserProfileAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class RegisterWorkerImpl implements RegisterWorker, PostRequestListener {

    private final Gson gson = new Gson();
    private RegisterPresenter registerPresenter;
    /**
     * Set by createAccount only when a network is available and read later in onRequestSuccess:
     * the context supplies the device id and runs the background tasks, and the password becomes
     * the profile's access code.
     */
    private Context context;
    private String password;

    public RegisterWorkerImpl(RegisterPresenter registerPresenter) {
        this.registerPresenter = registerPresenter;
    }

    public void createAccount(Context context, String email, String password) {
        // Without a network no request is started, the saved fields keep their previous values,
        // and the presenter is told at once.
        if (NetworkStateChecker.isConnectedToANetwork(context)) {
            this.context = context;
            this.password = password;
            RegisterRequest registerRequest = RegisterRequest.generateRequest(context, email, password);
            JsonRequest jsonRequest = new JsonRequest(HttpHelper.getRegisterUserPath(),
                    gson.toJson(registerRequest));
            // This worker is the listener, so onRequestSuccess or onRequestFailure runs when the
            // POST finishes.
            PostRequestAsync task = new PostRequestAsync(context, this);

            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JsonRequest[]{jsonRequest});
            } catch (RejectedExecutionException ex) {
            }
        } else {
            registerPresenter.showNoConnectionPrompt();
        }
    }

    public boolean checkRequiredFields(boolean paswordValidated, boolean regionValidated) {
        return paswordValidated && regionValidated;
    }

    public boolean validateEmailFormat(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean comparePassword(String password, String password2) {
        // Exact, case-sensitive comparison; a null first argument throws instead of returning
        // false.
        return password.equals(password2);
    }

    @Override
    public boolean validatePassword(String password) {
        // matches needs the whole string to fit: after any prefix taken by .*, the rest must be at
        // least 8 letters and digits with at least one of each. So "abcd1234" passes, "abcdefgh"
        // fails for lack of a digit, and "abc123" fails as too short.
        return password.matches("^.*(?=.{8,})(?=.*[A-Za-z])(?=.*[0-9])[a-zA-Z0-9]+$");
    }

    @Override
    public void onRequestSuccess(String data) {
        // A null body skips all parsing and storage and only reports an invalid response.
        if (data != null) {
            RegisterResponse registerResponse =
                    gson.fromJson(data, RegisterResponse.class);
            // ANDROID_ID from the secure settings becomes the profile's device id, read through
            // the context saved by createAccount.
            String deviceUid =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            UserProfile userProfile = convertRegisterResponseToUserProfile(
                    registerResponse);

            userProfile.setDeviceUid(deviceUid);
            // The password kept from createAccount is stored as the access code, while the
            // profile's password field comes from the access token in
            // convertRegisterResponseToUserProfile.
            userProfile.setAccessCode(password);
            UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();
            // The profile is published to the shared provider before the response code is checked,
            // so a reply with any other code also leaves it there.
            userProfileProvider.setUserProfile(userProfile);

            persistLookupInfo(registerResponse);

            setLookupProvider(registerResponse);

            // Codes are compared with equals, so a null code in the reply matches neither branch
            // and falls through to the final message.
            if (ResponseCode.SUCCESSFUL.getResponseCode().equals(
                    registerResponse.getResponseCode())) {

                // The presenter hears of success only after the profile has been written; if the
                // write fails, a database error message is shown instead of navigating.
                PersistUserProfileAsync task =
                        new PersistUserProfileAsync(context, new DatabaseTransactionListener() {
                            @Override
                            public void onTransactionSuccess(Object successData) {
                                registerPresenter.navigateToNext();
                            }

                            @Override
                            public void onTransactionError() {
                                registerPresenter.showMessage("Database error");
                            }
                        });

                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UserProfile[]{userProfile});
                } catch (RejectedExecutionException ex) {
                }
            } else if (ResponseCode.EMAIL_EXISTS.getResponseCode().equals
                    (registerResponse.getResponseCode())) {

                // An already-registered email still has the returned profile written before the
                // presenter shows its prompt.
                PersistUserProfileAsync task =
                        new PersistUserProfileAsync(context, new DatabaseTransactionListener() {
                            @Override
                            public void onTransactionSuccess(Object successData) {
                                registerPresenter.showEmailAlreadyRegisteredPrompt();
                            }

                            @Override
                            public void onTransactionError() {
                                registerPresenter.showMessage("Database error");
                            }
                        });

                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UserProfile[]{userProfile});
                } catch (RejectedExecutionException ex) {
                }

            } else {
                registerPresenter.showMessage(registerResponse.getResponseMessage());
            }
        } else {
            registerPresenter.showMessage("Invalid Response");
        }
    }

    @Override
    public void onRequestFailure() {
        // A failed POST reports the same message as a null body.
        registerPresenter.showMessage("Invalid Response");
    }

    private UserProfile convertRegisterResponseToUserProfile(
            RegisterResponse registerResponse) {
        UserProfile userProfile = new UserProfile();

        userProfile.setEmail(registerResponse.getEmail());
        userProfile.setUserName(registerResponse.getUserName());
        String password = "";
        // The password is the first 24 characters of the access token when it has at least that
        // many, otherwise empty: a 30-character token gives its first 24, and a 20-character or
        // null token gives "".
        if (registerResponse.getAccessToken() != null
                && registerResponse.getAccessToken().length() >= 24) {
            password = registerResponse.getAccessToken().substring(0, 24);
        }
        userProfile.setPassword(password);
        userProfile.setAccessToken(registerResponse.getAccessToken());
        UserProfileResponse userProfileResponse =
                registerResponse.getUserProfileResponse();
        UserSettingsResponse userSettingsResponse =
                registerResponse.getUserSettingsResponse();

        // The nested profile and settings objects may be absent. Each one is checked, and so is
        // every id object before getName is read, leaving the matching fields untouched.
        if (userProfileResponse != null) {
            userProfile.setProfileName(userProfileResponse.getProfileName());
            userProfile.setBirthDayTimeStamp(userProfileResponse.getBirthDayTimeStamp());
            userProfile.setAboutMe(userProfileResponse.getAboutMe());
            if (userProfileResponse.getGenderId() != null) {
                userProfile.setGender(userProfileResponse.getGenderId().getName());
            }
            if (userProfileResponse.getStatusId() != null) {
                userProfile.setStatus(userProfileResponse.getStatusId().getName());
            }
            userProfile.setCity(userProfileResponse.getCity());
        }

        if (userSettingsResponse != null) {
            if (userSettingsResponse.getShowPhotoPermissionId() != null) {
                userProfile.setShowPhotoPermission(
                        userSettingsResponse.getShowPhotoPermissionId().getName());
            }
            if (userSettingsResponse.getShowLastActiveTimePermissionId()
                    != null) {
                userProfile.setShowLastActiveTimePermission(userSettingsResponse.getShowLastActiveTimePermissionId()
                        .getName());
            }
            if (userSettingsResponse.getAcceptMessagePermissionId()
                    != null) {
                userProfile.setAcceptMessagePermission(userSettingsResponse.getAcceptMessagePermissionId().getName());
            }
            if (userSettingsResponse.getAcceptGiftPermissionId() != null) {
                userProfile.setAcceptGiftPermission(userSettingsResponse.getAcceptGiftPermissionId().getName());
            }
            if (userSettingsResponse.getBirthdayAnnouncementPermissionId()
                    != null) {
                userProfile.setBirthdayAnnouncementPermission(
                        userSettingsResponse.getBirthdayAnnouncementPermissionId()
                                .getName());
            }
            if (userSettingsResponse.getAcceptTradePemissionId() != null) {
                userProfile.setAcceptTradePermission(
                        userSettingsResponse.getAcceptTradePemissionId().getName());
            }
            if (userSettingsResponse.getSearchPermissionId() != null) {
                userProfile.setSearchPermission(
                        userSettingsResponse.getSearchPermissionId().getName());
            }
        }

        return userProfile;
    }

    private void persistLookupInfo(RegisterResponse registerResponse) {
        try {
            // All three launches share one try. A missing profile response throws before any task
            // starts, and a missing settings response throws only after the gender and status
            // tasks have started.
            new PersistLookupTablesAsync(context, "gender").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new List[]{registerResponse.getUserProfileResponse().getGenderArray()});

            new PersistLookupTablesAsync(context, "status").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new List[]{registerResponse.getUserProfileResponse().getStatusArray()});

            new PersistLookupTablesAsync(context, "privacy_permission").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new List[]{registerResponse.getUserSettingsResponse().getPrivacyPermissionArray()});
        } catch (NullPointerException | RejectedExecutionException ex) {
        }


    }

    private void setLookupProvider(RegisterResponse registerResponse) {
        LookupArrayProvider lookupArrayProvider = LookupArrayProvider.getInstance();

        try {
            // The setters run in order until the first missing nested response, so a null settings
            // response still leaves the gender and status lookups set.
            lookupArrayProvider.setGenderLookup(registerResponse.getUserProfileResponse()
                    .getGenderArray());
            lookupArrayProvider.setStatusLookup(registerResponse.getUserProfileResponse()
                    .getStatusArray());
            lookupArrayProvider.setPrivacyPermissionLookup(registerResponse.getUserSettingsResponse()
                    .getPrivacyPermissionArray());
        } catch (NullPointerException ex) {
        }
    }
}
