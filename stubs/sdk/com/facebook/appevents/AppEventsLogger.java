/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.appevents.AppEventsLogger. App activations
 * are written to the Android log; nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "app activated: " + context.getPackageName() + " (Facebook app " + applicationId + ")");
    }
}
