/*
 * Builds a card activation request by copying the five identity and location values out of an
 * existing BaseRequest and adding an activation key and card number.
 */
package com.norlavio.android.models.api.wallet;

import com.norlavio.android.models.api.BaseRequest;

public class PaymentActivateMasterCardRequest extends BaseRequest {


    private String activationKey;

    private String cardNumber;

    /**
     * No empty constructor exists, so the source request must be non-null; its values are read
     * once here and later changes to it do not reach this object.
     */
    public PaymentActivateMasterCardRequest(BaseRequest baseRequest, String activationKey,
                                            String cardNumber) {
        super(baseRequest.getEmail(), baseRequest.getAccessToken(), baseRequest.getDeviceUid(),
                baseRequest.getLatitude(), baseRequest.getLongitude());
        this.activationKey = activationKey;
        this.cardNumber = cardNumber;
    }

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

}
