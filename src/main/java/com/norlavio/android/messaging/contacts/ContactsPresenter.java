/*
 * Calls the view side makes into the contacts presenter, plus the calls its worker uses to hand
 * back results or an empty state.
 */
package com.norlavio.android.messaging.contacts;

import android.content.Context;

import com.norlavio.android.models.api.BaseUser;

import java.util.List;

public interface ContactsPresenter {
    public void loadData(Context context);
    public void populateList(List<BaseUser> baseUserList);
    public void showMessage(String message);
    public void showEmpty();
    public void refreshList();
}
