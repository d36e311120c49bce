/*
 * Holds the app-wide list of nearby users in one shared instance. The list starts empty,
 * setNearbyList replaces it whole, and getNearbyList returns the stored list rather than a copy.
 */
package com.norlavio.android.utils.data;

import com.norlavio.android.models.UserData;

import java.util.ArrayList;
import java.util.List;

public class PeopleNearbyProvider {
    private static PeopleNearbyProvider instance = new PeopleNearbyProvider();
    private List<UserData> nearbyList = new ArrayList<UserData>();

    public static PeopleNearbyProvider getInstance() {
        return instance;
    }

    private PeopleNearbyProvider() {
    }

    public List<UserData> getNearbyList() {
        return nearbyList;
    }

    public void setNearbyList(List<UserData> nearbyList) {
        this.nearbyList = nearbyList;
    }
}
