/*
 * Relays between the contacts view and a ContactsWorkerImpl it creates with itself as the
 * callback: loadData goes to the worker, and the worker's results go to the view.
 */
package com.norlavio.android.messaging.contacts;

import android.content.Context;

import com.norlavio.android.models.api.BaseUser;

import java.util.List;

public class ContactsPresenterImpl implements ContactsPresenter {
    private ContactsView contactsView;
    private ContactsWorker contactsWorker;

    public ContactsPresenterImpl(ContactsView contactsView) {
        this.contactsView = contactsView;
        this.contactsWorker = new ContactsWorkerImpl(this);
    }

    @Override
    public void loadData(Context context) {
        this.contactsWorker.loadData(context);
    }

    @Override
    public void populateList( List<BaseUser> contactList) {
        this.contactsView.addItemsToList(contactList);
    }

    @Override
    public void showMessage(String message) {
        // The progress indicator is hidden before a message or the empty state is shown, so both
        // end the loading state.
        this.contactsView.hideProgress();
        this.contactsView.showMessage(message);
    }

    @Override
    public void showEmpty() {
        this.contactsView.hideProgress();
        this.contactsView.showEmpty();
    }

    @Override
    public void refreshList() {
        this.contactsView.updateList();
    }
}
