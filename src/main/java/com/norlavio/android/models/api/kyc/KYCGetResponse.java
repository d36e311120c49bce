package com.norlavio.android.models.api.kyc;

import com.norlavio.android.models.api.JsonResponse;

/**
 * Base code and message plus the KYC profile returned for the user.
 */
public class KYCGetResponse extends JsonResponse {

    /**
     * Instantiates a new Kyc get response.
     */
    public KYCGetResponse() {
        super();
    }

    /**
     * Instantiates a new Kyc get response.
     *
     * @param responseCode         the response code
     * @param responseMessage      the response message
     * @param cheersKycRequirement the cheers kyc requirement
     */
    public KYCGetResponse(String responseCode, String responseMessage, KycProfile cheersKycRequirement) {
        super(responseCode, responseMessage);
        // Kept by reference, not copied. The no-arg constructor leaves it null, so check before
        // use.
        this.cheersKycRequirement = cheersKycRequirement;
    }

    private KycProfile cheersKycRequirement;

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
}
