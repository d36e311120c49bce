/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (legacy
 * play-services 4.x, not served by any Maven registry). The stand-in services in stubs/sdk are
 * always present, so availability is SUCCESS; an error dialog just names the error code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        // The stand-in never reports an error that an update or a settings change could fix.
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
