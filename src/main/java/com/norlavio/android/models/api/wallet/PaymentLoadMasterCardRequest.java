package com.norlavio.android.models.api.wallet;

import com.norlavio.android.models.api.BaseRequest;

/**
 * Loading the prepaid MasterCard from the wallet. It copies the email, token, device id and
 * position from an existing request, then adds the amount to move to the card.
 */
public class PaymentLoadMasterCardRequest extends BaseRequest {

    private double amount;

    /**
     * baseRequest must not be null. Only its five values are copied, not the object itself.
     */
    public PaymentLoadMasterCardRequest(BaseRequest baseRequest, double amount) {
        super(baseRequest.getEmail(), baseRequest.getAccessToken(), baseRequest.getDeviceUid(),
                baseRequest.getLatitude(), baseRequest.getLongitude());
        this.amount = amount;
    }
}
