/*
 * Fetches the wallet by posting a JSON request on AsyncTask's thread pool with itself as the
 * result listener. A successful reply is written into the shared user profile's existing wallet;
 * the listener is told, and then the wallet is copied to shared preferences. retrieveWalletLocally
 * reads the same preference keys back, rebuilding a wallet from them when the network path fails,
 * or wiping them if they were saved for a different email. Every outcome reaches the presenter
 * through the listener passed to the constructor.
 */
package com.norlavio.android.wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.Wallet;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.wallet.BaseCurrency;
import com.norlavio.android.models.api.wallet.WalletRequest;
import com.norlavio.android.models.api.wallet.WalletResponse;
import com.norlavio.android.utils.HttpHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

public class WalletWorkerImpl implements WalletWorker {

    /**
     * The presenter passes itself; every result callback goes here.
     */
    private OnWalletRequestListener listener;

    public WalletWorkerImpl(OnWalletRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Posts a generated BaseRequest, serialized by Gson, to the resend-verification path with no
     * listener, so its outcome is not reported; if the thread pool rejects the task, the request
     * is dropped silently.
     */
    public void resendAccountVerification(Context context) {
        BaseRequest baseRequest = BaseRequest.generateRequest();
        String baseRequestJson = new Gson().toJson(baseRequest);
        JsonRequest jsonRequest = new JsonRequest(HttpHelper.getResendEmailVerificationPath(), baseRequestJson);
        PostRequestAsync postRequestAsync = new PostRequestAsync(context, null);
        try {
            postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException ignored) {
        }
    }

    @Override
    public void retrieveWallet(Context context) {
        WalletRequest walletRequest = WalletRequest.generateRequest();

        JsonRequest jsonRequest = JsonRequest.generateWalletRequest(walletRequest);

        // Passing this as listener routes the reply into onRequestSuccess or onRequestFailure; a
        // rejected task gets no callback at all.
        PostRequestAsync postRequestAsync = new PostRequestAsync(context, this);
        try {
            postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException ignored) {

        }
    }

    public void retrieveWalletLocally() {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

        // The saved email ties the stored wallet to one user: a copy saved under another account's
        // email differs from the current profile's and takes the clearing branch below.
        String savedWalletEmail = sharedPreferences.getString("wallet_email", "");
        // With no profile loaded this is false, so the saved copy is read but, below, not attached
        // to anything.
        boolean isWalletUserChanged = userProfile != null && !savedWalletEmail.equals(userProfile.getEmail());

        if (isWalletUserChanged) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("wallet_email", "");
            // Currency id is reset to -1, whereas a key that was never written reads back as 1
            // below.
            editor.putLong("wallet_currency_id", -1);
            editor.putString("wallet_currency_code", "");
            editor.putString("wallet_currency_name", "");
            editor.putString("wallet_status", "");
            editor.putString("wallet_last_update", "");
            editor.putString("wallet_amount", "");
            editor.apply();

            // After clearing, only the failure callback runs; onWalletRetrieve is not called, so
            // the presenter does not apply any status views.
            listener.onWalletRetrieveLocallyFailed();
        } else {
            // Each read uses a key saveWalletLocally writes; a value never saved comes back as the
            // default given here.
            long walletCurrencyId = sharedPreferences.getLong("wallet_currency_id", 1);
            String walletCurrencyCode = sharedPreferences.getString("wallet_currency_code", "");
            String walletCurrencyName = sharedPreferences.getString("wallet_currency_name", "");
            String walletStatus = sharedPreferences.getString("wallet_status", "");
            String walletAmount = sharedPreferences.getString("wallet_amount", "");
            String walletLastUpdate = sharedPreferences.getString("wallet_last_update", "");

            BaseCurrency baseCurrency = new BaseCurrency();
            baseCurrency.setId(walletCurrencyId);
            baseCurrency.setCurrencyCode(walletCurrencyCode);
            baseCurrency.setName(walletCurrencyName);

            Wallet wallet = new Wallet();
            wallet.setBaseCurrency(baseCurrency);
            wallet.setStatus(walletStatus);
            wallet.setAmount(walletAmount);
            wallet.setLastUpdate(walletLastUpdate);
            if (userProfile != null) {
                userProfile.setWallet(wallet);
            }

            // False tells the presenter not to fall back again if this wallet can't be read, since
            // that fallback would call this method once more.
            listener.onWalletRetrieve(false);
        }
    }

    @Override
    public void onRequestSuccess(String response) {
        // A null response is treated like a failed request.
        if (response == null) {
            if (listener != null) {
                listener.onWalletRetrieveFailed();
            }
        } else {
            WalletResponse walletResponse = new Gson().fromJson(response, WalletResponse.class);

            String responseCode = walletResponse.getResponseCode();

            UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

            // Success needs both a loaded profile and the success code; a success reply with no
            // profile falls through and, matching neither vMoney code, ends in
            // onWalletRetrieveFailed.
            if (userProfile != null && responseCode.equals(ResponseCode.SUCCESSFUL.getResponseCode())) {
                Wallet wallet = UserProfileProvider.getInstance().getUserProfile().getWallet();
                wallet.setAmount(walletResponse.getAmount());
                wallet.setBaseCurrency(walletResponse.getBaseCurrency());
                wallet.setStatus(walletResponse.getCheersWalletStatus().getName());
                // The last-update stamp is the device time at receipt, formatted by StringHelper,
                // not a value from the reply.
                wallet.setLastUpdate(StringHelper.getDateTime24hrFormat());

                // A reply without a status id leaves the user status as the empty string, which
                // matches none of the presenter's blocking checks, so top-up and cash-out are not
                // disabled for that reason.
                try {
                    userProfile.setStatus(walletResponse.getStatusId().getName());
                } catch (NullPointerException e) {
                    userProfile.setStatus("");
                }

                userProfile.setWallet(wallet);

                // The listener is told before the wallet is saved, so the screen updates first;
                // the saved copy then serves as the fallback for the next failed fetch.
                if (listener != null) {
                    listener.onWalletRetrieve();
                }
                saveWalletLocally();
            } else if (responseCode.equals(ResponseCode.VMONEY_CONNECTION_ERROR.getResponseCode())) {
                // vMoney connection problem while update wallet
                if (listener != null) {
                    listener.onVmoneyConnectionFailed();
                }
            } else if (responseCode.equals(ResponseCode.VMONEY_WALLET_UPDATE_FAILED.getResponseCode())) {
                if (listener != null) {
                    listener.onVmoneyConnectionFailed();
                }
            } else {
                if (listener != null) {
                    listener.onWalletRetrieveFailed();
                }
            }
        }
    }

    /**
     * A network-level failure; the presenter then falls back to the saved copy.
     */
    @Override
    public void onRequestFailure() {
        if (listener != null) {
            listener.onWalletRetrieveFailed();
        }
    }

    /**
     * Writes every key retrieveWalletLocally reads, including the profile email it later compares
     * against; apply() updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    public void saveWalletLocally() {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        Wallet wallet = userProfile.getWallet();
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("wallet_email", userProfile.getEmail());
        editor.putLong("wallet_currency_id", wallet.getBaseCurrency().getId());
        editor.putString("wallet_currency_code", wallet.getBaseCurrency().getCurrencyCode());
        editor.putString("wallet_currency_name", wallet.getBaseCurrency().getName());
        editor.putString("wallet_status", wallet.getStatus());
        editor.putString("wallet_last_update", wallet.getLastUpdate());
        editor.putString("wallet_amount", wallet.getAmount());

        editor.apply();
    }
}
