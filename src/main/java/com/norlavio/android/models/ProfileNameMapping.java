package com.norlavio.android.models;

/**
 * One row of the profile_name table: a user name and the profile name shown for it.
 */
public class ProfileNameMapping {

    private String username;
    private String profileName;

    public ProfileNameMapping() {
    }

    public ProfileNameMapping(String username, String profileName) {
        this.username = username;
        this.profileName = profileName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}
