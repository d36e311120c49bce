package com.norlavio.android.models.api.gift;

import com.norlavio.android.models.api.JsonResponse;

import java.util.List;

/**
 * Response carrying a list of gifts alongside the base response code and message.
 */
public class GiftResponse extends JsonResponse {

    /**
     * Instantiates a new Gift response.
     */
    public GiftResponse() {
        super();
    }

    /**
     * Instantiates a new Gift response.
     *
     * @param responseCode the response code
     * @param responseMessage the response message
     * @param cheersGifts the cheers gifts
     */
    public GiftResponse(String responseCode, String responseMessage, List<CheersGift> cheersGifts) {
        super(responseCode, responseMessage);
        // Kept by reference, not copied. The no-arg constructor leaves the list null.
        this.cheersGifts = cheersGifts;
    }

    private List<CheersGift> cheersGifts;

    /**
     * Get cheers gifts list.
     *
     * @return the list
     */
    public List<CheersGift> getCheersGifts() {
        return cheersGifts;
    }

    /**
     * Sets cheers gifts.
     *
     * @param cheersGifts the cheers gifts
     */
    public void setCheersGifts(List<CheersGift> cheersGifts) {
        this.cheersGifts = cheersGifts;
    }
}
