/*
 * Performs the activation screen's network and file work and reports each outcome to one of three
 * listeners given at construction. Each request runs as an AsyncTask on the shared thread pool.
 * Its PostRequestListener parses the JSON reply with Gson and chooses a callback by comparing the
 * response code with ResponseCode values. Sending an activation first runs an upload task for the
 * ID pictures, which receives the request and the activation reply listener. Camera file creation
 * runs on the calling thread and reports straight back.
 */
package com.norlavio.android.wallet.activation;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.norlavio.android.home.myaccount.wallet.OnKycProfileRetrieveListener;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.models.api.kyc.KYCGetRequest;
import com.norlavio.android.models.api.kyc.KYCGetResponse;
import com.norlavio.android.models.api.wallet.AdvancedActivationRequest;
import com.norlavio.android.models.api.wallet.IdTypesGetResponse;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.FileHelper;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

public class AdvancedActivationWorkerImpl implements AdvancedActivationWorker
{
    public static final String TAG = AdvancedActivationWorkerImpl.class.getSimpleName();

    /**
     * Listener for the final activation result; it is also passed to the upload listener.
     */
    private OnAdvancedActivationListener advancedActivationListener;
    /**
     * Receives ID type results. Because it extends OnGenericErrorListener and
     * OnVmoneyEventListener, it also gets generic errors and the Vmoney outcomes of the activation
     * reply.
     */
    private OnIdTypesRetrieveListener idTypesRetrievedListener;
    private OnKycProfileRetrieveListener kycProfileRetrieveListener;

    /**
     * Handles the KYC fetch reply. A null body, a non-success code and a transport failure all
     * report failure; on success the profile from getCheersKycRequirement is passed on.
     */
    private PostRequestListener kycProfileRetrieveRequestListener = new PostRequestListener()
    {
        @Override
        public void onRequestSuccess(String response)
        {
            if (response == null)
            {
                kycProfileRetrieveListener.onKycProfileRetrieveFailed();
            }
            else
            {
                Gson gson = new Gson();
                KYCGetResponse kycGetResponse = gson.fromJson(response, KYCGetResponse.class);
                String responseCode = kycGetResponse.getResponseCode();
                if (responseCode.equals(ResponseCode.SUCCESSFUL.getResponseCode()))
                {
                    kycProfileRetrieveListener.onKycProfileRetrieve(kycGetResponse.getCheersKycRequirement());
                }
                else
                {
                    kycProfileRetrieveListener.onKycProfileRetrieveFailed();
                }
            }
        }

        @Override
        public void onRequestFailure()
        {
            kycProfileRetrieveListener.onKycProfileRetrieveFailed();
        }
    };

    /**
     * A null body or a transport failure is a generic error, while a parsed reply with a
     * non-success code is a plain retrieval failure, so the presenter can react differently to
     * each.
     */
    private PostRequestListener idTypesRequestListener = new PostRequestListener()
    {
        @Override
        public void onRequestSuccess(String response)
        {
            if (response == null)
            {
                idTypesRetrievedListener.onGenericError();
            }
            else
            {
                Gson gson = new Gson();
                IdTypesGetResponse idTypesGetResponse = gson.fromJson(response, IdTypesGetResponse.class);
                // The array is read before the code check but is passed on only when the code is
                // successful.
                ResponseObject[] idTypes = idTypesGetResponse.getCheersPhotoTypeArr();
                String responseCode = idTypesGetResponse.getResponseCode();
                if (responseCode.equals(ResponseCode.SUCCESSFUL.getResponseCode()))
                {
                    idTypesRetrievedListener.onIdTypesRetrieve(idTypes);
                }
                else
                {
                    idTypesRetrievedListener.onIdTypesRetrieveFailed();
                }
            }
        }

        @Override
        public void onRequestFailure()
        {
            idTypesRetrievedListener.onGenericError();
        }
    };

