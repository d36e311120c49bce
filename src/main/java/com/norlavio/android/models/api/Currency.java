package com.norlavio.android.models.api;

/**
 * A currency as the API names it, by its code alone (e.g. "PHP").
 */
public class Currency {

    private String currencyCode;

    public Currency() {
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
