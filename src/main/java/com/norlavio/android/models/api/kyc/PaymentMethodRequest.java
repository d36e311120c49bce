package com.norlavio.android.models.api.kyc;

import com.norlavio.android.models.api.BaseRequest;

/**
 * Reports a finished top-up or cash-out: the payment provider's transaction id and the payment
 * method it went through.
 */
public class PaymentMethodRequest extends BaseRequest {

    private String transactionId;

    private int paymentMethodId;

    public PaymentMethodRequest() {
        super();
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }
}
