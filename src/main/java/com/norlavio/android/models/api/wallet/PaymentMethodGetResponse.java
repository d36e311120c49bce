/*
 * Carries the server's list of payment methods together with an email value held in vmoneyEmail.
 */
package com.norlavio.android.models.api.wallet;

import com.norlavio.android.models.PaymentMethod;
import com.norlavio.android.models.api.JsonResponse;

public class PaymentMethodGetResponse extends JsonResponse {

    private String vmoneyEmail;
    /**
     * Starts as an empty array, so the getter returns a zero-length array rather than null until
     * something replaces it; passing null to the setter makes it null.
     */
    private PaymentMethod[] paymentMethodArr = {};

    public String getVmoneyEmail() {
        return vmoneyEmail;
    }

    public void setVmoneyEmail(String vmoneyEmail) {
        this.vmoneyEmail = vmoneyEmail;
    }

    public PaymentMethod[] getPaymentMethodArr() {
        return paymentMethodArr;
    }

    public void setPaymentMethodArr(PaymentMethod[] paymentMethodArr) {
        this.paymentMethodArr = paymentMethodArr;
    }
}
