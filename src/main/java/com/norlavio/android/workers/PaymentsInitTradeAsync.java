/*
 * Sends a trade-init request to the server in the background and hands the raw response to a
 * listener. doInBackground serializes the request with Gson, picks the endpoint from the message
 * type and keeps the response in a field. onPostExecute reports success with that response, or
 * reports failure after an IOException.
 */
package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.api.trade.TradeInitRequest;
import com.norlavio.android.utils.HttpHelper;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * AsyncTask to handle payment trade init requests
 */
public class PaymentsInitTradeAsync extends AsyncTask<TradeInitRequest, Void, Boolean> {

    /**
     * Required: onPostExecute calls it without a null check.
     */
    private PostRequestListener postRequestListener;
    private MessageType messageType;
    /**
     * Filled in the background step and read on the UI thread after it finishes; it stays null
     * after a failure.
     */
    private String response;

    public PaymentsInitTradeAsync(PostRequestListener postRequestListener, MessageType messageType) {
        this.postRequestListener = postRequestListener;
        this.messageType = messageType;
    }

    @Override
    protected Boolean doInBackground(TradeInitRequest... params) {
        Gson gson = new Gson();
        boolean error = false;

        // Serialize the request to JSON
        TradeInitRequest tradeRequest = params[0];
        // Only the first execute argument is serialized and sent.
        String json = gson.toJson(tradeRequest);
        try {
            // Gift, photo, video and audio types each map to their own init path, compared by
            // string form; any other type uses the generic init path.
            if (messageType.getMessageType().equals(MessageType.GIFT.getMessageType())) {
                response = HttpHelper.makeRequest(HttpHelper.getInitTradeGiftPath(), json);
            } else if (messageType.getMessageType().equals(MessageType.PHOTO.getMessageType())) {
                response = HttpHelper.makeRequest(HttpHelper.getInitTradePhotoPath(), json);
            } else if (messageType.getMessageType().equals(MessageType.VIDEO.getMessageType())) {
                response = HttpHelper.makeRequest(HttpHelper.getInitTradeVideoPath(), json);
            } else if (messageType.getMessageType().equals(MessageType.AUDIO.getMessageType())) {
                response = HttpHelper.makeRequest(HttpHelper.getInitTradeVoicePath(), json);
            } else {
                response = HttpHelper.makeRequest(HttpHelper.getInitTradePath(), json);
            }
        } catch (IOException e) {
            // Only IOException turns into a failure; other exceptions are not caught here.
            error = true;
        }
        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        if (error) {
            postRequestListener.onRequestFailure();
        } else {
            postRequestListener.onRequestSuccess(response);
        }
    }
}
