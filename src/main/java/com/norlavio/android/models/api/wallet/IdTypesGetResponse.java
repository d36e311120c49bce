/*
 * Holds a wallet reply from the server: a base currency, an amount kept as text, a wallet status
 * and an array of ResponseObject entries named cheersPhotoTypeArr. It extends JsonResponse and
 * only stores and returns these values.
 */
package com.norlavio.android.models.api.wallet;

import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseObject;

public class IdTypesGetResponse extends JsonResponse {

    private BaseCurrency baseCurrency;
    /**
     * Kept as a String, so callers parse it before doing arithmetic.
     */
    private String amount;

    private ResponseObject cheersWalletStatus;

    private ResponseObject cheersPhotoTypeArr[];

    public BaseCurrency getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(BaseCurrency baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public ResponseObject getCheersWalletStatus() {
        return cheersWalletStatus;
    }

    public void setCheersWalletStatus(ResponseObject cheersWalletStatus) {
        this.cheersWalletStatus = cheersWalletStatus;
    }

    /**
     * Returns the array itself, so writes into it change this response; it is null until set.
     */
    public ResponseObject[] getCheersPhotoTypeArr() {
        return cheersPhotoTypeArr;
    }

    public void setCheersPhotoTypeArr(ResponseObject[] cheersPhotoTypeArr) {
        this.cheersPhotoTypeArr = cheersPhotoTypeArr;
    }
}
