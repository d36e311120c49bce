/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.FacebookSdk. There is nothing to set up;
 * initialization is logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
