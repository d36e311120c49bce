/*
 * Describes a request for one page of transaction history between startDate and endDate.
 * generateRequest fills one from the current user profile and the last known location, so both
 * singletons must be ready before it runs. The full constructor lets a caller supply every value,
 * and the empty one leaves the dates and page at 0.
 */
package com.norlavio.android.models.api.wallet;

import android.location.Location;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;

public class TransactionHistoryRequest extends BaseRequest {

    private long startDate;
    private long endDate;
    /**
     * A long page index passed through unchanged; no range or numbering is checked here.
     */
    private long pageNumber;

    public TransactionHistoryRequest() {
    }

    public TransactionHistoryRequest(String email, String accessToken,
                                     String deviceUid, double latitude, double longitude, long startDate,
                                     long endDate, long pageNumber) {
        super(email, accessToken, deviceUid, latitude, longitude);

        this.startDate = startDate;
        this.endDate = endDate;
        this.pageNumber = pageNumber;
    }

    /**
     * Reads the profile from UserProfileProvider and the location from AppLocationManager, copies
     * email, access token and device id, and sets a window ending now. The offset 365L * 24 * 60 *
     * 60 * 1000 is 31,536,000,000 ms, beyond the int range, so the L keeps the product in long
     * arithmetic.
     */
    public static TransactionHistoryRequest generateRequest(long pageNumber) {
        UserProfile userProfile = UserProfileProvider.getInstance()
                .getUserProfile();
        AppLocationManager appLocationManager = AppLocationManager
                .getInstance();
        Location location = appLocationManager.getLocation();

        TransactionHistoryRequest transactionHistoryRequest = new TransactionHistoryRequest();
        transactionHistoryRequest.setEmail(userProfile.getEmail());
        transactionHistoryRequest.setAccessToken(userProfile.getAccessToken());
        transactionHistoryRequest.setDeviceUid(userProfile.getDeviceUid());
        // The start is a year back from now. currentTimeMillis is read again for endDate,
        // so the span can exceed the offset by a few milliseconds.
        transactionHistoryRequest
                .setStartDate(System.currentTimeMillis() - 365L * 24 * 60 * 60 * 1000);
        transactionHistoryRequest.setEndDate(System.currentTimeMillis());
        transactionHistoryRequest.setPageNumber(pageNumber);
        // With no location, latitude and longitude are not set here and keep whatever BaseRequest
        // starts with.
        if (location != null) {
            transactionHistoryRequest.setLatitude(location.getLatitude());
            transactionHistoryRequest.setLongitude(location.getLongitude());
        }

        return transactionHistoryRequest;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(long pageNumber) {
        this.pageNumber = pageNumber;
    }
}
