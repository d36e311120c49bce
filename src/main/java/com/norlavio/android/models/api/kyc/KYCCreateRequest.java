package com.norlavio.android.models.api.kyc;

import android.location.Location;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;

public class KYCCreateRequest extends BaseRequest {

    private KycProfile kycRequirement;

    /**
     * Instantiates a new Kyc create request.
     */
    public KYCCreateRequest() {
        super();
        // Starts with an empty profile, so getKycRequirement is non-null until a setter replaces
        // it.
        kycRequirement = new KycProfile();
    }

    /**
     * Gets kyc requirement.
     *
     * @return the kyc requirement
     */
    public KycProfile getKycRequirement() {
        return kycRequirement;
    }

    /**
     * Sets kyc requirement.
     *
     * @param kycRequirement the kyc requirement
     */
    public void setKycRequirement(KycProfile kycRequirement) {
        this.kycRequirement = kycRequirement;
    }

    /**
     * Generate request kyc create request.
     *
     * @param kycProfile the kyc profile
     * @return the kyc create request
     */
    public static KYCCreateRequest generateRequest(KycProfile kycProfile) {
        // Requires a stored user profile. A null profile fails with a NullPointerException on the
        // first getter call below.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        AppLocationManager appLocationManager = AppLocationManager.getInstance();
        Location location = appLocationManager.getLocation();

        KYCCreateRequest request = new KYCCreateRequest();
        request.setEmail(userProfile.getEmail());
        request.setAccessToken(userProfile.getAccessToken());
        request.setDeviceUid(userProfile.getDeviceUid());
        // Without a location fix, latitude and longitude are not set here.
        if(location != null) {
        request.setLatitude(location.getLatitude());
        request.setLongitude(location.getLongitude());
        }
        // Replaces the empty profile made by the constructor. Passing null leaves the field null.
        request.setKycRequirement(kycProfile);
        return request;
    }
}
