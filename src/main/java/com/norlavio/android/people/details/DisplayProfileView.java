/*
 * Operations the profile screen exposes: setting up and tearing down its controls and field
 * values, switching the connection button among request, sent and disconnect states (each also
 * with a requestedFrom overload), and showing profile photos alongside a loading indicator.
 */
package com.norlavio.android.people.details;

import android.graphics.Bitmap;

import java.util.List;

public interface DisplayProfileView {

    void initControls();

    void destroyControls();

    void initFieldValues();

    void initProfilePager();

    void initButtonTexts();

    void setActivityTitle();

    void setButtonConnectionRequest();

    void setButtonConnectionRequest(String requestedFrom);

    void setButtonConnectionSent();

    void setButtonConnectionSent(String requestedFrom);

    void setButtonDisconnect();

    void setButtonDisconnect(String requestedFrom);

    void loadInitialProfile(String profileName);

    void updateProfilePicList(List<Bitmap> profilePicList);

    void addCurrentProfilePicToList(Bitmap profilePhoto);

    void showLoading();

    void hideLoading();

    void addImageToProfilePicList(Bitmap image);
}
