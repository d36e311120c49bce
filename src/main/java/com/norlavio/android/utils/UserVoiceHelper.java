/*
 * Sets up the UserVoice feedback SDK for the current user, using empty strings when the profile
 * has no name or email.
 */
package com.norlavio.android.utils;

import android.content.Context;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

public class UserVoiceHelper {

    public static void initializeUserVoice(Context context){
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        try {
            String name = "";
            String email = "";

            if(userProfile.getProfileName() != null){
                name = userProfile.getProfileName();
            }

            if(userProfile.getEmail() != null){
                email = userProfile.getEmail();
            }

            Config config = new Config("uservoice-site.example");
            // The email is passed both as the user id and as the email.
            config.identifyUser(email, name, email);
            UserVoice.init(config, context);
        }catch (NullPointerException e){

        }
    }
}
