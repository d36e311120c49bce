package com.norlavio.android.models.api.gift;

import com.norlavio.android.models.api.JsonResponse;

import java.util.List;

/**
 * Response carrying gift categories alongside the base response code and message.
 */
public class GiftCategoryResponse extends JsonResponse {

    /**
     * Instantiates a new Gift category response.
     */
    public GiftCategoryResponse() {
        super();
    }

    /**
     * Instantiates a new Gift category response.
     *
     * @param responseCode        the response code
     * @param responseMessage     the response message
     * @param cheersGiftCategories the cheers gift categories
     */
    public GiftCategoryResponse(String responseCode, String responseMessage, List<CheersGiftCategory> cheersGiftCategories) {
        super(responseCode, responseMessage);
        // The list is kept by reference, so later changes to the caller's list appear here. The
        // no-arg constructor leaves it null.
        this.cheersGiftCategories = cheersGiftCategories;
    }

    private List<CheersGiftCategory> cheersGiftCategories;

    /**
     * Get cheers gift categories list.
     *
     * @return the list
     */
    public List<CheersGiftCategory> getCheersGiftCategories() {
        return cheersGiftCategories;
    }

    /**
     * Sets cheers gift categories.
     *
     * @param cheersGiftCategories the cheers gift categories
     */
    public void setCheersGiftCategories(List<CheersGiftCategory> cheersGiftCategories) {
        this.cheersGiftCategories = cheersGiftCategories;
    }
}
