package com.norlavio.android.models.api.wallet;

/**
 * An entry of the wallet answer's currency list. The app reads no field of it, so Gson keeps none
 * of the entry's values.
 */
public class CheersCurrencyArr {

    public CheersCurrencyArr() {
    }
}
