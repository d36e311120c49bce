/*
 * Keeps app-wide lookup lists of ResponseObject entries for gender, status, city and privacy
 * permission, which outside code sets and reads. Gender and city also have id lookups that scan
 * their list linearly. The city list starts empty and has a separate cityLoaded flag, while the
 * other lists stay null until their setters run.
 */
package com.norlavio.android.utils.data;

import com.norlavio.android.models.api.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class LookupArrayProvider {
    private static LookupArrayProvider instance = new LookupArrayProvider();
    private List<ResponseObject> genderLookup;
    private List<ResponseObject> statusLookup;
    private List<ResponseObject> cityLookup = new ArrayList<ResponseObject>();
    private List<ResponseObject> privacyPermissionLookup;

    public static LookupArrayProvider getInstance() {
        return instance;
    }

    private LookupArrayProvider() {
    }
  
    public List<ResponseObject> getGenderLookup() {
        return genderLookup;
    }

    public void setGenderLookup(List<ResponseObject> genderLookup) {
        this.genderLookup = genderLookup;
    }

    public List<ResponseObject> getStatusLookup() {
        return statusLookup;
    }

    public void setStatusLookup(List<ResponseObject> statusLookup) {
        this.statusLookup = statusLookup;
    }

    public List<ResponseObject> getCityLookup() {
        return cityLookup;
    }

    public void setCityLookup(List<ResponseObject> cityLookup) {
        this.cityLookup = cityLookup;
    }

    public List<ResponseObject> getPrivacyPermissionLookup() {
        return privacyPermissionLookup;
    }

    public void setPrivacyPermissionLookup(List<ResponseObject> privacyPermissionLookup) {
        this.privacyPermissionLookup = privacyPermissionLookup;
    }

    /**
     * Set only by callers, not by setCityLookup, so it can disagree with whether the city list has
     * entries.
     */
    private boolean cityLoaded = false;
    public boolean isCityLoaded() {
        return cityLoaded;
    }

    public void setCityLoaded(boolean cityLoaded) {
        this.cityLoaded = cityLoaded;
    }

    /**
     * Replaces the shared instance that getInstance returns from then on.
     */
    public static void setInstance(LookupArrayProvider instance) {
        LookupArrayProvider.instance = instance;
    }

    /**
     * Checks every entry without stopping early, so with duplicate ids the last match wins;
     * returns null when the list is unset or has no such id. E.g. ids [1, 2, 2] with genderId 2
     * returns the third entry.
     */
    public ResponseObject getGenderName(long genderId) {
        ResponseObject returnValue = null;
        if (genderLookup != null) {
            for(ResponseObject responseObject : genderLookup) {
                if (responseObject.getId() == genderId) {
                    returnValue = responseObject;
                }
            }
        }
        return returnValue;
    }

    /**
     * Same scan as getGenderName, over the city list.
     */
    public ResponseObject getCityName(long cityId) {
        ResponseObject returnValue = null;
        if (cityLookup != null) {
            for(ResponseObject responseObject : cityLookup) {
                if (responseObject.getId() == cityId) {
                    returnValue = responseObject;
                }
            }
        }
        return returnValue;
    }
}
