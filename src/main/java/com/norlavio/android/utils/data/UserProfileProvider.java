package com.norlavio.android.utils.data;

import android.graphics.Bitmap;

import com.norlavio.android.models.UserProfile;

/**
 * Process-wide holder of the signed-in user's profile. The splash screen publishes the profile it
 * reads from the database, and login and registration publish the one built from the server's
 * answer. Until then it holds an empty profile, not logged in and without an access token, which
 * a guest's screens read. Signing out clears it with null.
 */
public class UserProfileProvider {
    private static UserProfileProvider instance = new UserProfileProvider();
    private UserProfile userProfile = new UserProfile();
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
