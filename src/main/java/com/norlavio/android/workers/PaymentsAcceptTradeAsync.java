/*
 * Sends a trade-accept request to the server in the background and reports the raw response to an
 * optional listener. doInBackground serializes the request with Gson, picks the endpoint from the
 * message type and stores the response body in a field. onPostExecute passes that field on only
 * when no IOException occurred.
 */
package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.api.trade.TradeAcceptRequest;
import com.norlavio.android.utils.HttpHelper;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * AsyncTask to handle payment trade accept requests
 */
public class PaymentsAcceptTradeAsync extends AsyncTask<TradeAcceptRequest, Void, Boolean> {

    private PostRequestListener postRequestListener;
    /**
     * Chooses the endpoint: gift, photo, video and audio each have their own path, and every other
     * type falls back to the generic accept path.
     */
    private MessageType messageType;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step has finished.
     */
    private String response;

    public PaymentsAcceptTradeAsync(MessageType messageType) {
        this.messageType = messageType;
    }

    public PaymentsAcceptTradeAsync(MessageType messageType, PostRequestListener postRequestListener) {
        this.messageType = messageType;
        this.postRequestListener = postRequestListener;
    }

    @Override
    protected Boolean doInBackground(TradeAcceptRequest... params) {
        Gson gson = new Gson();
        boolean error = false;

        // Serialize the request to JSON
        TradeAcceptRequest tradeRequest = params[0];
        // Only the first execute argument is serialized and sent.
        String json = gson.toJson(tradeRequest);
        try {
            // Types are compared by their string form, so for example a PHOTO message goes to
            // getAcceptTradePhotoPath; messageType must not be null.
            if (messageType.getMessageType().equals(MessageType.GIFT.getMessageType())) {
                response = HttpHelper.makeRequest(HttpHelper.getAcceptTradeGiftPath(), json);
            } else if (messageType.getMessageType().equals(MessageType.PHOTO.getMessageType())) {
                response = HttpHelper.makeRequest(HttpHelper.getAcceptTradePhotoPath(), json);
            } else if (messageType.getMessageType().equals(MessageType.VIDEO.getMessageType())) {
                response = HttpHelper.makeRequest(HttpHelper.getAcceptTradeVideoPath(), json);
            } else if (messageType.getMessageType().equals(MessageType.AUDIO.getMessageType())) {
                response = HttpHelper.makeRequest(HttpHelper.getAcceptTradeVoicePath(), json);
            } else {
                response = HttpHelper.makeRequest(HttpHelper.getAcceptTradePath(), json);
            }
        } catch (IOException e) {
            // Only IOException counts as failure, and response then stays null.
            error = true;
        }
        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        if (postRequestListener != null) {
            if (error) {
                postRequestListener.onRequestFailure();
            } else {
                // The response string is passed on unparsed.
                postRequestListener.onRequestSuccess(response);
            }
        }
    }
}
