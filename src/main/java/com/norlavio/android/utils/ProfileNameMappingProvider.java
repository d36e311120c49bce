package com.norlavio.android.utils;

import com.norlavio.android.models.ProfileNameMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the user name to profile name mappings loaded from the database at
 * start-up.
 */
public class ProfileNameMappingProvider {
    private static ProfileNameMappingProvider instance = new ProfileNameMappingProvider();
    private List<ProfileNameMapping> mappingList = new ArrayList<ProfileNameMapping>();

    private ProfileNameMappingProvider() {
    }

    public static ProfileNameMappingProvider getInstance() {
        return instance;
    }

    public void setMappingList(List<ProfileNameMapping> mappingList) {
        this.mappingList = mappingList;
    }
}
