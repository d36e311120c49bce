/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.login.LoginManager. A login starts an
 * Intent with the action "com.facebook.login.LOGIN" (the read permissions in the extra
 * "permissions") for a result with request code LOGIN_REQUEST_CODE. When that result comes back
 * through the CallbackManager, the run decides the outcome: with RESULT_OK the system property
 * "facebook.login.result" says "success", "error" or "cancel" (unset means cancel), and a success
 * carries the access token in "facebook.login.token"; any other result code is a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 0xFB10;

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                deliverLoginResult(resultCode, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private void deliverLoginResult(int resultCode, FacebookCallback<LoginResult> callback) {
        String outcome = resultCode == Activity.RESULT_OK ? System.getProperty("facebook.login.result", "cancel") : "cancel";
        if ("success".equals(outcome)) {
            callback.onSuccess(new LoginResult(new AccessToken(System.getProperty("facebook.login.token"))));
        } else if ("error".equals(outcome)) {
            callback.onError(new FacebookException("Facebook login failed"));
        } else {
            callback.onCancel();
        }
    }
}
