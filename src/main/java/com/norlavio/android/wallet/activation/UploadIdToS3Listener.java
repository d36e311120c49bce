/*
 * Chains the next step onto the ID-picture upload. When the upload reports success, the stored
 * activation request is turned into JSON with Gson and posted to the wallet advanced-activation
 * path, and the server's reply goes to the supplied post listener. When the upload reports
 * failure, the activation listener is told that activation failed. The success callback that takes
 * an object does nothing, so only the no-argument success starts the post.
 */
package com.norlavio.android.wallet.activation;

import android.os.AsyncTask;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.wallet.AdvancedActivationRequest;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

public class UploadIdToS3Listener implements AsyncTaskListener {

    public static final String TAG = UploadIdToS3Listener.class.getSimpleName();

    /**
     * The request is serialized when the upload succeeds, not when it is passed in, so any changes
     * made to it before then are sent.
     */
    private AdvancedActivationRequest requestAdvancedActivation;
    private OnAdvancedActivationListener advancedActivationListener;
    private PostRequestListener sendActivationRequestListener;

    public UploadIdToS3Listener(AdvancedActivationRequest requestAdvancedActivation, OnAdvancedActivationListener advancedActivationListener,
                                               PostRequestListener sendActivationRequestListener) {
        this.requestAdvancedActivation = requestAdvancedActivation;
        this.advancedActivationListener = advancedActivationListener;
        this.sendActivationRequestListener = sendActivationRequestListener;
    }

    @Override
    public void onTaskSuccess(Object object) {

    }

    @Override
    public void onTaskSuccess() {
        // Upload ID picture completed
        // Send the details of the request to the server
        String jsonObject = new Gson().toJson(requestAdvancedActivation);
        JsonRequest jsonRequest = new JsonRequest(HttpHelper.getWalletAdvancedActivationPath(), jsonObject);
        PostRequestAsync task = new PostRequestAsync(sendActivationRequestListener);

        try {
            // THREAD_POOL_EXECUTOR lets this post run alongside other AsyncTasks instead of
            // waiting behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException e) {
        }
    }

    @Override
    public void onTaskError() {
        // Upload ID picture failed
        advancedActivationListener.onAdvancedActivationFailed();
    }
}
