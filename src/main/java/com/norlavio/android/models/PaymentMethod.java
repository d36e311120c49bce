package com.norlavio.android.models;

/**
 * A top-up or cash-out channel offered by the wallet: its name, id, type ("1" cash-out, "2"
 * top-up), a subtitle, the key of its logo in the files bucket and the page that runs it.
 */
public class PaymentMethod {

    private String paymentMethod;
    private String paymentMethodId;
    private String type;
    private String subtitle;
    private String logoKey;
    private String url;

    public PaymentMethod() {
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getType() {
        return type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLogoKey() {
        return logoKey;
    }

    public void setLogoKey(String logoKey) {
        this.logoKey = logoKey;
    }

    public String getUrl() {
        return url;
    }
}
