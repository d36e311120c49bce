/*
 * Shows a merged list of contacts: on creation it loads the contacts from ContactProvider, removes
 * duplicates and binds them to a ContactsAdapter that shares the same list object. It then asks
 * its ContactsPresenterImpl to load suggested contacts, which arrive through addItemsToList and
 * are appended only if they are not already in contactSet. Every refresh, whether it comes from
 * the presenter or from a "presence_refresh" local broadcast, posts a sort by profile name and
 * then notifyDataSetChanged to the main looper. Tapping a row opens MessagingConversationActivity
 * for that contact and closes this screen.
 */
package com.norlavio.android.messaging.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.Constants;
import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.xmpp.ContactProvider;
import com.norlavio.android.utils.xmpp.ContactsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsActivity extends BaseActivity implements ContactsView, AdapterView.OnItemClickListener {
    private final String TAG = ContactsActivity.class.getName();
    private AmazonS3Client amazonS3Client;
    private ContactsPresenter contactsPresenter;
    /**
     * Backing list handed to ContactsAdapter; the adapter reads this same object, so adding to or
     * sorting it changes the rows after the next notifyDataSetChanged.
     */
    private List<BaseUser> contactList;
    /**
     * Mirrors contactList for duplicate checks; an entry goes into both or neither, so a user
     * already shown is skipped when it arrives again. Matching relies on BaseUser equality.
     */
    private Set<BaseUser> contactSet;
    private ContactsAdapter contactsAdapter;
    private ListView contactsListView;
    private RelativeLayout emptyMessageHolder;
    private ProgressBar progressBar;


    /**
     * Listens for presence refresh broadcasts to refresh the list.
     */
    private BroadcastReceiver presenceRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate and removed in onDestroy; each broadcast re-sorts and redraws
            // the rows and hides the progress bar.
            updateList();
            hideProgress();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back button; the event still goes to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messaging_contacts);

        contactsPresenter = new ContactsPresenterImpl(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(presenceRefreshReceiver,
                new IntentFilter("presence_refresh"));

        amazonS3Client = AuthenticationUtils.getS3Client(this.getApplicationContext());

        contactsListView = (ListView) this.findViewById(R.id.contactsList);
        emptyMessageHolder = (RelativeLayout) this.findViewById(R.id.emptyMessageHolder);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        contactSet = new HashSet<BaseUser>();
        contactList = new ArrayList<BaseUser>();

        List<BaseUser> baseUserList = ContactProvider.getInstance().getBaseUserList();

        // Drops repeated entries from the provider while keeping first-seen order, so [A, B, A]
        // becomes [A, B] before sorting.
        for (BaseUser contact : baseUserList) {
            if (!contactSet.contains(contact)) {
                contactList.add(contact);
                contactSet.add(contact);
            }
        }

        Collections.sort(contactList, new ContactsComparator());
        contactsAdapter = new ContactsAdapter(this, contactList, amazonS3Client);

        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setOnItemClickListener(this);

        contactsPresenter.loadData(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(presenceRefreshReceiver);
    }

    @Override
    public void showError() {
        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void addItemsToList(List<BaseUser> contactList) {
        // The parameter shadows the field. This sorts the passed list in place with
        // ContactsComparator and appends entries not yet in contactSet to the field in that order.
        // The name sort in updateList sets the final order.
        Collections.sort(contactList, new ContactsComparator());
        for(BaseUser contact : contactList){
            if(!contactSet.contains(contact)){
                this.contactList.add(contact);
                contactSet.add(contact);
            }
        }
        updateList();
    }

    @Override
    public void updateList() {
        // Posting to the main looper keeps the sort and the adapter notification on the UI thread,
        // whichever thread calls this.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
                sortContactsAlphabetically();
                contactsAdapter.notifyDataSetChanged();
            }
        });
    }

    private void sortContactsAlphabetically() {
        Collections.sort(contactList, new Comparator<BaseUser>() {
            @Override
            public int compare(BaseUser lhs, BaseUser rhs) {
                // This is a plain String comparison, so it is case-sensitive: "Zoe" sorts before
                // "adam" because uppercase letters come first in UTF-16.
                return lhs.getProfileName().compareTo(rhs.getProfileName());
            }
        });
    }

    @Override
    public void navigateToConversation(BaseUser contact) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The JID is built from the user name and the IM host; for example, user name "ana" gives
        // "ana@" followed by Constants.IM_HOST.
        bundle.putString("jid", contact.getUserName() + "@" + Constants.IM_HOST);
        bundle.putString("profileName", contact.getProfileName());
        intent.putExtras(bundle);
        intent.setClass(this, MessagingConversationActivity.class);
        startActivity(intent);
        // finish() removes the contacts screen from the back stack once the conversation has
        // started.
        finish();
    }

    @Override
    public void showProgress() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void hideProgress() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmpty() {
        // The empty message replaces the list only when no contact has been added at all; if
        // ContactProvider supplied contacts, the list stays visible.
        if (contactList.isEmpty()) {
            contactsListView.setVisibility(View.GONE);
            emptyMessageHolder.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's contactList entry for that row.
        BaseUser contact = (BaseUser) parent.getItemAtPosition(position);
        navigateToConversation(contact);
    }
}
