package com.norlavio.android.models.api.kyc;

import com.norlavio.android.models.api.JsonResponse;

/**
 * Carries only the base response code and message, with no KYC data.
 */
public class KYCCreateResponse extends JsonResponse {

    /**
     * Instantiates a new Kyc create response.
     */
    public KYCCreateResponse() {
        super();
    }

    /**
     * Instantiates a new Kyc create response.
     *
     * @param responseCode    the response code
     * @param responseMessage the response message
     */
    public KYCCreateResponse(String responseCode, String responseMessage) {
        super(responseCode, responseMessage);
    }
}
