package com.norlavio.android.utils;

import com.norlavio.android.Constants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds the web service paths and posts JSON request bodies to the web service.
 *
 * Each path getter returns the service prefix plus the endpoint, e.g.
 * "cheersuserservice/user/login". Wallet, payment, trade and KYC endpoints sit under the payment
 * service prefix; every other endpoint sits under the user service prefix. makeRequest puts the
 * base URL in front of the path.
 */
public class HttpHelper {

    /**
     * Java system property that replaces the base URL of the web service, for example
     * -Drest.base.url=http://127.0.0.1:8080/ (it must end with "/"). When it is not set, the base
     * is the server chosen in AppServerSettings, or https://WS_HOST:WS_PORT/ for production.
     */
    private static final String REST_BASE_URL_PROPERTY = "rest.base.url";

    private HttpHelper() {
    }

    /**
     * Posts the JSON body to the given path and returns the response body. A response with a status
     * other than 200 returns null. A connection or read failure throws IOException.
     */
    public static String makeRequest(String path, String json) throws IOException {
        URL url = new URL(getBaseUrl() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        try {
            connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
            connection.setReadTimeout(Constants.SOCKET_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(json.getBytes("UTF-8"));
            outputStream.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            return FileHelper.convertStreamToString(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The base URL always ends with "/", so the paths below join straight on.
     */
    private static String getBaseUrl() {
        String baseUrl = System.getProperty(REST_BASE_URL_PROPERTY);

        if (baseUrl == null || baseUrl.isEmpty()) {
            // PRODUCTION gives an empty host; TEST and DEVELOPMENT give a full URL without the
            // trailing slash.
            String wsHost = AppServerSettings.getWsHost();
            if (wsHost.isEmpty()) {
                baseUrl = "https://" + Constants.WS_HOST + ":" + Constants.WS_PORT + "/";
            } else {
                baseUrl = wsHost + "/";
            }
        }

        return baseUrl;
    }

    private static String getUserServicePath(String endpoint) {
        return Constants.WS_SERVICE + endpoint;
    }

    private static String getPaymentServicePath(String endpoint) {
        return Constants.WS_WALLET + endpoint;
    }

    /*
     * User service
     */
    public static String getLoginPath() {
        return getUserServicePath(Constants.WS_SERVICE_LOGIN);
    }

    public static String getRegisterUserPath() {
        return getUserServicePath(Constants.WS_SERVICE_REGISTER_CREATE);
    }

    public static String getForgotPasswordPath() {
        return getUserServicePath(Constants.WS_SERVICE_FORGOT_PASSWORD);
    }

    public static String getUpdatePasswordPath() {
        return getUserServicePath(Constants.WS_SERVICE_UPDATE_PASSWORD);
    }

    public static String getUserChangeEmailPath() {
        return getUserServicePath(Constants.WS_SERVICE_USER_CHANGE_EMAIL);
    }

    public static String getResendEmailVerificationPath() {
        return getUserServicePath(Constants.WS_RESEND_EMAIL_VERIFICATION);
    }

    public static String getCreateUserProfilePath() {
        return getUserServicePath(Constants.WS_SERVICE_USER_PROFILE_CREATE);
    }

    public static String getUserProfileUpdatePath() {
        return getUserServicePath(Constants.WS_SERVICE_USER_PROFILE_UPDATE);
    }

    public static String getUpdateUserLogPath() {
        return getUserServicePath(Constants.WS_SERVICE_UPDATE_USER_LOG);
    }

    public static String getUserSettingsUpdatePath() {
        return getUserServicePath(Constants.WS_SERVICE_USER_SETTINGS_UPDATE);
    }

    public static String getBlockUserPath() {
        return getUserServicePath(Constants.WS_SERVICE_USER_STATUS_BLOCK);
    }

    public static String getPushTokenRegistrationPath() {
        return getUserServicePath(Constants.WS_SERVICE_PUSH_TOKEN_REGISTRATION);
    }

    public static String getSearchUsersPath() {
        return getUserServicePath(Constants.WS_SERVICE_SEARCH_USER);
    }

    public static String getSearchNearbyUsersPath() {
        return getUserServicePath(Constants.WS_SERVICE_SEARCH_NEARBY);
    }

    public static String getSearchNearbyUsersForGuestsPath() {
        return getUserServicePath(Constants.WS_SERVICE_SEARCH_NEARBY_GUEST);
    }

    public static String getSearchUserByUsernamePath() {
        return getUserServicePath(Constants.WS_SERVICE_SEARCH_USER_BY_USERNAME);
    }

    public static String getSearchUserByEmailPath() {
        return getUserServicePath(Constants.WS_SERVICE_SEARCH_USER_BY_EMAIL);
    }

    public static String getGiftsPath() {
        return getUserServicePath(Constants.WS_SERVICE_GIFTS);
    }

    public static String getGiftByIdPath() {
        return getUserServicePath(Constants.WS_SERVICE_GIFT_BY_ID);
    }

    public static String getGiftCategoriesPath() {
        return getUserServicePath(Constants.WS_SERVICE_GIFT_CATEGORIES);
    }

    /*
     * Payment service
     */
    public static String getWalletPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_WALLET_GET);
    }

    public static String getWalletTransactionHistoryPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_WALLET_TRANSACTION_HISTORY);
    }

    public static String getWalletAdvancedActivationPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_WALLET_ADVANCED_ACTIVATION);
    }

    public static String getWalletPaymethods() {
        return getPaymentServicePath(Constants.WS_SERVICE_WALLET_PAYMENT_METHODS);
    }

    public static String getTopupPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_PAYMENT_TOPUP);
    }

    public static String getCashoutPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_PAYMENT_CASHOUT);
    }

    public static String getKycGetPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_KYC_GET);
    }

    public static String getKycUpdatePath() {
        return getPaymentServicePath(Constants.WS_SERVICE_KYC_UPDATE);
    }

    public static String getMasterCardOrderPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_PAYMENTS_ORDER_MASTERCARD);
    }

    public static String getMasterCardActivatePath() {
        return getPaymentServicePath(Constants.WS_SERVICE_PAYMENTS_ACTIVATE_MASTERCARD);
    }

    public static String getMasterCardLoadPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_PAYMENTS_LOAD_MASTERCARD);
    }

    public static String getMasterCardCashoutPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_PAYMENTS_CASHOUT_MASTERCARD);
    }

    /*
     * Trades: the init and accept prefixes end with "/", and the suffix names the traded content.
     */
    public static String getInitTradeGiftPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_TRADE_INIT + Constants.WS_SERVICE_TRADE_GIFT);
    }

    public static String getInitTradePhotoPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_TRADE_INIT + Constants.WS_SERVICE_TRADE_PHOTO);
    }

    public static String getInitTradeVideoPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_TRADE_INIT + Constants.WS_SERVICE_TRADE_VIDEO);
    }

    public static String getInitTradeVoicePath() {
        return getPaymentServicePath(Constants.WS_SERVICE_TRADE_INIT + Constants.WS_SERVICE_TRADE_VOICE);
    }

    public static String getInitTradePath() {
        return getPaymentServicePath(Constants.WS_SERVICE_TRADE_INIT + Constants.WS_SERVICE_TRADE);
    }

    public static String getAcceptTradeGiftPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_TRADE_ACCEPT + Constants.WS_SERVICE_TRADE_GIFT);
    }

    public static String getAcceptTradePhotoPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_TRADE_ACCEPT + Constants.WS_SERVICE_TRADE_PHOTO);
    }

    public static String getAcceptTradeVideoPath() {
        return getPaymentServicePath(Constants.WS_SERVICE_TRADE_ACCEPT + Constants.WS_SERVICE_TRADE_VIDEO);
    }

    public static String getAcceptTradeVoicePath() {
        return getPaymentServicePath(Constants.WS_SERVICE_TRADE_ACCEPT + Constants.WS_SERVICE_TRADE_VOICE);
    }

    public static String getAcceptTradePath() {
        return getPaymentServicePath(Constants.WS_SERVICE_TRADE_ACCEPT + Constants.WS_SERVICE_TRADE);
    }
}
