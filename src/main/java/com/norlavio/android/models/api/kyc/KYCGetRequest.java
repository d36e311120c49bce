package com.norlavio.android.models.api.kyc;

import android.location.Location;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;

/**
 * Base request fields plus an optional KYC profile.
 */
public class KYCGetRequest extends BaseRequest {

    private KycProfile cheersKycRequirement;

    /**
     * Instantiates a new Kyc get request.
     */
    public KYCGetRequest() {
        // Unlike KYCCreateRequest, this leaves cheersKycRequirement null.
        super();
    }

    /**
     * Instantiates a new Kyc get request.
     *
     * @param email           the email
     * @param accessToken     the access token
     * @param deviceUid       the device uid
     * @param latitude        the latitude
     * @param longitude       the longitude
     * @param kycProfile the kyc requirement
     */
    public KYCGetRequest(String email, String accessToken, String deviceUid, double latitude, double longitude, KycProfile kycProfile) {
        // The super arguments follow the same order as this constructor's parameters: email,
        // accessToken, deviceUid.
        super(email, accessToken, deviceUid, latitude, longitude);
        cheersKycRequirement = kycProfile;
    }

    /**
     * Gets cheers kyc requirement.
     *
     * @return the cheers kyc requirement
     */
    public KycProfile getCheersKycRequirement() {
        return cheersKycRequirement;
    }

    /**
     * Sets cheers kyc requirement.
     *
     * @param cheersKycRequirement the cheers kyc requirement
     */
    public void setCheersKycRequirement(KycProfile cheersKycRequirement) {
        this.cheersKycRequirement = cheersKycRequirement;
    }

    /**
     * Generate request kyc get request.
     *
     * @return the kyc get request
     */
    public static final KYCGetRequest generateRequest() {
        // Requires a stored user profile. A null profile fails with a NullPointerException on the
        // first getter call below.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        AppLocationManager appLocationManager = AppLocationManager.getInstance();
        Location location = appLocationManager.getLocation();

        KYCGetRequest request = new KYCGetRequest();
        request.setEmail(userProfile.getEmail());
        request.setAccessToken(userProfile.getAccessToken());
        request.setDeviceUid(userProfile.getDeviceUid());
        // Without a location fix, latitude and longitude are not set here.
        if(location != null) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }
        // cheersKycRequirement is never set here, so it is null in the returned request.
        return request;
    }
}
