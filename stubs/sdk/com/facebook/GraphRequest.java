/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.GraphRequest, for the "me" request. The
 * Graph user is the JSON object the run sets in the system property "facebook.me.json"; the answer
 * holds the fields the "fields" parameter asks for (default "id,name"), and becomes the current
 * Profile. Without an access token, or without "facebook.me.json", the answer is a Graph error body
 * {"error":{"message":...}} and the JSONObject is null. The callback runs on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answerMe();
            }
        });
    }

    private void answerMe() {
        if (accessToken == null || accessToken.getToken() == null || accessToken.getToken().isEmpty()) {
            answerError("An active access token must be used to query information about the current user.");
            return;
        }
        String configuredUser = System.getProperty("facebook.me.json");
        if (configuredUser == null) {
            answerError("No Facebook user is set up for this run.");
            return;
        }
        try {
            JSONObject user = new JSONObject(configuredUser);
            JSONObject answer = new JSONObject();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String name = field.trim();
                if (user.has(name)) {
                    answer.put(name, user.get(name));
                }
            }
            if (user.has("id")) {
                Profile.setCurrentProfile(new Profile(user.getString("id")));
            }
            callback.onCompleted(answer, new GraphResponse(answer.toString()));
        } catch (JSONException e) {
            answerError("The Facebook user set up for this run is not a JSON object: " + e.getMessage());
        }
    }

    private void answerError(String message) {
        String body;
        try {
            body = new JSONObject().put("error", new JSONObject().put("message", message)).toString();
        } catch (JSONException e) {
            body = "{\"error\":{}}";
        }
        callback.onCompleted(null, new GraphResponse(body));
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
