package com.norlavio.android.models.api.gift;

import com.norlavio.android.models.api.JsonResponse;

/**
 * The type Gift by id response.
 */
public class GiftByIdResponse extends JsonResponse {

    /**
     * Stays null until setCheersGift is called. Callers must check it before use.
     */
    private CheersGift cheersGift;

    /**
     * Gets cheers gift.
     *
     * @return the cheers gift
     */
    public CheersGift getCheersGift() {
        return cheersGift;
    }

    /**
     * Sets cheers gift.
     *
     * @param cheersGift the cheers gift
     */
    public void setCheersGift(CheersGift cheersGift) {
        this.cheersGift = cheersGift;
    }
}
