/*
 * Fetches the wallet's payment methods and sends transaction and prepaid-card requests, each run
 * as a task on AsyncTask.THREAD_POOL_EXECUTOR, with most outcomes reported to the presenter given
 * to the constructor. retrieveTopUpSelections and retrieveCashOutSelections set a mode flag and
 * then send the same request. When the reply arrives, the retrieval listener reads that flag to
 * pick a method type, and getTopUpMethods filters and sorts the list before the array goes to the
 * presenter. The four prepaid-card calls share a second listener, which maps the server's response
 * code to a presenter callback. If the executor rejects a task, the presenter receives a generic
 * error instead.
 */
package com.norlavio.android.wallet.topup;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.PaymentMethod;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.kyc.PaymentMethodRequest;
import com.norlavio.android.models.api.wallet.PaymentActivateMasterCardRequest;
import com.norlavio.android.models.api.wallet.PaymentLoadMasterCardRequest;
import com.norlavio.android.models.api.wallet.PaymentMasterCardResponse;
import com.norlavio.android.models.api.wallet.PaymentMethodGetResponse;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PaymentMethodSelectionWorkerImpl implements PaymentMethodSelectionWorker {

    /**
     * May be null, as when the web view builds a worker only to send a transaction; the retrieval
     * listener and sendTransactionRequest check for null before calling it.
     */
    private PaymentMethodSelectionPresenter paymentMethodSelectionPresenter;
    /**
     * Read by the retrieval listener when the reply arrives, not when the request is sent, so it
     * holds whichever retrieve method ran most recently.
     */
    private boolean isTopUpSelectionsToBeRetrieved;

    // the prepaid MasterCard entry is always sorted last
    private Comparator<PaymentMethod> paymentMethodComparator
            = new Comparator<PaymentMethod>() {
        @Override
        public int compare(PaymentMethod paymentMethod, PaymentMethod paymentMethod2) {
            // Names are compared with String.compareTo, which is case-sensitive, unless one side
            // is the prepaid entry. For example, ["Prepaid MasterCard", "Card", "Bank"] sorts to
            // Bank, Card, then the prepaid entry.
            int comparison
                    = ((paymentMethod.getPaymentMethod().equals("Prepaid MasterCard")) ? 1
                    : ((paymentMethod2.getPaymentMethod().equals("Prepaid MasterCard")) ? -1
                    : paymentMethod.getPaymentMethod().compareTo(paymentMethod2.getPaymentMethod())));
            return comparison;
        }
    };

    private PostRequestListener paymentMethodPostRequestListener = new PostRequestListener() {
        @Override
        public void onRequestSuccess(String response) {
            // A null reply reports a generic error only when a presenter exists; with no
            // presenter, both branches do nothing.
            if (response == null && paymentMethodSelectionPresenter != null) {
                paymentMethodSelectionPresenter.onGenericError();
            } else {
                if (paymentMethodSelectionPresenter != null) {
                    // The reply is parsed with Gson, and its response code must equal the
                    // SUCCESSFUL code before any list is built; any other code reports a retrieval
                    // failure.
                    PaymentMethodGetResponse result = new Gson().fromJson(response, PaymentMethodGetResponse.class);
                    String responseCode = result.getResponseCode();
                    if (responseCode.equals(ResponseCode.SUCCESSFUL.getResponseCode())) {
                        // Top-up mode keeps methods of type "2" and cash-out mode keeps type "1";
                        // the same string also decides in getTopUpMethods whether the prepaid
                        // entry is added.
                        String paymentMethodType = (isTopUpSelectionsToBeRetrieved)
                                ? "2" : "1";

                        // setting email from vmoney
                        String vmoneyEmail = result.getVmoneyEmail();
                        // The email is written both to shared preferences and to the in-memory
                        // profile; the web view's auto-login reads it from the profile.
                        if (vmoneyEmail != null) {
                            SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
                            sharedPreferences.edit().putString(
                                    "vmoney_email", vmoneyEmail).apply();

                            UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                            userProfile.setVmoneyEmail(vmoneyEmail);
                        }

                        PaymentMethod[] topUpMethods
                                = getTopUpMethods(result.getPaymentMethodArr(), paymentMethodType);
                        paymentMethodSelectionPresenter.onTopUpSelectionsRetrieve(topUpMethods);
                    } else {
                        paymentMethodSelectionPresenter.onTopUpSelectionsRetrieveFailed();
                    }
                }
            }
        }

        @Override
        public void onRequestFailure() {
            paymentMethodSelectionPresenter.onGenericError();
        }
    };

    private PostRequestListener prepaidMasterCardPostRequestListener = new PostRequestListener() {
        @Override
        public void onRequestSuccess(String response) {
            if (response != null) {
                PaymentMasterCardResponse paymentMasterCardResponse
                        = new Gson().fromJson(response, PaymentMasterCardResponse.class);
                String responseCode = paymentMasterCardResponse.getResponseCode();
                // A SUCCESSFUL code matches none of these branches, so no presenter method is
                // called for it.
                if (!responseCode.equals(ResponseCode.SUCCESSFUL.getResponseCode())) {
                    // Each known non-success code has its own presenter callback, and the three
                    // that carry data receive the parsed response; any unrecognized code falls
                    // through to a generic error.
                    if (responseCode.equals(ResponseCode.NO_MASTERCARD.getResponseCode())) {
                        paymentMethodSelectionPresenter.onNoMasterCard(paymentMasterCardResponse);
                    } else if (responseCode.equals(ResponseCode.MASTERCARD_PENDING.getResponseCode())) {
                        paymentMethodSelectionPresenter.onMasterCardPending();
                    } else if (responseCode.equals(ResponseCode.AWAITING_ACTIVATION.getResponseCode())) {
                        paymentMethodSelectionPresenter.onAwaitingActivation(paymentMasterCardResponse);
                    } else if (responseCode.equals(ResponseCode.MASTERCARD_ACTIVATED.getResponseCode())) {
                        paymentMethodSelectionPresenter.onMasterCardActivated(paymentMasterCardResponse);
                    } else {
                        paymentMethodSelectionPresenter.onGenericError();
                    }
                }
            } else {
                paymentMethodSelectionPresenter.onGenericError();
            }
        }

        @Override
        public void onRequestFailure() {
            paymentMethodSelectionPresenter.onGenericError();
        }
    };


    /**
     * Selections start in cash-out mode until one of the retrieve methods sets the flag.
     */
    public PaymentMethodSelectionWorkerImpl(PaymentMethodSelectionPresenter paymentMethodSelectionPresenter) {
        this.paymentMethodSelectionPresenter = paymentMethodSelectionPresenter;
        isTopUpSelectionsToBeRetrieved = false;
    }

    @Override
    public void sendTransactionRequest(int transactionType, int paymentMethodId, String transactionId) {
        PaymentMethodRequest paymentMethodRequest = new PaymentMethodRequest();
        paymentMethodRequest.setTransactionId(transactionId);
        paymentMethodRequest.setPaymentMethodId(paymentMethodId);
        String endPoint;
        // 101 selects the top-up path; every other value, including the 102 the web view sends for
        // cash-out, selects the cash-out path.
        if (transactionType == 101) {
            endPoint = HttpHelper.getTopupPath();
        } else {
            endPoint = HttpHelper.getCashoutPath();
        }
        JsonRequest jsonRequest = JsonRequest.generatePaymentMethodRequest(paymentMethodRequest, endPoint);
        // The task is built without a listener, so no reply to this request reaches this class.
        PostRequestAsync task = new PostRequestAsync();

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException e) {
            if (paymentMethodSelectionPresenter != null) {
                paymentMethodSelectionPresenter.onGenericError();
            }
        }
    }

    @Override
    public void retrieveTopUpSelections() {
        isTopUpSelectionsToBeRetrieved = true;
        sendPaymentMethodsRetrieveRequest();
    }

    @Override
    public void retrieveCashOutSelections() {
        isTopUpSelectionsToBeRetrieved = false;
        sendPaymentMethodsRetrieveRequest();
    }

    @Override
    public void orderMasterCard() {
        BaseRequest baseRequest = BaseRequest.generateRequest();
        // If generateRequest returns null, nothing is sent and the presenter is not told.
        if (baseRequest != null) {
            JsonRequest jsonRequest = JsonRequest.generateOrderMasterCardRequest(baseRequest);
            PostRequestAsync task = new PostRequestAsync(prepaidMasterCardPostRequestListener);

            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException e) {
                paymentMethodSelectionPresenter.onGenericError();
            }
        }
    }

    @Override
    public void activateMasterCard(String activationKey, String cardNumber) {
        BaseRequest baseRequest = BaseRequest.generateRequest();
        if (baseRequest != null) {
            PaymentActivateMasterCardRequest paymentActivateMasterCardRequest
                    = new PaymentActivateMasterCardRequest(baseRequest, activationKey, cardNumber);
            JsonRequest jsonRequest
                    = JsonRequest.generateActivateMasterCardRequest(paymentActivateMasterCardRequest);
            // The reply goes to the shared prepaid-card listener, so activation results arrive
            // through the same code-to-callback mapping as ordering and loading.
            PostRequestAsync task = new PostRequestAsync(prepaidMasterCardPostRequestListener);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException e) {
                paymentMethodSelectionPresenter.onGenericError();
            }
        }
    }

    @Override
    public void cashoutMasterCard() {
        BaseRequest baseRequest = BaseRequest.generateRequest();
        if (baseRequest != null) {
            JsonRequest jsonRequest = JsonRequest.generateCashoutMasterCardRequest(baseRequest);
            PostRequestAsync task = new PostRequestAsync(prepaidMasterCardPostRequestListener);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException e) {
                paymentMethodSelectionPresenter.onGenericError();
            }
        } else {
            // Unlike the other prepaid-card calls, cash-out reports a generic error when no base
            // request can be built.
            paymentMethodSelectionPresenter.onGenericError();
        }
    }

    @Override
    public void loadMasterCard(int amount) {
        BaseRequest baseRequest = BaseRequest.generateRequest();
        if (baseRequest != null) {
            // The amount is passed through unchecked; any range rules are left to the request
            // model and the server.
            PaymentLoadMasterCardRequest paymentLoadMasterCardRequest = new PaymentLoadMasterCardRequest(baseRequest, amount);
            JsonRequest jsonRequest = JsonRequest.generateLoadMasterCardRequest(paymentLoadMasterCardRequest);

            PostRequestAsync task = new PostRequestAsync(prepaidMasterCardPostRequestListener);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException e) {
                paymentMethodSelectionPresenter.onGenericError();
            }
        }
    }

    private void sendPaymentMethodsRetrieveRequest() {
        BaseRequest baseRequest = BaseRequest.generateRequest();
        if (baseRequest != null) {
            // Unlike the other calls, the request is built directly from the wallet
            // payment-methods path and the base request serialized with Gson.
            JsonRequest jsonRequest = new JsonRequest(HttpHelper.getWalletPaymethods(), new Gson().toJson(baseRequest));
            PostRequestAsync task = new PostRequestAsync(paymentMethodPostRequestListener);

            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
            } catch (RejectedExecutionException e) {
                paymentMethodSelectionPresenter.onGenericError();
            }
        }
    }

    private PaymentMethod[] getTopUpMethods(PaymentMethod[] paymentMethods, String paymentMethodType) {
        List<PaymentMethod> topUpMethods = new ArrayList<>();
        // Only entries whose type equals paymentMethodType exactly are kept; an entry with a null
        // type would throw here.
        for (PaymentMethod paymentMethod : paymentMethods) {
            if (paymentMethod.getType().equals(paymentMethodType)) {
                topUpMethods.add(paymentMethod);
            }
        }
        // The prepaid entry is added only for type "1" (cash-out). Only its name, subtitle and
        // logo key are set, and the comparator recognizes it by that name.
        if (paymentMethodType.equals("1")) {
            PaymentMethod prepaidMasterCard = new PaymentMethod();
            prepaidMasterCard.setPaymentMethod("Prepaid MasterCard");
            prepaidMasterCard.setSubtitle("add funds at real time to your Prepaid MasterCard");
            prepaidMasterCard.setLogoKey("prepaid_card.png");
            topUpMethods.add(prepaidMasterCard);
        }
        // For example, server entries Bank("1"), Card("2") and Agent("1") in cash-out mode give
        // Bank, Agent and the prepaid entry, which sort to Agent, Bank, then prepaid.
        PaymentMethod[] arrayPaymentMethods = topUpMethods.toArray(new PaymentMethod[topUpMethods.size()]);

        Arrays.sort(arrayPaymentMethods, paymentMethodComparator);

        return arrayPaymentMethods;
    }

}
