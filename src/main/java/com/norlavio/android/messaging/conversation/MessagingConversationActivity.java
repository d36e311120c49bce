/*
 * Runs one chat screen. It takes the peer jid and profile name from the launching intent, or from
 * shared preferences when there are no extras, and builds a presenter. It places a message-list
 * fragment and a keyboard fragment. Broadcast receivers turn connectivity, XMPP status, presence,
 * profile photo, trade permission and tutorial-closed events into calls on the presenter or the
 * keyboard fragment. Most banner changes are posted to the main looper, so they run on the UI
 * thread whatever thread calls them.
 */
package com.norlavio.android.messaging.conversation;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.handlers.photo.PhotoView;
import com.norlavio.android.messaging.conversation.keyboard.control.KeyboardFragment;
import com.norlavio.android.messaging.conversation.list.ConversationFragment;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.UserData;
import com.norlavio.android.people.details.DisplayProfileActivity;
import com.norlavio.android.tutorial.TutorialFragment;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;

/**
 * Serves as the presenter's view, as the click listener for the banner's dismiss button, and as
 * the conversation fragment's scroll listener through onScrollUp.
 */
public class MessagingConversationActivity extends BaseActivity implements
        MessagingConversationView, View.OnClickListener, ConversationFragment.ConversationFragmentScrollListener {

    private final String TAG = MessagingConversationActivity.class.getName();

    /**
     * Created in initControls. Every receiver, lifecycle callback and click handler below
     * dereferences it, so none of them may run before onCreate has reached that point.
     */
    private MessagingConversationPresenter presenter;

    /**
     * Both are created in initFragments. keyboardFragment then receives every enable, disable,
     * flag and keyboard show or hide call this activity makes.
     */
    private ConversationFragment conversationFragment;
    private KeyboardFragment keyboardFragment;

    private ActionBar actionBar;
    /**
     * Banner shown by the no-network, no-internet and connecting states. It is hidden again by
     * hideConnectionStatus, which the dismiss button also calls.
     */
    private RelativeLayout connectionStatusHolder;
    private TextView connectionStatus;
    private TextView connectionStatusDetail;
    private Button connectionStatusDismiss;
    private ProgressBar progressBar;

    private ProgressDialog progressDialog;
    private Bundle bundle;
    /**
     * Read once in initControls. Presence checks compare incoming users against
     * StringHelper.removeClient(jid), not against jid itself.
     */
    private String jid;
    private String profileName;

    private BroadcastReceiver networkConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a connectivity broadcast without it is treated as
            // connected and handed to the presenter to check the connection.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity)
                showNoNetworkConnectionStatus();
            else
                presenter.checkNetworkConnection(getApplicationContext());
        }
    };

    private BroadcastReceiver tutorialFragmentClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Brings the keyboard back once the tutorial overlay reports it has closed.
            keyboardFragment.showKeyboard();
        }
    };

    private BroadcastReceiver xmppConnectionUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is -1 when the extra is missing. No case matches -1, so the default branch
            // hides the banner and enables sending, the same as a connected state.
            int connectionStatus = intent.getIntExtra("xmpp_connection_status", -1);
            switch (connectionStatus) {
                case Constants.MARKER_APP_CONNECTION_CLOSED:
                case Constants.MARKER_APP_CONNECTION_CLOSEDONERROR:
                case Constants.MARKER_APP_RECONNECTION_FAILED:
                    // showDisconnectedStatus only disables sending, so these three states leave
                    // the banner text and visibility as they were.
                    showDisconnectedStatus();
                    disableSendControls();
                    break;
                case Constants.MARKER_APP_CONNECTING:
                case Constants.MARKER_APP_RECONNECTING:
                    showConnectingStatus();
                    disableSendControls();
                    break;
                case Constants.MARKER_APP_CONNECTED:
                case Constants.MARKER_APP_AUTHENTICATED:
                    hideConnectionStatus();
                    enableSendControls();
                    break;
                // showReconnectedStatus posts its hide and enable, so sending is enabled here at
                // once and again when that runnable runs.
                case Constants.MARKER_APP_RECONNECTION_SUCCESSFUL:
                    showReconnectedStatus();
                    enableSendControls();
                    break;
                default:
                    hideConnectionStatus();
                    enableSendControls();
            }
        }
    };

    private BroadcastReceiver presenceUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String user = intent.getStringExtra("jid");
            String status = intent.getStringExtra("presence_status");
            // Broadcasts without a jid are dropped. Example: status "Hidden" sets an empty status,
            // "Away" is passed on unchanged, and a null or empty status makes updatePresenceStatus
            // ask the presenter again.
            if (user != null) {
                if (status != null && !status.isEmpty())
                    if (status.equals("Hidden"))
                        setPresenceStatus(user, "");
                    else
                        setPresenceStatus(user, status);
                else
                    updatePresenceStatus(user);
            }
        }
    };

    private BroadcastReceiver profilePhotoUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshProfilePhoto();
        }
    };

    private BroadcastReceiver canTradeUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to true, so a can_trade broadcast without the extra enables trading.
            boolean canTrade = intent.getBooleanExtra("can_trade", true);
            updateSendTradeFlag(canTrade);
        }
    };

    // ------------------------------------------------------------------------
    // Activity life cycle
    // ------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging_conversation);
        // Order matters. initControls sets jid, profileName, presenter and the views.
        // initFragments needs jid and profileName. The receivers registered next touch
        // keyboardFragment and presenter, and initChecks needs the presenter.
        initControls();
        initFragments();
        initBroadcastReceivers();
        initChecks();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume refreshes the message count and marks this jid as the active user. It asks
        // for the current trade status and deletes the notification tracker, passing profileName
        // rather than jid.
        super.onResume();
        // update message count
        presenter.updateTotalMessageCount(getApplicationContext(), jid);
        // note active user
        presenter.noteActiveUser(jid);
        // check trade status
        presenter.queryForUpdatedTradeStatus(getApplicationContext(), jid);
        // clear notification
        presenter.deleteNotificationTracker(getApplicationContext(), profileName);
        // send gift tutorial
        boolean btVisibled = !SharedPreferencesProvider.isSendGiftTutorialSeen();
        // The tutorial is added on every resume for as long as SharedPreferencesProvider reports
        // it as not yet seen.
        if(btVisibled){
            showSendGiftTutorial();
        }
    }

    @Override
    protected void onDestroy() {
        // removeActiveUser undoes noteActiveUser from onResume. Each receiver is unregistered
        // through the same manager it was registered with: the context for connectivity,
        // LocalBroadcastManager for the rest.
        super.onDestroy();
        // remove active user
        presenter.removeActiveUser();
        // dismiss rather than hide, so the dialog's window goes away with the activity.
        progressDialog.dismiss();
        // unregister broadcast receivers
        unregisterReceiver(networkConnectionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tutorialFragmentClosedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(presenceUpdateBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profilePhotoUpdateBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(xmppConnectionUpdateBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(canTradeUpdateBroadcastReceiver);
    }

    // ------------------------------------------------------------------------
    // Initialization
    // ------------------------------------------------------------------------

    @Override
    public void showSendGiftTutorial(){
        // Adds a TutorialFragment over R.id.root with argument tt set to 2, on the back stack
        // under an empty tag, so onBackPressed pops it instead of leaving the screen.
        String tag = "";
        FragmentManager fm = getSupportFragmentManager();
        Bundle b = new Bundle();
        b.putInt("tt", 2);
        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(b);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.root, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    @Override
    public void compareAppProfileNameToResponseProfileName(String responseProfileName) {
        // Called with the name from a profile response. Example: a screen opened with "a" that
        // receives "b" triggers onProfileNameChanged, while equal strings do nothing.
        if (!profileName.equals(responseProfileName))
            presenter.onProfileNameChanged(getApplicationContext());
    }

    /**
     * Runs once per creation, after the receivers exist, and asks the presenter about uploads and
     * downloads still pending for this jid.
     */
    private void initChecks() {
        // check for pending uploads
        presenter.queryForPendingUploads(getApplicationContext(), jid);
        // check for pending downloads
        presenter.queryForPendingDownloads(getApplicationContext(), jid);
    }

    private void initControls() {
        // get profile
        bundle = getIntent().getExtras();
        // Intent extras win. A key missing from present extras leaves jid or profileName null,
        // while the preferences path falls back to empty strings.
        if (bundle != null) {
            jid = bundle.getString("jid");
            profileName = bundle.getString("profileName");
        } else {
            // get from local prefs
            SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
            jid = sharedPreferences.getString("jid", "");
            profileName = sharedPreferences.getString("profileName", "");
        }

        // create conversation
        presenter = new MessagingConversationPresenterImpl(this);
        // createChat and loadUserData need presenter and jid set first. loadUserData gets false
        // here and true when the profile photo is tapped.
        presenter.createChat(jid);
        presenter.loadUserData(getApplicationContext(), jid, false);

        // init action bar
        actionBar = getActionBar();
        // The custom view must be installed before the next line looks up R.id.profilePhoto inside
        // it.
        setupActionBar(presenter.createActionBarView(this, jid, profileName),
                presenter.createActionBarLayout());
        PhotoView profileImage = (PhotoView) actionBar.getCustomView().findViewById(R.id.profilePhoto);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until hideProgress is called.
                showProgress();
                presenter.loadUserData(getApplicationContext(), jid, true);
            }
        });

        // init connection status controls
        connectionStatusHolder = (RelativeLayout) findViewById(R.id.connectionStatusHolder);
        connectionStatus = (TextView) findViewById(R.id.connectionStatus);
        connectionStatusDetail = (TextView) findViewById(R.id.connectionStatusDetail);
        connectionStatusDismiss = (Button) findViewById(R.id.connectionStatusDismiss);
        connectionStatusDismiss.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot close it. Only hideProgress or onDestroy removes
        // it.
        progressDialog.setCancelable(false);
    }

    /**
     * CONNECTIVITY_ACTION is a system broadcast, so it is registered through the context. The
     * other five use LocalBroadcastManager and only hear broadcasts sent inside this app process.
     */
    private void initBroadcastReceivers() {
        // initialize network receiver for connectivity changes
        registerReceiver(networkConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // initialize tutorial fragment closed receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(tutorialFragmentClosedReceiver,
                new IntentFilter("tutorial_closed"));
        // initialize presence update receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(presenceUpdateBroadcastReceiver,
                new IntentFilter("presence_update"));
        // initialize profile photo updated receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(profilePhotoUpdateBroadcastReceiver,
                new IntentFilter("profile_photo_update"));
        // initialize xmppConnectionStatusReceiver receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(xmppConnectionUpdateBroadcastReceiver,
                new IntentFilter("xmpp_status_update"));
        // initialize trade status update receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(canTradeUpdateBroadcastReceiver,
                new IntentFilter("can_trade"));
    }

    private void initFragments() {
        // add conversation fragment to the container
        FragmentManager fragmentManager = getSupportFragmentManager();
        // These are two separate transactions, committed in this order. Both use replace, so any
        // fragment already in conversationFragmentHolder or conversationKeyboardHolder is
        // removed first.
        FragmentTransaction conversationFragmentTransaction = fragmentManager.beginTransaction();
        FragmentTransaction keyboardFragmentTransaction = fragmentManager.beginTransaction();
        // Kept in fields so later callbacks reach the fragments directly instead of looking them
        // up by container id.
        conversationFragment = ConversationFragment.newInstance(jid);
        keyboardFragment = KeyboardFragment.newInstance(jid, profileName);
        conversationFragmentTransaction.replace(R.id.conversationFragmentHolder, conversationFragment);
        conversationFragmentTransaction.commit();
        keyboardFragmentTransaction.replace(R.id.conversationKeyboardHolder, keyboardFragment);
        keyboardFragmentTransaction.commit();

    }

    // ------------------------------------------------------------------------
    // Navigation
    // ------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // A non-empty back stack means a fragment added with addToBackStack, such as the gift
        // tutorial, is on top. Popping it returns to the chat and shows the keyboard again.
        boolean fragmentPopped = fm.getBackStackEntryCount() != 0;
        if (fragmentPopped) {
            fm.popBackStack();
            keyboardFragment.showKeyboard();
        } else {
            // Clears the active user before the activity finishes. onDestroy calls
            // removeActiveUser again.
            presenter.removeActiveUser();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The Up arrow hides the keyboard and then takes the back path. The method still
            // returns the superclass result rather than true.
            keyboardFragment.hideKeyboard();
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void setupActionBar(View view, ActionBar.LayoutParams layout) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        // Up must be enabled for android.R.id.home to reach onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setCustomView(view, layout);
    }

    // ------------------------------------------------------------------------
    // Conversation update
    // ------------------------------------------------------------------------

    @Override
    public void updateConversationList(Conversation conversation) {
        // Updates the given conversation item's status first, then refreshes the whole list.
        conversationFragment.updateItemStatus(conversation);
        conversationFragment.updateList();
    }

    // ------------------------------------------------------------------------
    // Presence update
    // ------------------------------------------------------------------------

    @Override
    public void setPresenceStatus(final String user, final String status) {
        // Only presence for this chat's peer is applied, and other users are ignored. The
        // presenter sets the status on the main looper.
        if (user.equals(StringHelper.removeClient(jid))) {
            Handler refresh = new Handler(Looper.getMainLooper());
            refresh.post(new Runnable() {
                public void run() {
                    presenter.setPresenceStatus(status);
                }
            });
        }
    }

    @Override
    public void updatePresenceStatus(final String user) {
        // Inflates a new copy of the action bar layout and hands its profileStatus view to the
        // presenter. Any exception is swallowed.
        if (user.equals(StringHelper.removeClient(jid))) {
            try {
                // get status text view
                LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
                View view = layoutInflater.inflate(R.layout.action_bar_messaging_conversation, null);
                TextView profileStatus = (TextView) view.findViewById(R.id.profileStatus);
                presenter.updatePresenceStatus(getApplicationContext(), profileStatus, user);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public void refreshProfilePhoto() {
        // set new profile image (in UI thread)
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                presenter.refreshProfilePhoto();
            }
        });
    }
    // ------------------------------------------------------------------------
    // Profile
    // ------------------------------------------------------------------------

    @Override
    public void navigateToUserProfile(UserData userData) {
        // Null user data is ignored. WALLET_STATUS is added only when a wallet status id exists,
        // so DisplayProfileActivity may get the profile without it.
        if (userData != null) {
            Intent showProfileIntent = new Intent(this, DisplayProfileActivity.class);
            Bundle showProfileBundle = new Bundle();
            showProfileBundle.putParcelable("user_profile", userData);
            if (userData.getWalletStatusId() != null)
                showProfileBundle.putString("WALLET_STATUS", userData.getWalletStatusId().getName());
            showProfileIntent.putExtras(showProfileBundle);
            startActivity(showProfileIntent);
        }
    }

    // ------------------------------------------------------------------------
    // Dialogs
    // ------------------------------------------------------------------------

    @Override
    public void showNoNetworkConnectionStatus() {
        // On the main looper this shows the black no-network banner and disables sending. It then
        // clears the peer's status, and passing removeClient(jid) makes the peer check in
        // setPresenceStatus match.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                connectionStatusHolder.setBackgroundColor(getResources().getColor(R.color.black_transparent));
                connectionStatus.setText(getString(R.string.label_connection_status_no_network));
                connectionStatusDetail.setText(getString(R.string.label_connection_status_no_network_detail));
                // Visibility changes only from GONE, so an INVISIBLE banner stays hidden while its
                // text updates.
                if (connectionStatusHolder.getVisibility() == View.GONE)
                    connectionStatusHolder.setVisibility(View.VISIBLE);
                keyboardFragment.disableSendControls();
            }
        });
        setPresenceStatus(StringHelper.removeClient(jid), "");
    }

    @Override
    public void showNoInternetConnectionStatus() {
        // Same as the no-network banner, but with no-internet text and without clearing the
        // presence status.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                connectionStatusHolder.setBackgroundColor(getResources().getColor(R.color.black_transparent));
                connectionStatus.setText(getString(R.string.label_connection_status_no_internet));
                connectionStatusDetail.setText(getString(R.string.label_connection_status_no_internet_detail));
                if (connectionStatusHolder.getVisibility() == View.GONE)
                    connectionStatusHolder.setVisibility(View.VISIBLE);
                keyboardFragment.disableSendControls();
            }
        });
    }

    @Override
    public void showConnectingStatus() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                // The connecting state uses the main_transparent background, where the two failure
                // states use black_transparent.
                connectionStatusHolder.setBackgroundColor(getResources().getColor(R.color.main_transparent));
                connectionStatus.setText(getString(R.string.label_connection_status_connecting));
                connectionStatusDetail.setText(getString(R.string.label_connection_status_connecting_detail));
                if (connectionStatusHolder.getVisibility() == View.GONE)
                    connectionStatusHolder.setVisibility(View.VISIBLE);
                keyboardFragment.disableSendControls();
            }
        });
    }

    @Override
    public void showDisconnectedStatus() {
        // Disables sending directly, without posting and without touching the banner.
        keyboardFragment.disableSendControls();
    }

    @Override
    public void showReconnectedStatus() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                // hideConnectionStatus posts a second runnable, so sending is enabled first and
                // the banner is hidden one message later.
                hideConnectionStatus();
                enableSendControls();
            }
        });
    }

    @Override
    public void hideConnectionStatus() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                // Hiding the banner, from a connected status or from the dismiss button, also asks
                // the presenter to create the chat for jid again.
                connectionStatusHolder.setVisibility(View.GONE);
                presenter.createChat(jid);
            }
        });
    }

    @Override
    public void updateSendMessageFlag(boolean canSendMessages) {
        // These four setters forward straight to the keyboard fragment.
        keyboardFragment.updateSendMessageFlag(canSendMessages);
    }

    @Override
    public void updateSendGiftFlag(boolean canSendGift) {
        keyboardFragment.updateSendGiftFlag(canSendGift);
    }

    @Override
    public void updateSendTradeFlag(boolean canSendTrade) {
        keyboardFragment.updateSendTradeFlag(canSendTrade);
    }

    @Override
    public void updateRecipientGender(boolean isMale) {
        keyboardFragment.updateRecipientGender(isMale);
    }

    @Override
    public void showProgress() {
        progressDialog.setMessage(getString(R.string.loading_profile));
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // hide rather than dismiss keeps the dialog for reuse by showProgress. The isShowing check
        // makes repeated calls do nothing.
        if (progressDialog.isShowing())
            progressDialog.hide();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(MessagingConversationActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showInvalidAccountMessage() {
        showMessage(getString(R.string.label_load_account_failed));
    }

    @Override
    public void enableSendControls() {
        keyboardFragment.enableSendControls();
    }

    @Override
    public void disableSendControls() {
        keyboardFragment.disableSendControls();
    }

    @Override
    public void onClick(View view) {
        // Only the banner's dismiss button is registered with this listener.
        switch (view.getId()) {
            case R.id.connectionStatusDismiss:
                hideConnectionStatus();
                break;
        }
    }

    @Override
    public void onScrollUp() {
        // Scrolling the list up hides the keyboard and resets the keyboard fragment's menu.
        keyboardFragment.hideKeyboard();
        keyboardFragment.resetMenu();
    }
}
