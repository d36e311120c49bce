/*
 * Requests one page of nearby users, either for a logged-in profile or for a guest.
 */
package com.norlavio.android.people.nearby;

import android.content.Context;

import com.norlavio.android.models.UserProfile;

public interface PeopleNearbyWorker {
    void getNearbyUsers(Context context, UserProfile user, long pageNumber);

    void getNearbyUsersForGuests(Context context, long pageNumber);
}
