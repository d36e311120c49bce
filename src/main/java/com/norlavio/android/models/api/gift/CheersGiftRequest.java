package com.norlavio.android.models.api.gift;

import com.norlavio.android.models.api.BaseRequest;

import java.util.List;

/**
 * Base request fields plus the gift categories to query and an optional country code.
 */
public class CheersGiftRequest extends BaseRequest {

    /**
     * Instantiates a new Cheers gift request.
     */
    public CheersGiftRequest() {
        super();
    }

    /**
     * Instantiates a new Cheers gift request.
     *
     * @param email the email
     * @param accessToken the access token
     * @param deviceUid the device uid
     * @param latitude the latitude
     * @param longitude the longitude
     * @param cheersGiftCategories the cheers gift categories
     */
    public CheersGiftRequest(String email, String accessToken, String deviceUid, double latitude, double longitude, List<CheersGiftCategory> cheersGiftCategories) {
        // The super arguments are in the order email, accessToken, deviceUid, which matches this
        // constructor's parameters. countryCode is left null.
        super(email, accessToken, deviceUid, latitude, longitude);
        this.cheersGiftCategories = cheersGiftCategories;
    }

    /**
     * Instantiates a new Cheers gift request.
     *
     * @param baseRequest the base request
     * @param cheersGiftCategories the cheers gift categories
     */
    public CheersGiftRequest(BaseRequest baseRequest, List<CheersGiftCategory> cheersGiftCategories) {
        // Copies the five base fields out of baseRequest, which must be non-null. The category
        // list is kept by reference and not copied.
        super(baseRequest.getEmail(), baseRequest.getAccessToken(), baseRequest.getDeviceUid(),
                baseRequest.getLatitude(), baseRequest.getLongitude());
        this.cheersGiftCategories = cheersGiftCategories;
    }

   /**
     * Instantiates a new Cheers gift request.
     *
     * @param baseRequest the base request
     * @param cheersGiftCategories the cheers gift categories
     * @param countryCode the country code
     */
   public CheersGiftRequest(BaseRequest baseRequest, List<CheersGiftCategory> cheersGiftCategories, String countryCode) {
        // Same copy as the two-argument form. This is the only constructor that sets countryCode;
        // the others leave it null.
        super(baseRequest.getEmail(), baseRequest.getAccessToken(), baseRequest.getDeviceUid(),
                baseRequest.getLatitude(), baseRequest.getLongitude());
        this.cheersGiftCategories = cheersGiftCategories;
        this.countryCode = countryCode;
    }

    private List<CheersGiftCategory> cheersGiftCategories;

    private String countryCode;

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

    /**
     * Get country code String.
     *
     * @return the String
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Sets country code.
     *
     * @param countryCode the country code
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
