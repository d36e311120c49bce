package com.norlavio.android.utils.xmpp;

import android.os.AsyncTask;

import com.norlavio.android.login.XmppLoginListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.LoginConnectionAsync;

import java.util.concurrent.RejectedExecutionException;

public class LoginHelper {


    private static LoginHelper instance = new LoginHelper();

    private LoginHelper(){

    }

    private boolean loggingIn;

    public static LoginHelper getInstance(){
        return instance ;
    }

    public void loginUser(){
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        if (userProfile != null && hasLoginRequirements(userProfile)) {
            if(!loggingIn) {
                loggingIn = true ;
                LoginConnectionAsync queryRosterAsyncTask = new LoginConnectionAsync(new XmppLoginListener() {
                    @Override
                    public void loginSuccess() {
                        loggingIn = false ;
                    }
                    @Override
                    public void loginFailed() {
                        loggingIn = false ;
                    }
                });
                try {
                    queryRosterAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }catch (RejectedExecutionException e){
                    loggingIn = false ;
                }
            }
        } else {
            loggingIn = false ;
        }
    }

    private boolean hasLoginRequirements(UserProfile userProfile){
        boolean hasRequirements = false ;
        if(userProfile.getProfileName() != null && !userProfile.getProfileName().isEmpty()){
            if(userProfile.getPassword() != null && !userProfile.getPassword().isEmpty()){
                hasRequirements = true ;
            }
        }
        return hasRequirements ;
    }
}
