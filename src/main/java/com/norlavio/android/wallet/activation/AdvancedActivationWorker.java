/*
 * Work the activation presenter hands off: fetching ID types and KYC data, creating camera files,
 * and sending the request with its picture files. Results return through listeners.
 */
package com.norlavio.android.wallet.activation;

import android.content.Context;

import com.norlavio.android.models.api.wallet.AdvancedActivationRequest;

import java.io.File;

public interface AdvancedActivationWorker
{
    void retrieveIdTypes(Context context);

    void createCameraOutputFile(OnCameraOutputFileCreateListener listener);

    void sendActivation(Context context,
                        File idFront,
                        File idBack,
                        AdvancedActivationRequest request);

    void retrieveKycProfile(Context context);
}
