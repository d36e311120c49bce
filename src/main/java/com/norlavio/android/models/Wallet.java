/*
 * Keeps a wallet's status, balance text, last-update text and BaseCurrency, and every field starts
 * non-null. The balance is stored as given and normalized only when read: getAmount rounds it to
 * two decimals and writes the result back to the field. setStatus maps null to an empty string, so
 * callers can call equals on the status.
 */
package com.norlavio.android.models;

import com.norlavio.android.models.api.wallet.BaseCurrency;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Wallet {

    /**
     * Key strings only; no member of this class reads or writes them.
     */
    public static final String PREFS_WALLET_STATUS = "wallet_status";
    public static final String PREFS_WALLET_CURRENCY_CODE = "wallet_currency_code";
    public static final String PREFS_WALLET_CURRENCY_NAME = "wallet_currency_name";
    public static final String PREFS_WALLET_CURRENCY_ID = "wallet_currency_id";
    public static final String PREFS_WALLET_AMOUNT = "wallet_amount";
    public static final String PREFS_WALLET_USER_EMAIL = "wallet_email";
    public static final String PREFS_WALLET_LAST_UPDATE = "wallet_last_update";

    public static final String STATUS_ACTIVE_LVL_1 = "Active Level 1";
    public static final String STATUS_ACTIVE_LVL_2 = "Active Level 2";

    public static final String STATUS_INACTIVE = "Inactive";
    public static final String STATUS_BLOCKED = "Blocked";
    public static final String STATUS_PENDING_LVL_1 = "Pending Activation Level 1";
    public static final String STATUS_PENDING_LVL_2 = "Pending Activation Level 2";

    public static final int TOP_UP_TYPE_OTHERS = 0;
    public static final int TOP_UP_TYPE_PAYMENT_CENTERS = 6;
    public static final int TOP_UP_TYPE_GCASH = 7;
    public static final int TOP_UP_TYPE_SCRATCH_CARD = 8;

    private String status = "";
    private String amount = "";
    private String lastUpdate = "";
    /**
     * A placeholder currency built from empty strings and -1L, so getBaseCurrency does not return
     * null on a new wallet.
     */
    private BaseCurrency baseCurrency = new BaseCurrency("", -1L, "");

    public String getLastUpdate() {

        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {

        this.lastUpdate = lastUpdate;
    }

    public BaseCurrency getBaseCurrency() {

        return baseCurrency;
    }

    public void setBaseCurrency(BaseCurrency baseCurrency) {

        this.baseCurrency = baseCurrency;
    }

    /**
     * Parses the stored text with BigDecimal, rounds half away from zero to two places and saves
     * the result; e.g. "12.345" becomes "12.35" and "5" becomes "5.00". Text that is not a number,
     * including the initial "", is returned unchanged.
     */
    public String getAmount() {
        try {
            BigDecimal bd = new BigDecimal(amount);
            bd = bd.setScale(2, RoundingMode.HALF_UP);
            // toPlainString avoids exponent notation, so "1E+3" is stored as "1000.00"; the field
            // is overwritten, so later reads start from the rounded text.
            amount = bd.toPlainString();
        } catch (NumberFormatException e) {
            // not a number: keep the raw value
        }

        return amount;
    }

    public void setAmount(String amount) {

        this.amount = amount;
    }

    public String getStatus() {

        return status;
    }

    public void setStatus(String status) {

        this.status = status == null ? "" : status;
    }

}
