package com.norlavio.android.models.api.search;

import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.ResponseObject;

import java.util.List;

/**
 * A people search, either by keyword or by age range, days active and genders, optionally near a
 * chosen city. The criteria are boxed, so those a search does not use stay null and are left out
 * of the JSON.
 */
public class SearchRequest extends BaseRequest {

    private String keyword;
    private int pageNumber;
    private Integer startAge;
    private Integer endAge;
    private Integer daysActive;
    private List<ResponseObject> gender;
    private Double cityLatitude;
    private Double cityLongitude;

    public SearchRequest() {
        super();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setStartAge(int startAge) {
        this.startAge = startAge;
    }

    public void setEndAge(int endAge) {
        this.endAge = endAge;
    }

    public void setDaysActive(int daysActive) {
        this.daysActive = daysActive;
    }

    public void setGender(List<ResponseObject> gender) {
        this.gender = gender;
    }

    public void setCityLatitude(double cityLatitude) {
        this.cityLatitude = cityLatitude;
    }

    public void setCityLongitude(double cityLongitude) {
        this.cityLongitude = cityLongitude;
    }
}
