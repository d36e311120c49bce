/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.CallbackManager: the activity forwards its
 * onActivityResult here, and the result reaches the FacebookCallback registered for that request
 * code (see CallbackManagerImpl).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
