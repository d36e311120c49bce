package com.norlavio.android.models.api;

/**
 * The envelope of every API answer: a response code (see ResponseCode) and an optional message.
 * Both stay null when the JSON has no such field.
 */
public class JsonResponse {

    private String responseCode;
    private String responseMessage;

    public JsonResponse() {
    }

    public JsonResponse(String responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
