package com.norlavio.android.utils.data;

import android.graphics.Bitmap;

import com.norlavio.android.models.UserProfile;

/**
 * Process-wide holder of the signed-in user's profile. The splash screen publishes the profile it
 * reads from the database, and login and registration publish the one built from the server's
 * answer. Signing out clears it with null, so getUserProfile returns null while nobody is signed
 * in.
 */
public class UserProfileProvider {
    private static UserProfileProvider instance = new UserProfileProvider();
    private UserProfile userProfile;
    private Bitmap profilePic;

    private UserProfileProvider() {
    }

    public static UserProfileProvider getInstance() {
        return instance;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public void setProfilePic(Bitmap profilePic) {
        this.profilePic = profilePic;
    }
}
