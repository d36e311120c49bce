package com.norlavio.android.utils;

import android.content.Context;

/**
 * Told whether FileHelper managed to save a copy of a file for the user.
 */
public interface SaveFileListener {

    void onFileSaved(Context context);

    void onFileSaveFailed(Context context);
}
