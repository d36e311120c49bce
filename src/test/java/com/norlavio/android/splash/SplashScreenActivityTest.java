package com.norlavio.android.splash;

import android.content.Context;

import com.norlavio.android.AppDriver;
import com.norlavio.android.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void startWithoutStoredUserAfterTheIntroductionOpensLogin() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("cheers_data", Context.MODE_PRIVATE)
                .edit().putBoolean("seen_intro", true).commit();
        AppDriver.launch().until(LoginActivity.class, 5000);
    }
}
