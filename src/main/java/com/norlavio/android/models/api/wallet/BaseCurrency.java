/*
 * Holds one currency record with a getter and setter per field. The empty constructor leaves id at
 * 0 and both strings null, while the three-argument one fills all three.
 */
package com.norlavio.android.models.api.wallet;

/**
 * The wallet's base currency: its id, its code (e.g. "PHP") and its name.
 */
public class BaseCurrency {

    private long id;
    private String currencyCode;
    private String name;

    public BaseCurrency() {
    }

    /**
     * The arguments come in the order code, id, name, which is not the order the fields are
     * declared in.
     */
    public BaseCurrency(String currencyCode, long id, String name) {
        this.currencyCode = currencyCode;
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