    /**
     * Maps the activation reply's code to a callback. Success and any unrecognised code go to the
     * activation listener, the three Vmoney codes go to the matching Vmoney callback on the
     * id-types listener, and a null body goes to its generic-error callback. A transport failure
     * counts as an activation failure.
     */
    private PostRequestListener sendActivationRequestListener = new PostRequestListener()
    {
        @Override
        public void onRequestSuccess(String response)
        {
            if (response == null)
            {
                idTypesRetrievedListener.onGenericError();
            }
            else
            {
                Gson gson = new Gson();
                JsonResponse jsonResponse = gson.fromJson(response, JsonResponse.class);
                String responseCode = jsonResponse.getResponseCode();
                if (responseCode.equals(ResponseCode.SUCCESSFUL.getResponseCode()))
                {
                    advancedActivationListener.onAdvancedActivationSuccess();
                }
                else if (responseCode.equals(ResponseCode.VMONEY_PHONE_ALREADY_USED.getResponseCode()))
                {
                    idTypesRetrievedListener.onVmoneyMobileNumberAlreadyUsed();
                }
                else if (responseCode.equals(ResponseCode.VMONEY_SIGNUP_FAILED.getResponseCode()))
                {
                    idTypesRetrievedListener.onVmoneySignUpFailed();
                }
                else if (responseCode.equals(ResponseCode.VMONEY_CONNECTION_ERROR.getResponseCode()))
                {
                    idTypesRetrievedListener.onVmoneyConnectionFailed();
                }
                else
                {
                    advancedActivationListener.onAdvancedActivationFailed();
                }
            }
        }

        @Override
        public void onRequestFailure()
        {
            advancedActivationListener.onAdvancedActivationFailed();
        }
    };

    public AdvancedActivationWorkerImpl(OnAdvancedActivationListener advancedActivationListener,
                                        OnIdTypesRetrieveListener idTypesRetrievedListener,
                                        OnKycProfileRetrieveListener kycProfileRetrieveListener)
    {
        this.advancedActivationListener = advancedActivationListener;
        this.idTypesRetrievedListener = idTypesRetrievedListener;
        this.kycProfileRetrieveListener = kycProfileRetrieveListener;
    }

    @Override
    public void retrieveKycProfile(Context context)
    {
        // Both the KYC request and its JSON wrapper come from static factories, with no input from
        // this class.
        KYCGetRequest kycGetRequest = KYCGetRequest.generateRequest();
        JsonRequest jsonRequest = JsonRequest.generateGetKYCRequest(kycGetRequest);

        PostRequestAsync postRequestAsync = new PostRequestAsync(context, kycProfileRetrieveRequestListener);
        try
        {
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets this request run in parallel with
            // others instead of queuing on AsyncTask's serial executor.
            postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        }
        catch (RejectedExecutionException e)
        {
        }
    }

    @Override
    public void retrieveIdTypes(Context context)
    {
        // The body carries the signed-in user's email, device UID and access token, plus
        // coordinates only when a location is known. It is serialized with Gson and posted to the
        // wallet path.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        AppLocationManager locationManager = AppLocationManager.getInstance();
        Location location = locationManager.getLocation();
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setEmail(userProfile.getEmail());
        baseRequest.setDeviceUid(userProfile.getDeviceUid());
        baseRequest.setAccessToken(userProfile.getAccessToken());
        if (location != null)
        {
            baseRequest.setLatitude(location.getLatitude());
            baseRequest.setLongitude(location.getLongitude());
        }
        final Gson gson = new Gson();
        final String jsonString = gson.toJson(baseRequest);
        JsonRequest jsonRequest = new JsonRequest(HttpHelper.getWalletPath(), jsonString);

        PostRequestAsync postRequestAsync = new PostRequestAsync(context, idTypesRequestListener);
        try
        {
            postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        }
        catch (RejectedExecutionException e)
        {
        }
    }

    @Override
    public void createCameraOutputFile(OnCameraOutputFileCreateListener listener)
    {
        // Runs synchronously: before this method returns, the listener gets the new file or, on
        // IOException, the failure callback.
        try
        {
            listener.onCameraOutputFileCreate(FileHelper.createFileForCameraResult());
        }
        catch (IOException e)
        {
            listener.onCameraOutputFileCreateFailed();
        }
    }

    @Override
    public void sendActivation(Context context, File idFront, File idBack, AdvancedActivationRequest request)
    {
        // The upload listener receives the request, the activation listener and the activation
        // reply listener. The task receives the picture files, with idBack null for one-sided IDs.
        UploadIdToS3Listener uploadIdToS3Listener = new UploadIdToS3Listener(
                request, advancedActivationListener, sendActivationRequestListener);
        UploadIdToS3Task uploadIdToS3Task = new UploadIdToS3Task(context, idFront, idBack, uploadIdToS3Listener);
        try
        {
            uploadIdToS3Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (RejectedExecutionException e)
        {
        }
    }
}
