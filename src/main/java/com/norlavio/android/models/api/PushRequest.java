package com.norlavio.android.models.api;

/**
 * Adds a push token and push server to the base request fields. Both stay null until their setters
 * are called, whichever constructor is used.
 */
public class PushRequest extends BaseRequest {

    /**
     * Instantiates a new Push request.
     */
    public PushRequest() {
        super();
    }

    /**
     * Instantiates a new Push request.
     *
     * @param email the email
     * @param deviceUid the device uid
     * @param latitude the latitude
     * @param longitude the longitude
     * @param accessToken the access token
     */
    public PushRequest(String email, String deviceUid, double latitude, double longitude, String accessToken) {
        // Parameters arrive as email, deviceUid, ..., accessToken, but the superclass takes email,
        // accessToken, deviceUid. Keep this mapping if either signature changes.
        super(email, accessToken, deviceUid, latitude, longitude);
    }

    private String pushToken;

    private String pushServer;

    /**
     * Gets push token.
     *
     * @return the push token
     */
    public String getPushToken() {
        return pushToken;
    }

    /**
     * Sets push token.
     *
     * @param pushToken the push token
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Gets push server.
     *
     * @return the push server
     */
    public String getPushServer() {
        return pushServer;
    }

    /**
     * Sets push server.
     *
     * @param pushServer the push server
     */
    public void setPushServer(String pushServer) {
        this.pushServer = pushServer;
    }
}
