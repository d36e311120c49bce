/*
 * Carries one new profile name string, which stays null until setNewProfileName is called.
 */
package com.norlavio.android.models;

public class ProfileNameUpdated {

    private String newProfileName;

    public String getNewProfileName() {
        return newProfileName;
    }

    public void setNewProfileName(String newProfileName) {
        this.newProfileName = newProfileName;
    }
}
