/*
 * Callbacks reporting whether a file for a camera capture was created.
 */
package com.norlavio.android.wallet.activation;

import java.io.File;

public interface OnCameraOutputFileCreateListener
{
    void onCameraOutputFileCreate(File outputFile);
    void onCameraOutputFileCreateFailed();
}
