/*
 * Sends one JSON request over HTTP on a background thread and hands the raw reply to a listener on
 * the UI thread. It also reads the reply's response code and broadcasts session-related events
 * through LocalBroadcastManager. doInBackground stores the reply text in a field and returns a
 * failure flag, and onPostExecute uses both to call onRequestFailure or onRequestSuccess. When no
 * Context was supplied, the application context is fetched at first need. If neither exists, the
 * broadcasts are skipped but the request still counts as successful.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.Cheeriest;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.utils.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

/**
 * Perform an async HTTP request
 */
public class PostRequestAsync extends AsyncTask<JsonRequest, Void, Boolean> {

    // Constants
    private final String TAG = PostRequestAsync.class.getName();

    // Member Variables
    private PostRequestListener postRequestListener;
    private Context context;
    /**
     * Raw reply body, set on the background thread and passed unparsed to onRequestSuccess.
     */
    private String response;

    /**
     * No listener is set with this constructor, so only the broadcasts show the result.
     */
    public PostRequestAsync() {
    }

    public PostRequestAsync(Context context, PostRequestListener postRequestListener) {
        this.context = context;
        this.postRequestListener = postRequestListener;
    }

    public PostRequestAsync(PostRequestListener postRequestListener) {
        this.postRequestListener = postRequestListener;
    }

    @Override
    protected Boolean doInBackground(JsonRequest... params) {
        // Starts as failure; only a parsed response with a response code clears it, so a null or
        // unparseable response or an IOException reports failure.
        boolean error = true;
        // Only the first request is sent; any extra params are ignored.
        JsonRequest request = params[0];

        try {
            // Make request
            response = HttpHelper.makeRequest(request.getPath(), request.getJson());

            // Check if response was null
            if (response != null) {

                // Parse response
                Gson gson = new Gson();
                JsonResponse jsonResponse = gson.fromJson(response, JsonResponse.class);
                // A body that Gson parses to null, such as an empty string, or one with no
                // response code returns failure before any broadcast.
                if (jsonResponse == null || jsonResponse.getResponseCode() == null) {
                    return error;
                }

                if (context == null) {
                    context = Cheeriest.getAppContext();
                }

                if(context != null) {

                    // These checks are separate ifs, so each matching code sends its own
                    // broadcast. sendBroadcastSync runs the registered receivers on this
                    // background thread before the next check.
                    if(jsonResponse.getResponseCode().equals(ResponseCode.INVALID_DEVICE.getResponseCode())
                            || jsonResponse.getResponseCode().equals(ResponseCode.INVALID_TOKEN.getResponseCode())) {
                        Intent intent = new Intent("invalid_session");
                        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
                    }

                    if(jsonResponse.getResponseCode().equals(ResponseCode.INVALID_STATUS.getResponseCode())) {
                        Intent intent = new Intent("invalid_status");
                        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
                    }

                    if(jsonResponse.getResponseCode().equals(ResponseCode.INVALID_SEED.getResponseCode())) {
                        Intent intent = new Intent("invalid_seed");
                        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
                    }
                }

                // Success
                error = false;
            }
        } catch (IOException ioEx) {
        } catch (JsonParseException parseEx) {
        }

        // Any parsed response code counts as success, including the invalid ones broadcast above;
        // only a null reply, a parse error or an IOException yields failure.
        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        if (error && postRequestListener != null) {
            postRequestListener.onRequestFailure();
        } else if (postRequestListener != null) {
            postRequestListener.onRequestSuccess(response);
        }
    }
}
