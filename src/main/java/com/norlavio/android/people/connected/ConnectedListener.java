/*
 * Callback that delivers a retrieved contact list or reports that retrieval failed.
 */
package com.norlavio.android.people.connected;

import com.norlavio.android.models.api.BaseUser;

import java.util.List;

public interface ConnectedListener {

    void contactRetrieveSuccess(List<BaseUser> contacts);

    void contactRetrieveError();
}
