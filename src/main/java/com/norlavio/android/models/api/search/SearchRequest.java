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

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getStartAge() {
        return startAge;
    }

    public void setStartAge(int startAge) {
        this.startAge = startAge;
    }

    public Integer getEndAge() {
        return endAge;
    }

    public void setEndAge(int endAge) {
        this.endAge = endAge;
    }

    public Integer getDaysActive() {
        return daysActive;
    }

    public void setDaysActive(int daysActive) {
        this.daysActive = daysActive;
    }

    public List<ResponseObject> getGender() {
        return gender;
    }

    public void setGender(List<ResponseObject> gender) {
        this.gender = gender;
    }

    public Double getCityLatitude() {
        return cityLatitude;
    }

    public void setCityLatitude(double cityLatitude) {
        this.cityLatitude = cityLatitude;
    }

    public Double getCityLongitude() {
        return cityLongitude;
    }

    public void setCityLongitude(double cityLongitude) {
        this.cityLongitude = cityLongitude;
    }
}
