/*
 * Presenter contract for user lookups and their results, plus the profile-name check that can
 * trigger a mapping update.
 */
package com.norlavio.android.people.connected;

import android.content.Context;

import com.norlavio.android.models.api.BaseUser;

public interface ConnectedPresenter {

    void getUserDetails(Context context, String username);

    void onUserRetrieved(BaseUser baseUser);

    void onUserRetrieveFail();

    void checkIfProfileNameChanged(String responseProfileName);

    void onProfileNameChanged(Context context);
}
