/*
 * Shows the contacts from ContactProvider in a filterable list and opens the full profile of a
 * tapped contact. When the view is created, the provider's list is copied into a ConnectedAdapter
 * and two background tasks start: one builds an S3 client for the adapter, and the other reads
 * each contact's roster presence and redraws the list. A tap disables the list, stores the
 * contact's profile name and asks the presenter for details, which end in navigateToUserProfile or
 * showError. Two local broadcasts keep the list current: "presence_refresh" reloads it from the
 * provider, and "presence_update" only redraws it.
 */
package com.norlavio.android.people.connected;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.models.UserData;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.people.details.DisplayProfileActivity;
import com.norlavio.android.utils.EditTextImeBackListener;
import com.norlavio.android.utils.EditTextWithBack;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.utils.xmpp.ConnectionStatusHelper;
import com.norlavio.android.utils.xmpp.ContactProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * Serves as the ConnectedView for its presenter and as the listener for its own filter field, list
 * and clear button; the widget fields are assigned in onCreateView, so every method that touches
 * them relies on that having run.
 */
public class ConnectedFragment extends Fragment implements ConnectedView,
                                                           TextWatcher,
                                                           AdapterView.OnItemClickListener,
                                                           AdapterView.OnItemLongClickListener,
                                                           AbsListView.OnScrollListener,
                                                           View.OnClickListener,
                                                           View.OnFocusChangeListener,
                                                           EditTextImeBackListener {

    private final String TAG = ConnectedFragment.class.getName();
    private RelativeLayout emptyMessageHolder;
    private ConnectedPresenter presenter;
    private RelativeLayout contentHolder;
    private EditTextWithBack filterText;
    private ConnectedAdapter connectedAdapter;
    private ProgressBar progressBar;
    private TableLayout searchBar;
    private ImageView clearSearch;
    private ListView contactsList;
    private TextView dummyText;
    /**
     * Profile name of the last tapped contact, which compareAppProfileNameToResponseProfileName
     * checks against the name the server returns; it is null until the first tap.
     */
    private String profileName;


    public static ConnectedFragment newInstance() {
        ConnectedFragment fragment = new ConnectedFragment();
        return fragment;
    }

    /**
     * Hides two items of the inflated menu; findItem returns null for an id the menu lacks, and
     * the setVisible call would then throw.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchAgain = menu.findItem(R.id.action_search_again);
        searchAgain.setVisible(false);

        MenuItem nearbyFilterMenu = menu.findItem(R.id.action_nearby_filter);
        nearbyFilterMenu.setVisible(false);
    }


    public ConnectedFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the two items would stay
        // visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_connected, container, false);

        // The presenter is built per view, so a recreated view gets a new presenter and, through
        // it, a new worker.
        presenter = new ConnectedPresenterImpl(this);


        //register presence refresh receiver
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(presenceRefreshReceiver, new IntentFilter("presence_refresh"));

        //register roster refresh receiver
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(rosterRefreshReceiver, new IntentFilter("presence_update"));

        // The receivers were registered on the application context's LocalBroadcastManager.
        // onDestroyView must unregister them from that same instance.
        contentHolder = (RelativeLayout) view.findViewById(R.id.relativeContentHolder);
        clearSearch = (ImageView) view.findViewById(R.id.filterTextClear);
        filterText = (EditTextWithBack) view.findViewById(R.id.filterText);
        searchBar = (TableLayout) view.findViewById(R.id.searchBar);
        contactsList = (ListView) view.findViewById(R.id.contactsListView);
        dummyText = (TextView) view.findViewById(R.id.dummyText);

        emptyMessageHolder = (RelativeLayout) view.findViewById(R.id.emptyMessageHolder);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        clearSearch.setOnClickListener(this);
        filterText.addTextChangedListener(this);
        filterText.setOnEditTextImeBackListener(this);
        filterText.setOnFocusChangeListener(this);
        contactsList.setOnScrollListener(this);
        contactsList.setOnItemClickListener(this);
        contactsList.setOnItemLongClickListener(this);

        // Initial focus goes to dummyText and not to the filter field, so onFocusChange does not
        // hide the bottom menu as soon as the screen opens.
        dummyText.requestFocus();

        // Has to follow the findViewById calls, because populateList uses contactsList,
        // progressBar and the holders.
        populateList();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the profile screen lands here, which undoes the progress bar and the
        // disabled list that onItemClick left behind.
        hideProgress();
        contactsList.setEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each recreated view has exactly one
        // registration of each receiver.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(presenceRefreshReceiver);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(rosterRefreshReceiver);
    }

    /**
     * Logic for getting user profile by userName
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Leaves search mode by clearing the filter's focus and showing the bottom menu; any
        // exception, such as a host that is not a MainActivity, is ignored.
        try {
            filterText.clearFocus();
            ((MainActivity) getActivity()).setBottomMenuVisible(true);
        } catch (Exception e) {}

        try {
            showProgress();
            // The list stays disabled until showError or onResume enables it again, so a second
            // tap cannot start another lookup while one is running.
            contactsList.setEnabled(false);
            BaseUser baseUser = connectedAdapter.getItem(position);
            // Stored before the lookup so the server's answer can later be compared with the name
            // the list displayed.
            profileName = baseUser.getProfileName();
            presenter.getUserDetails(getActivity().getApplicationContext(), baseUser.getUserName());
        } catch (NullPointerException e) {}
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void showError() {
        Toast.makeText(getActivity(), "Failed to load user data", Toast.LENGTH_SHORT).show();
        // The failed lookup opens no screen, so the tapped list is usable again at once.
        hideProgress();
        contactsList.setEnabled(true);
    }

    @Override
    public void showEmpty() {
        // Unlike showContent, this also hides the progress bar, because an empty list has nothing
        // left to load.
        hideProgress();
        contentHolder.setVisibility(View.GONE);
        contactsList.setVisibility(View.GONE);
        emptyMessageHolder.setVisibility(View.VISIBLE);
    }


    @Override
    public void showContent() {
        contentHolder.setVisibility(View.VISIBLE);
        contactsList.setVisibility(View.VISIBLE);
        emptyMessageHolder.setVisibility(View.GONE);
    }

    @Override
    public void populateList() {
        showProgress();
        // The adapter receives its own ArrayList, but the elements are the same BaseUser objects
        // the provider holds: changes to those objects show after notifyDataSetChanged, while
        // added or removed contacts need updateList.
        CopyOnWriteArrayList<BaseUser> concurrentContacts = ContactProvider.getInstance().getBaseUserList();
        List<BaseUser> contacts = convertList(concurrentContacts);
        connectedAdapter = new ConnectedAdapter(getActivity(), contacts, null);
        contactsList.setAdapter(connectedAdapter);

        if(contacts.isEmpty()) {
            showEmpty();
        } else {
            showContent();
        }

        //initialize the s3 client
        try {
            // A task the pool rejects is skipped without notice, and the adapter then gets no S3
            // client.
            new InitS3Client(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {

        }

        try {
            // Runs in parallel with the S3 task and redraws the list once for each contact as its
            // presence is read.
            new SetContactsInitialPresence().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {

        }
    }

    @Override
    public void updateList() {
        // Posting to the main looper lets broadcast receivers and background tasks call this from
        // any thread, because the view work always runs on the UI thread.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CopyOnWriteArrayList<BaseUser> concurrentContacts = ContactProvider.getInstance().getBaseUserList();
                    List<BaseUser> contacts = convertList(concurrentContacts);

                    // Replaces the adapter's list with a new copy, which is how added or removed
                    // contacts appear.
                    connectedAdapter.setContactsList(contacts);
                    connectedAdapter.notifyDataSetChanged();

                    // Counts through the list's adapter after the swap: zero shows the empty
                    // message, and any other count shows the list.
                    if(contactsList.getAdapter().getCount() == 0) {
                        showEmpty();
                    } else {
                        showContent();
                    }
                } catch (NullPointerException e) {

                }
            }
        });
    }




    @Override
    public void refreshList() {
        // Only redraws the list: presence is written into the BaseUser objects the adapter already
        // holds, so no new list is needed.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
                try {
                    connectedAdapter.notifyDataSetChanged();
                } catch (NullPointerException e) {

                }
            }
        });
    }

    @Override
    public void showProgress() {
        // showProgress and hideProgress both post to the main looper, so callers on any thread can
        // use them and their effects apply in the order of the calls.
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
    public void navigateToUserProfile(BaseUser baseUser) {
        // Builds the Parcelable that DisplayProfileActivity receives, using the user returned by
        // the lookup.
        UserData userData = new UserData();
        userData.setProfileName(baseUser.getProfileName());
        userData.setUserName(baseUser.getUserName());

        Float floatDistance = new Float(baseUser.getDistance());
        // Float.MAX_VALUE and -1 both mean no distance, and either one becomes -1; a distance of
        // 2.5, for example, passes through unchanged.
        if(floatDistance != Float.MAX_VALUE && baseUser.getDistance() != -1) {
            userData.setDistance(baseUser.getDistance());
        } else {
            userData.setDistance(new Double(-1));
        }

        // Gender can arrive as an object or as a plain name; the object's name is used when the
        // object is present.
        if(baseUser.getGenderId() != null) {
            userData.setGender(baseUser.getGenderId().getName());
        } else {
            userData.setGender(baseUser.getGenderName());
        }

        userData.setCity(baseUser.getCity());

        if(baseUser.getStatusId() != null) {
            userData.setStatus(baseUser.getStatusId().getName());
        } else {
            userData.setStatus(baseUser.getStatusName());
        }

        userData.setAboutMe(baseUser.getAboutMe());

        Date birthday = new Date(baseUser.getBirthDayTimeStamp());
        LocalDate localDate = new LocalDate(birthday);
        LocalDate now = new LocalDate();
        // Only month and day are compared, so the flag is true on every anniversary of the
        // timestamp, whatever the year.
        if (localDate.getMonthOfYear() == now.getMonthOfYear() && localDate.getDayOfMonth() == now.getDayOfMonth()) {
            userData.setBirthday(true);
        } else {
            userData.setBirthday(false);
        }
        // As for nearby people: -1 means the user hides the birthday.
        userData.setShowBirthday(baseUser.getBirthDayTimeStamp() != -1);

        // Counts whole years only, so a person whose birthday falls tomorrow is one year younger
        // than the difference between the two year numbers.
        Years age = Years.yearsBetween(localDate, now);

        String lastActivityString = StringHelper.getLastActivityString(baseUser);

        userData.setAge(String.valueOf(age.getYears()));


        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        // Reads the setting from UserProfileProvider's profile, not from the looked-up contact;
        // "Nobody" blanks the last-activity text.
        if (userProfile.getShowLastActiveTimePermission().equals("Nobody")) {
            userData.setLastActivity("");
        } else {
            userData.setLastActivity(lastActivityString);
        }


        userData.setConnected(baseUser.isConnected());
        userData.setShowProfileGallery(baseUser.isShowProfileGallery());

        // Set to true for every contact opened from this list.
        userData.setCanReceiveMessage(true);

        // Only the progress bar is hidden here; the list is enabled again in onResume after the
        // user returns.
        hideProgress();

        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", userData);

        // The wallet status is added only when the user has one; otherwise the key is absent from
        // the bundle.
        if (baseUser.getWalletStatusId() != null) {
            bundle.putString("WALLET_STATUS", baseUser.getWalletStatusId().getName());
        }


        try {
            // If the fragment is detached, getActivity() returns null, the resulting
            // NullPointerException is caught and no screen opens.
            Context context = getActivity().getApplicationContext();
            if (context != null) {
                Intent intent = new Intent(context, DisplayProfileActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                showError();
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void compareAppProfileNameToResponseProfileName(String responseProfileName) {
        // Any difference, even one of letter case only, makes the presenter update the name
        // mapping; profileName has to be set by a tap before this runs.
        if(!profileName.equals(responseProfileName)) {
            presenter.onProfileNameChanged(getActivity().getApplicationContext());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Filters the adapter by the typed text; before the adapter exists, the
            // NullPointerException is ignored and nothing is filtered.
            connectedAdapter.getFilter().filter(s);
            connectedAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.filterTextClear) {
            // Clearing the text fires onTextChanged, which filters again with an empty string.
            filterText.setText("");
        }
    }

    /**
     * Iterating a CopyOnWriteArrayList reads a snapshot, so changes the provider makes during the
     * copy do not disturb it.
     */
    private List<BaseUser> convertList(CopyOnWriteArrayList<BaseUser> concurrentContacts) {
        List<BaseUser> contacts = new ArrayList<>();
        for (BaseUser baseUser : concurrentContacts) {
            contacts.add(baseUser);
        }

        return contacts;
    }

    @Override
    public void onImeBack(EditTextWithBack ctrl, String text) {
        // Handles the keyboard's back key the same way a list tap leaves search mode.
        try {
            filterText.clearFocus();
            ((MainActivity) getActivity()).setBottomMenuVisible(true);
        } catch (Exception e) {}
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only filterText registers this listener: gaining focus hides the bottom menu, and losing
        // focus shows it again.
        switch (v.getId()) {
            case R.id.filterText:
                if(hasFocus) {
                    try {
                        ((MainActivity) getActivity()).setBottomMenuVisible(false);
                    } catch (Exception e) {}
                } else {
                    try {
                        ((MainActivity) getActivity()).setBottomMenuVisible(true);
                    } catch (Exception e) {}
                }
                break;
        }
    }


    //broadcast receivers
    private BroadcastReceiver presenceRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };

    /**
     * Receives "presence_update" and only redraws the list.
     */
    private BroadcastReceiver rosterRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /**
     * Builds the S3 client off the main thread and passes it to the adapter; when getActivity()
     * returns null the client stays null and is passed on as null.
     */
    private class InitS3Client extends AsyncTask<Void, Void, AmazonS3Client> {
        Activity activity;

        private InitS3Client(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected AmazonS3Client doInBackground(Void... params) {
            AmazonS3Client amazonS3Client = null;
            try {
                amazonS3Client = AuthenticationUtils.getS3Client(ConnectedFragment.this.getActivity().getApplicationContext());
            } catch (NullPointerException e) {

            }

            return amazonS3Client;
        }

        @Override
        protected void onPostExecute(AmazonS3Client amazonS3Client) {
            // Runs on the UI thread once the client has been built, and also hides the progress
            // bar.
            connectedAdapter.setAmazonS3Client(amazonS3Client);
            hideProgress();
        }
    }

    /**
     * Class used to get initial presence for all contacts
     */
    private class SetContactsInitialPresence extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnection();
                if(connection != null) {
                    Roster roster = ConnectionProvider.getInstance().getRoster();

                    // Iterates the provider's list directly; its snapshot iteration means contacts
                    // added during the loop are not visited on this run.
                    for(BaseUser baseUser : ContactProvider.getInstance().getBaseUserList()) {
                        String jid = StringHelper.createJid(baseUser.getUserName());
                        Presence presence = roster.getPresence(jid);
                        ConnectionStatusHelper.setConnectionStatus(presence, baseUser);

                        // Redraws after each contact so statuses appear one by one; any of the
                        // caught exceptions ends the loop, and the remaining contacts keep their
                        // earlier status.
                        refreshList();
                    }
                }
            } catch (XMPPException | SmackException | IllegalArgumentException | NullPointerException e) {

            }
            return null;
        }
    }
}
