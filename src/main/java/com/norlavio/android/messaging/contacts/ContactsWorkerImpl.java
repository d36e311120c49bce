/*
 * Finds suggested contacts for the contacts screen. loadData first reuses results cached in
 * SuggestedContactsResultProvider. When that cache is empty, it reads the address book emails,
 * keeps the well-formed ones and sends a search-by-email POST on the thread pool executor, with
 * this object as the listener. onRequestSuccess parses the reply, drops users already in
 * ContactProvider's contact set, marks the rest as suggested, passes them to the presenter and
 * caches them. The address book rows read by loadData stay in a field that
 * getAddressBookContactListEntry searches, so that lookup depends on loadData having run.
 */
package com.norlavio.android.messaging.contacts;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Patterns;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.search.SearchByEmailRequest;
import com.norlavio.android.models.api.search.SearchResponse;
import com.norlavio.android.utils.AddressBookContactsHelper;
import com.norlavio.android.utils.data.SuggestedContactsResultProvider;
import com.norlavio.android.utils.xmpp.ContactProvider;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

public class ContactsWorkerImpl implements ContactsWorker, PostRequestListener {

    private ContactsPresenter contactsPresenter;
    /**
     * Each map is one address book entry, read here by the keys "email" and "name"; the field is
     * replaced on every loadData call.
     */
    private List<HashMap<String, String>> addressBookContactsList;

    public ContactsWorkerImpl(ContactsPresenter contactsPresenter) {
        this.contactsPresenter = contactsPresenter;
    }

    @Override
    public void loadData(Context context) {
        List<BaseUser> baseUserList = SuggestedContactsResultProvider.getInstance().getSearchResults();

        AddressBookContactsHelper addressBookContactsHelper = new AddressBookContactsHelper(context);
        addressBookContactsList = addressBookContactsHelper.getEmailList();

        // A non-empty cache skips the address book search; an empty one, including a cached result
        // that was filtered down to nothing, starts a new search.
        if(!baseUserList.isEmpty()) {
            contactsPresenter.populateList(baseUserList);
        } else {
            List<String> emailList = extractEmailList(addressBookContactsList);
            // Only addresses matching Patterns.EMAIL_ADDRESS are sent. If none match, no request
            // is made and the empty state is shown.
            List<String> verifiedEmailList = verifyEmailAddresses(emailList);

            if(!verifiedEmailList.isEmpty()) {
                SearchByEmailRequest searchByEmailRequest = SearchByEmailRequest.generateRequest(verifiedEmailList);
                JsonRequest jsonRequest = JsonRequest.generateSearchUserByEmailRequest(searchByEmailRequest);
                PostRequestAsync task = new PostRequestAsync(context, this);

                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
                } catch(RejectedExecutionException rejectedExecutionException) {

                }
            } else {
                contactsPresenter.showEmpty();
            }
        }
    }

    @Override
    public void onRequestSuccess(String response) {
        if(response != null) {
            Gson gson = new Gson();
            SearchResponse searchResponse = gson.fromJson(response, SearchResponse.class);
            // A reply is processed only when its code equals the SUCCESSFUL code; a null response
            // or any other code leads to no presenter call.
            if(ResponseCode.SUCCESSFUL.getResponseCode().equals(searchResponse.getResponseCode())) {
                if(searchResponse.getUsers() != null && searchResponse.getUsers().size() > 0) {
                    Set<String> contactSet = ContactProvider.getInstance().getContactSet();
                    List<BaseUser> verifiedUserList = new ArrayList<BaseUser>();
                    List<BaseUser> baseUserList = searchResponse.getUsers();

                    for(BaseUser baseUser : baseUserList){
                        // The contact set holds user names, so a result is kept only if its user
                        // name is not already a contact. For example, results [ana, ben] with the
                        // contact set {ben} pass on only ana, flagged as suggested.
                        if(!contactSet.contains(baseUser.getUserName())) {
                            baseUser.setSuggestedContact(true);
                            verifiedUserList.add(baseUser);
                        }
                    }

                    contactsPresenter.populateList(verifiedUserList);
                    // Caches the filtered list, without the users skipped above. A later
                    // loadData hands that list straight to the presenter.
                    SuggestedContactsResultProvider.getInstance().setSearchResults(verifiedUserList);
                } else {
                    contactsPresenter.showEmpty();;
                }
            }
        }
    }

    @Override
    public void onRequestFailure() {

    }

    private List<String> extractEmailList(List<HashMap<String, String>> addressBookContactsList) {
        List<String> emailList = new ArrayList<String>();

        for (HashMap<String, String> hashMap : addressBookContactsList) {
            // Produces one entry per address book row, in the same order, with duplicates kept.
            emailList.add(hashMap.get("email"));
        }

        return emailList;
    }

    /**
     * Returns the name of the first address book entry whose email equals the given address
     * exactly, or null when no entry matches.
     */
    private String getAddressBookContactListEntry(String emailAddress) {
        String addressBookName = null;

        for (HashMap<String, String> addressBookContact : addressBookContactsList) {
            if (addressBookContact.get("email").equals(emailAddress)) {
                addressBookName = addressBookContact.get("name");
                break;
            }
        }

        return addressBookName;
    }

    private List<String> verifyEmailAddresses(List<String> emailAddressList) {
        List<String> verifiedEmailAddressList = new ArrayList<String>();

        for(String emailAddress : emailAddressList) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            if(emailPattern.matcher(emailAddress).matches()) {
                verifiedEmailAddressList.add(emailAddress);
            }
        }
        return verifiedEmailAddressList;
    }

}
