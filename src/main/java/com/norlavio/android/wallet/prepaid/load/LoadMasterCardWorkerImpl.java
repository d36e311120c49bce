/*
 * Sends the prepaid card load request and turns the server's answer into a presenter callback.
 * loadMasterCard combines a BaseRequest with the amount into a PaymentLoadMasterCardRequest, wraps
 * it as a JsonRequest and runs a PostRequestAsync that reports back to one shared listener. That
 * listener parses the response body with Gson and compares its response code against the
 * ResponseCode values in a fixed order, calling the matching presenter method. A null body, a
 * request failure, an unknown code or a rejected task all end in onGenericError.
 */
package com.norlavio.android.wallet.prepaid.load;

import android.os.AsyncTask;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.wallet.PaymentLoadMasterCardRequest;
import com.norlavio.android.models.api.wallet.PaymentMasterCardResponse;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

/**
 * A object that handles requests to the api for prepaid card load.
 * <p>
 */
public class LoadMasterCardWorkerImpl implements LoadMasterCardWorker {
    private static final String TAG = LoadMasterCardWorkerImpl.class.getSimpleName();

    private LoadMasterCardPresenter loadMasterCardPresenter;

    public LoadMasterCardWorkerImpl(LoadMasterCardPresenter loadMasterCardPresenter) {
        this.loadMasterCardPresenter = loadMasterCardPresenter;
    }

    /**
     * Built once per worker and shared by every request it sends, so all answers go to the same
     * presenter.
     */
    private PostRequestListener prepaidMasterCardPostRequestListener = new PostRequestListener() {
        @Override
        public void onRequestSuccess(String response) {
            // A null body cannot be parsed, so it is reported as a generic error instead of being
            // passed to Gson.
            if (response != null) {
                PaymentMasterCardResponse masterCardResponse = new Gson().fromJson(response,
                        PaymentMasterCardResponse.class);
                String responseCode = masterCardResponse.getResponseCode();
                // Codes are matched as strings against each ResponseCode value in turn; the first
                // match decides the callback, and a code matching none of them falls through to
                // onGenericError.
                if (responseCode.equals(ResponseCode.SUCCESSFUL.getResponseCode())) {
                    loadMasterCardPresenter.onRequestSuccessful();
                } else if (responseCode.equals(ResponseCode.NO_MASTERCARD.getResponseCode())) {
                    loadMasterCardPresenter.onNoMasterCard();
                } else if (responseCode.equals(ResponseCode.MASTERCARD_PENDING.getResponseCode())) {
                    loadMasterCardPresenter.onMasterCardPending();
                } else if (responseCode.equals(ResponseCode.AWAITING_ACTIVATION.getResponseCode())) {
                    loadMasterCardPresenter.onAwaitingActivation();
                } else if (responseCode.equals(ResponseCode.MASTERCARD_ACTIVATED.getResponseCode())) {
                    loadMasterCardPresenter.onMasterCardActivated();
                } else if (responseCode.equals(ResponseCode.INSUFFICIENT_CASH.getResponseCode())) {
                    loadMasterCardPresenter.onNotEnoughCash();
                } else if (responseCode.equals(ResponseCode.DAILY_LIMIT_EXCEEDED.getResponseCode())) {
                    loadMasterCardPresenter.onDailyLimitExceeded();
                } else if (responseCode.equals(ResponseCode.MASTERCARD_INVALID_KEY.getResponseCode())) {
                    loadMasterCardPresenter.onInvalidActivationKey();
                } else {
                    loadMasterCardPresenter.onGenericError();
                }
            } else {
                loadMasterCardPresenter.onGenericError();
            }
        }

        @Override
        public void onRequestFailure() {
            // A failed request carries no response code, so it always maps to the generic error.
            loadMasterCardPresenter.onGenericError();
        }
    };


    @Override
    public void loadMasterCard(double amount) {
        // When generateRequest returns null, no request is sent and a generic error is reported.
        BaseRequest baseRequest = BaseRequest.generateRequest();
        if (baseRequest != null) {
            PaymentLoadMasterCardRequest loadMasterCardRequest = new PaymentLoadMasterCardRequest(baseRequest, amount);
            JsonRequest request = JsonRequest.generateLoadMasterCardRequest(loadMasterCardRequest);

            // A new PostRequestAsync is created per call, since an AsyncTask instance can be
            // executed only once.
            PostRequestAsync task = new PostRequestAsync(prepaidMasterCardPostRequestListener);
            try {
                // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor; if the executor refuses the
                // task it throws RejectedExecutionException, which is reported as a generic error
                // so the presenter still hides the progress dialog.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            } catch (RejectedExecutionException re) {
                loadMasterCardPresenter.onGenericError();
            }
        } else {
            loadMasterCardPresenter.onGenericError();
        }
    }
}
