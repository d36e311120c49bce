/*
 * Receives a POST request's outcome: response body or failure.
 */
package com.norlavio.android.login;

public interface PostRequestListener {
    void onRequestSuccess(String response);
    void onRequestFailure();
}
