/*
 * Sends the card activation request and maps the server's reply onto the presenter's callbacks.
 * activateMasterCard builds a base request, wraps it with the key and card number, and posts it on
 * the thread pool. The shared listener field parses the reply with Gson and calls one presenter
 * method for the outcome. A null base request, a rejected task, a null body, a request failure and
 * an unknown code all end in onGenericError, so the presenter is told about every branch.
 */
package com.norlavio.android.wallet.prepaid.activate;

import android.os.AsyncTask;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.wallet.PaymentActivateMasterCardRequest;
import com.norlavio.android.models.api.wallet.PaymentMasterCardResponse;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

public class ActivateMasterCardWorkerImpl implements ActivateMasterCardWorker {

    private static final String TAG = ActivateMasterCardWorkerImpl.class.getSimpleName();

    private ActivateMasterCardPresenter activateMasterCardPresenter;

    /**
     * Held as a field so that one listener serves every request from this worker; it reads the
     * presenter field when the callback runs.
     */
    private PostRequestListener prepaidMasterCardPostRequestListener = new PostRequestListener() {

        @Override
        public void onRequestSuccess(String json) {

            if (json != null) {

                PaymentMasterCardResponse paymentMasterCardResponse =
                            new Gson().fromJson(json, PaymentMasterCardResponse.class);
                // The code is checked against each known ResponseCode in turn; the first match
                // decides the callback, and any code that matches none becomes a generic error.
                String responseCode = paymentMasterCardResponse.getResponseCode();
                if (responseCode.equals(ResponseCode.SUCCESSFUL.getResponseCode())) {

                    activateMasterCardPresenter.onRequestSuccessful();
                } else if (responseCode.equals(ResponseCode.NO_MASTERCARD.getResponseCode())) {

                    activateMasterCardPresenter.onNoMasterCard();
                } else if (responseCode.equals(ResponseCode.MASTERCARD_PENDING.getResponseCode())) {

                    activateMasterCardPresenter.onMasterCardPending();
                } else if (responseCode.equals(ResponseCode.AWAITING_ACTIVATION.getResponseCode())) {

                    activateMasterCardPresenter.onAwaitingActivation();
                } else if (responseCode.equals(ResponseCode.MASTERCARD_ACTIVATED.getResponseCode())) {

                    activateMasterCardPresenter.onMasterCardActivated();
                } else if (responseCode.equals(ResponseCode.INSUFFICIENT_CASH.getResponseCode())) {

                    activateMasterCardPresenter.onNotEnoughCash();
                } else if (responseCode.equals(ResponseCode.DAILY_LIMIT_EXCEEDED.getResponseCode())) {

                    activateMasterCardPresenter.onDailyLimitExceeded();
                } else if (responseCode.equals(ResponseCode.MASTERCARD_INVALID_KEY.getResponseCode())) {

                    activateMasterCardPresenter.onInvalidActivationKey();
                } else {

                    activateMasterCardPresenter.onGenericError();
                }
            } else {

                activateMasterCardPresenter.onGenericError();
            }
        }

        @Override
        public void onRequestFailure() {

            activateMasterCardPresenter.onGenericError();
        }
    };

    public ActivateMasterCardWorkerImpl(ActivateMasterCardPresenter activateMasterCardPresenter) {

        this.activateMasterCardPresenter = activateMasterCardPresenter;
    }

    @Override
    public void activateMasterCard(String activationKey, String cardNumber) {

        BaseRequest baseRequest = BaseRequest.generateRequest();
        // Without a base request nothing is sent, and the presenter is told at once so the screen
        // does not wait on a request that never started.
        if (baseRequest != null) {

            PaymentActivateMasterCardRequest paymentActivateMasterCardRequest =
                    new PaymentActivateMasterCardRequest(baseRequest, activationKey, cardNumber);
            JsonRequest jsonRequest =
                        JsonRequest.generateActivateMasterCardRequest(paymentActivateMasterCardRequest);

            // This task is built from the listener alone; no Context is passed, unlike the history
            // request.
            PostRequestAsync task = new PostRequestAsync(prepaidMasterCardPostRequestListener);
            try {

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException e) {

                // If the executor refuses the task, the failure is reported the same way as a
                // failed request.
                activateMasterCardPresenter.onGenericError();
            }
        } else {

            activateMasterCardPresenter.onGenericError();
        }
    }
}
