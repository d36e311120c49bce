/*
 * Background work behind the presenter: user lookup by username and profile-name mapping updates.
 */
package com.norlavio.android.people.connected;

import android.content.Context;

public interface ConnectedWorker {

    void getUserDetails(Context context, String username);

    void updateProfileNameMaps(Context context);
}
