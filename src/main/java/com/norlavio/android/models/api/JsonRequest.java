/*
 * Builds outgoing API calls as a pair of an endpoint path and a JSON body. Each static generate
 * method serializes its request object with a new default Gson instance and returns a fresh
 * JsonRequest filled through the setters. Every factory except generatePaymentMethodRequest takes
 * its path from HttpHelper; that one takes the path from its caller. The result holds only the two
 * strings, and no member here sends it.
 */
package com.norlavio.android.models.api;

import com.norlavio.android.models.api.gift.CheersGiftByIdRequest;
import com.norlavio.android.models.api.gift.CheersGiftRequest;
import com.norlavio.android.models.api.kyc.KYCCreateRequest;
import com.norlavio.android.models.api.kyc.KYCGetRequest;
import com.norlavio.android.models.api.kyc.PaymentMethodRequest;
import com.norlavio.android.models.api.login.ForgotPasswordRequest;
import com.norlavio.android.models.api.login.LoginRequest;
import com.norlavio.android.models.api.search.SearchByEmailRequest;
import com.norlavio.android.models.api.search.SearchByUserNameRequest;
import com.norlavio.android.models.api.usersettings.UserSettingsRequest;
import com.norlavio.android.models.api.wallet.PaymentActivateMasterCardRequest;
import com.norlavio.android.models.api.wallet.PaymentLoadMasterCardRequest;
import com.norlavio.android.models.api.wallet.TransactionHistoryRequest;
import com.norlavio.android.utils.HttpHelper;
import com.google.gson.Gson;

/**
 * A plain holder: path and json are both null after the no-arg constructor until the setters run,
 * and none of the factories use the two-argument constructor.
 */
public class JsonRequest {

    private String path;
    private String json;

    public JsonRequest() {

    }

    public JsonRequest(String path, String json) {

        this.path = path;
        this.json = json;
    }

    /**
     * Every factory below follows this same pattern of serialize, create, set path, set body, each
     * with its own request type and path getter.
     */
    public static JsonRequest generateLoginRequest(LoginRequest loginRequest) {

        // A new Gson is created per call with default settings, so null fields of the request
        // object are left out of the JSON rather than written as null.
        final Gson gson = new Gson();
        final String json = gson.toJson(loginRequest);

        final JsonRequest request = new JsonRequest();
        // The path is read from HttpHelper when this method runs, and the JsonRequest keeps that
        // string even if HttpHelper later returns another.
        request.setPath(HttpHelper.getLoginPath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateForgotPasswordRequest(ForgotPasswordRequest forgotPasswordRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(forgotPasswordRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getForgotPasswordPath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateSearchUserByUserNameRequest(SearchByUserNameRequest searchByUserNameRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(searchByUserNameRequest);

        JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getSearchUserByUsernamePath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateSearchUserByEmailRequest(SearchByEmailRequest searchByEmailRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(searchByEmailRequest);

        JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getSearchUserByEmailPath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateGiftByIdRequest(CheersGiftByIdRequest cheersGiftByIdRequest) {
        final Gson gson = new Gson();
        final String json = gson.toJson(cheersGiftByIdRequest);

        JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getGiftByIdPath());
        request.setJson(json);

        return request;
    }

    /**
     * Takes a bare BaseRequest. The wallet, MasterCard cash-out, MasterCard order and user-log
     * factories accept the same type, so for these five only the path tells the endpoints apart.
     */
    public static JsonRequest generateGiftCategoriesRequest(BaseRequest baseRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(baseRequest);

        JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getGiftCategoriesPath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateGiftsRequest(CheersGiftRequest cheersGiftRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(cheersGiftRequest);

        JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getGiftsPath());
        request.setJson(json);

        return request;
    }

    /**
     * Reading and updating KYC data use different body types, KYCGetRequest here and
     * KYCCreateRequest in the next factory, sent to separate paths.
     */
    public static JsonRequest generateGetKYCRequest(KYCGetRequest kycGetRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(kycGetRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getKycGetPath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateUpdateKYCRequest(KYCCreateRequest kycCreateRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(kycCreateRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getKycUpdatePath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateUpdateUserSettingsRequest(UserSettingsRequest userSettingsRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(userSettingsRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getUserSettingsUpdatePath());
        request.setJson(json);

        return request;
    }

    /**
     * gson.toJson(Object) uses the argument's runtime class, so if a subclass of BaseRequest is
     * passed, its extra fields are written too.
     */
    public static JsonRequest generateWalletRequest(BaseRequest walletRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(walletRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getWalletPath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateActivateMasterCardRequest(PaymentActivateMasterCardRequest paymentActivateMasterCardRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(paymentActivateMasterCardRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getMasterCardActivatePath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateCashoutMasterCardRequest(BaseRequest baseRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(baseRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getMasterCardCashoutPath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateOrderMasterCardRequest(BaseRequest baseRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(baseRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getMasterCardOrderPath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateLoadMasterCardRequest(PaymentLoadMasterCardRequest paymentLoadMasterCardRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(paymentLoadMasterCardRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getMasterCardLoadPath());
        request.setJson(json);

        return request;
    }

    /**
     * The only factory without a fixed endpoint: the caller's pathUrl is stored unchanged, so one
     * PaymentMethodRequest body can target different paths. A null pathUrl leaves path null.
     */
    public static JsonRequest generatePaymentMethodRequest(PaymentMethodRequest paymentMethodRequest, String pathUrl) {

        final Gson gson = new Gson();
        final String json = gson.toJson(paymentMethodRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(pathUrl);
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateTransactionHistoryRequest(TransactionHistoryRequest transactionHistoryRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(transactionHistoryRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getWalletTransactionHistoryPath());
        request.setJson(json);

        return request;
    }

    public static JsonRequest generateUpdateUserLogRequest(BaseRequest baseRequest) {

        final Gson gson = new Gson();
        final String json = gson.toJson(baseRequest);

        final JsonRequest request = new JsonRequest();
        request.setPath(HttpHelper.getUpdateUserLogPath());
        request.setJson(json);

        return request;
    }

    /**
     * Returns whatever was set; nothing here joins it with a host or checks it.
     */
    public String getPath() {

        return path;
    }

    public void setPath(String path) {

        this.path = path;
    }

    public String getJson() {

        return json;
    }

    /**
     * Stores the text as given, with no check that it is valid JSON, so a caller using the setters
     * directly can pair any body with any path.
     */
    public void setJson(String json) {

        this.json = json;
    }

}
