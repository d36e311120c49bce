package com.norlavio.android.utils;

/**
 * Callback for a failure that the user is shown only as a generic error.
 */
public interface OnGenericErrorListener {

    void onGenericError();
}
