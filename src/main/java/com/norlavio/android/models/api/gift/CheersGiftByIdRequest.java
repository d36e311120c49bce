package com.norlavio.android.models.api.gift;

import com.norlavio.android.models.api.BaseRequest;

/**
 * Base request fields plus the id of the one gift to fetch.
 */
public class CheersGiftByIdRequest extends BaseRequest {

    private String giftId;

    public CheersGiftByIdRequest() {
        super();
    }

    /**
     * Copies the five base fields out of baseRequest, which must not be null.
     */
    public CheersGiftByIdRequest(BaseRequest baseRequest, String giftId) {
        super(baseRequest.getEmail(), baseRequest.getAccessToken(), baseRequest.getDeviceUid(),
                baseRequest.getLatitude(), baseRequest.getLongitude());
        this.giftId = giftId;
    }
}
