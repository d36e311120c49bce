/*
 * Request for a nearby search with an optional connection filter, gender entries and a page
 * number; callers fill it through setters and addGender.
 */
package com.norlavio.android.models.api.search;

import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class SearchNearbyRequest extends BaseRequest {
    private Boolean connected;
    private List<ResponseObject> genderArr;
    private Long pageNumber;

    public Long getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Long pageNumber) {
        this.pageNumber = pageNumber;
    }

    public List<ResponseObject> getGenders() {
        return genderArr;
    }

    /**
     * Creates the list on first use, so getGenders returns null until a gender is added.
     */
    public void addGender(ResponseObject genderObject) {
        if (null == this.genderArr) {
            this.genderArr = new ArrayList<>();
        }
        this.genderArr.add(genderObject);
    }

    public Boolean isConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }
}
