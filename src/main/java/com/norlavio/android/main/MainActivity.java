/*
 * Hosts the main screen: a bottom menu fragment, one content fragment at a time in
 * contentHolderMain, a right-side drawer that lists notifications, and a connection status banner.
 * onCreate wires views, receivers and the presenter in a fixed order, then picks the first content
 * fragment from intent extras or the saved "last_tab" preference, and onStart and onResume
 * highlight the matching menu button. The action bar title set by each fragment loader records
 * which screen is showing, and back handling, keyboard handling and bottom bar visibility all
 * branch on it. Notifications arrive by local broadcast or from the presenter and are kept in one
 * list shared by the drawer adapter and the action bar badge. A Play Services LocationClient feeds
 * fixes to AppLocationManager, and whether updates are active is carried across pause and resume
 * in shared preferences.
 */
package com.norlavio.android.main;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.connect.ConnectFragment;
import com.norlavio.android.home.HomeMenuFragment;
import com.norlavio.android.login.SecurityPinActivity;
import com.norlavio.android.main.menu.MenuFragment;
import com.norlavio.android.messaging.contacts.ContactsActivity;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.messaging.conversations.list.ConversationsFragment;
import com.norlavio.android.messaging.conversations.list.actions.DeleteDialogFragment;
import com.norlavio.android.models.Conversations;
import com.norlavio.android.models.Notification;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.people.PeopleFragment;
import com.norlavio.android.tutorial.TutorialFragment;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.NotificationComparator;
import com.norlavio.android.utils.RateMeMaybe.RateMeMaybe;
import com.norlavio.android.utils.SoftKeyboardStateHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.GiftProvider;
import com.norlavio.android.utils.data.NetworkStateProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.updatechecker.AppUpdateCheckerListener;
import com.norlavio.android.utils.updatechecker.AppUpdatePrompt;
import com.norlavio.android.utils.xmpp.AppRosterListener;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.utils.xmpp.ConnectionRequestListener;
import com.norlavio.android.utils.xmpp.ConversationsProvider;
import com.norlavio.android.wallet.WalletFragment;
import com.norlavio.android.workers.AppUpdateCheckerTask;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Acts as the view for MainActivityPresenter and as the callback target for the menu, conversation
 * list, delete dialog, notification rows, keyboard helper and location client, so most callbacks
 * below come from those collaborators rather than from the framework.
 */
public class MainActivity extends BaseActivity implements MainActivityView,
        MenuFragment.MenuFragmentClickListener,
        ConversationsFragment.ConversationsClickListener,
        DeleteDialogFragment.DeleteDialogFragmentListener,
        ConnectionRequestListener,
        View.OnClickListener,
        SoftKeyboardStateHelper.SoftKeyboardStateListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    private RelativeLayout connectionStatusHolder;

    /**
     * Built once in initLocationProvider and reused each time the client connects, so interval and
     * priority stay the same across restarts.
     */
    private LocationRequest locationRequest;
    /**
     * True once requestLocationUpdates has been called on the current connection; onConnected
     * checks it to avoid asking twice, and onPause, onStop and onResume sync it with the
     * "location_updates_on" preference.
     */
    private boolean updatesRequested;
    private LocationClient locationClient;

    private DrawerLayout drawerLayout;
    private ListView notificationListView;
    /**
     * Backing list for the drawer; the adapter, the badge count and the empty prompt all read this
     * same instance, so any change must be followed by updateNotificationList to keep them in
     * step. It is null until initControls runs.
     */
    private List<Notification> notificationList;
    private NotificationAdapter notificationAdapter;
    private MainActivityPresenter mainActivityPresenter;

    /**
     * Held after onCreateOptionsMenu so updateNotificationBadge can reach the badge views; before
     * the menu is inflated it is null and the badge update does nothing.
     */
    private MenuItem notificationsMenu;

    private TextView textViewNotificationPrompt;

    private TextView connectionStatus;
    private TextView connectionStatusDetail;

    private ConnectFragment connectFragment;
    private HomeMenuFragment homeMenuFragment;
    private MenuFragment menuFragment;

    private WalletFragment walletFragment;
    private ConversationsFragment conversationsFragment;
    private SoftKeyboardStateHelper keyboardStateHelper;


    /**
     * Receives single notifications over LocalBroadcastManager under the action
     * "notification_received" and routes them through the deduplicating add path.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Notification notification = intent.getParcelableExtra("notification_received");
            addItemToNotificationList(notification);
        }
    };

    /**
     * Set from the "is_first_time" extra in loadExistingBundles; while true the People tab is
     * loaded and selected, and onStart clears it after the first selection.
     */
    private boolean isFirstTime = false;
    private boolean isConnected = false;
    /**
     * Fires on the local "auto_subscribe_redirect" action: marks the activity as connected, saves
     * the People tab as last tab and switches to it, so a later resume restores People.
     */
    private BroadcastReceiver redirectToConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isConnected = true;
            SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putInt("last_tab", Constants.MARKER_PEOPLE_TAB);

            loadPeopleFragment();

            editor.apply();
        }
    };

    /**
     * Shared by every load*Fragment method; each call overwrites both fields with a fresh manager
     * lookup and a new transaction, so neither holds state between calls.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * Copied from isFirstTime in loadExistingBundles; while true, onResume does not show the push
     * notification tutorial.
     */
    private boolean showPushTutorial = false;

    /**
     * Which screen the launching intent asked for via "tab_to_show"; -1 means none. onStart and
     * onResume consume it, and onStart overwrites the connection request value after opening the
     * drawer so it is not replayed.
     */
    private int tabToShow = -1;
    /**
     * Last tab read from preferences, compared against the MARKER_*_TAB constants when restoring
     * the selected screen.
     */
    private int lastTab = -1;

    /**
     * The edit profile screen is detected by the action bar title, not by fragment state; in that
     * case back leaves edit mode and shows the bottom bar without leaving the screen.
     */
    @Override
    public void onBackPressed() {
        boolean screenOnProfileEditMode = false;
        boolean hasTutorialVisible = true;

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            screenOnProfileEditMode = actionBar.getTitle().equals(getString(R.string.title_edit_profile));
        }

        if (screenOnProfileEditMode) {
            homeMenuFragment.disableEditProfile();
            setBottomMenuVisible(true);
        } else {
            FragmentManager manager = getSupportFragmentManager();

            // A non-empty back stack means an overlay such as the tutorial fragment, which is
            // added with addToBackStack, is on top; popping it removes just that overlay. With an
            // empty stack the default behaviour finishes the activity.
            if (manager.getBackStackEntryCount() == 0) {
                hasTutorialVisible = false;
            }

            if (hasTutorialVisible) {
                manager.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        setBottomMenuVisible(false);
    }

    /**
     * Brings the bottom bar back when the keyboard closes, except in profile edit mode where it
     * must stay hidden; setBottomMenuVisible may still override this per screen.
     */
    @Override
    public void onSoftKeyboardClosed() {
        boolean screenOnProfileEditMode = false;
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            screenOnProfileEditMode = actionBar.getTitle().equals(getString(R.string.title_edit_profile));
        }

        if (screenOnProfileEditMode) {
            setBottomMenuVisible(false);
        } else {
            setBottomMenuVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messaging_conversations_actions, menu);
        notificationsMenu = menu.findItem(R.id.action_notifications);

        // The same item as notificationsMenu. A custom action view takes its own clicks, so the
        // drawer toggle is attached to that view here as well as handled in onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.action_notifications);

        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.openDrawer(Gravity.END);
                } else {
                    drawerLayout.closeDrawer(Gravity.END);
                }
            }
        });

        // The menu may be inflated after notifications have already arrived, so the badge is
        // refreshed from the current list size right away.
        updateNotificationBadge();

        return true;
    }

    /**
     * The drawer sits at Gravity.END; this opens it when closed and closes it when open.
     */
    @Override
    public void toggleDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.openDrawer(Gravity.END);
        } else {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    /**
     * Lays the tutorial over the whole R.id.root layout and puts it on the back stack, which is
     * what lets onBackPressed pop it instead of finishing.
     */
    @Override
    public void showPushNotificationTutorial() {
        FragmentManager manager = getSupportFragmentManager();

        Bundle bundle = new Bundle();
        bundle.putInt("tt", 3);

        TutorialFragment tutorialFragment = new TutorialFragment();
        tutorialFragment.setArguments(bundle);

        FragmentTransaction transaction = manager.beginTransaction();

        transaction.add(R.id.root, tutorialFragment, "");
        transaction.addToBackStack("");
        transaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()) {
            case R.id.action_compose:
                navigateToContacts();
                break;

            case R.id.action_notifications:
                toggleDrawer();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * The menu label text is compared with string resources to pick a screen, so labels passed by
     * MenuFragment must match these resources exactly. Each branch records the chosen tab as
     * "last_tab" before the editor is applied at the end.
     */
    @Override
    public void onMenuItemSelected(String menu) {
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (menu.equals(getResources().getString(R.string.menu_home))) {
            editor.putInt("last_tab", Constants.MARKER_HOME_TAB);
            loadHomeFragment();
        } else if (menu.equals(getResources().getString(R.string.menu_wallet))) {
            boolean requirePinBeforeShowingWallet = false;
            // The wallet is protected only when the stored "pin_key" value equals "check_wallet";
            // a missing key yields "" and the wallet opens directly.
            String securedPin = sharedPreferences.getString("pin_key", "");

            if (!securedPin.equals("") && securedPin.equals("check_wallet")) {
                requirePinBeforeShowingWallet = true;
            }

            // When a PIN is required nothing is written to "last_tab" here; onActivityResult saves
            // the wallet tab and loads it only after SecurityPinActivity returns RESULT_OK.
            if (requirePinBeforeShowingWallet) {
                startActivityForResult(new Intent(this,
                                SecurityPinActivity.class),
                        Constants.REQUEST_CODE_CONFIRM_PIN
                );
            } else {
                editor.putInt("last_tab", Constants.MARKER_WALLET_TAB);
                loadWalletFragment();
            }
        } else if (menu.equals(getResources().getString(R.string.menu_connect))) {
            editor.putInt("last_tab", Constants.MARKER_CONNECT_TAB);
            loadConnectFragment();
        } else if (menu.equals(getResources().getString(R.string.menu_people))) {
            editor.putInt("last_tab", Constants.MARKER_PEOPLE_TAB);
            loadPeopleFragment();
        } else if (menu.equals(getResources().getString(R.string.menu_messages))) {
            editor.putInt("last_tab", Constants.MARKER_MESSAGES_TAB);
            loadMessageFragment();
        }

        editor.apply();
    }

    /**
     * Opens a conversation; the tag is passed through StringHelper.removeClient before it is used
     * as "jid", unlike onSendMessageClick, which passes the notification's jid unchanged.
     */
    @Override
    public void onConversationsItemSelected(Conversations item) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("jid", StringHelper.removeClient(item.getTag()));
        bundle.putString("profileName", item.getProfileName());

        intent.putExtras(bundle);
        intent.setClass(this, MessagingConversationActivity.class);
        startActivity(intent);
    }

    /**
     * Must run before initNotificationsList and before any notification arrives, since it creates
     * notificationList and finds the list view and prompt.
     */
    @Override
    public void initControls() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        notificationListView = (ListView) findViewById(R.id.notificationList);
        notificationList = new ArrayList<>();

        textViewNotificationPrompt = (TextView) findViewById(R.id.main_textview_notification_prompt);

        connectionStatusHolder = (RelativeLayout) findViewById(R.id.connectionStatusHolder);
        connectionStatus = (TextView) findViewById(R.id.connectionStatus);
        connectionStatusDetail = (TextView) findViewById(R.id.connectionStatusDetail);

        Button connectionStatusDismiss = (Button) findViewById(R.id.connectionStatusDismiss);

        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

        // If the provider has no SharedPreferences yet, edit() throws NullPointerException; it is
        // swallowed so startup continues and the stale "user_on_chat" key simply stays.
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (sharedPreferences.contains("user_on_chat")) {
                editor.remove("user_on_chat");
                editor.apply();
            }

        } catch (NullPointerException ignored) {

        }

        connectionStatusDismiss.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        AppRosterListener.getInstance().setContext(getApplicationContext());
        NetworkStateProvider.getInstance(); // instantiates the network state provider
    }

    /**
     * The menu fragment is attached here, before loadExistingBundles reads the intent, so it is
     * created with the isFirstTime value held at this point. The four content fragments are
     * created as instances only; each loader later replaces its field with a new instance.
     */
    @Override
    public void initFragments() {

        loadMenuFragment(this.isFirstTime);

        homeMenuFragment = HomeMenuFragment.newInstance();
        walletFragment = WalletFragment.newInstance();
        connectFragment = ConnectFragment.newInstance();
        conversationsFragment = ConversationsFragment.newInstance();

    }

    @Override
    public void initNotificationsList() {
        notificationAdapter = new NotificationAdapter(this, notificationList, this);
        notificationListView.setAdapter(notificationAdapter);
    }

    /**
     * Logs in the stored profile via the presenter, then binds the adapter. Until this runs
     * notificationAdapter is null, and updateNotificationList only updates the empty prompt.
     */
    @Override
    public void initNetworkDependentElements() {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        mainActivityPresenter.loginUser(userProfile);
        initNotificationsList();
    }

    /**
     * The bar's visibility depends on the current screen as read from the action bar title, and
     * each recognised screen also re-highlights its menu button. Messages and Wallet always show
     * the bar. People hides it only when "last_people_tab" is 0 or 2; for example with tab 1 and
     * visible false the bar stays shown. Any other title, including the profile title set by
     * loadHomeFragment, applies the requested visibility directly.
     */
    public void setBottomMenuVisible(boolean visible) {
        int visibility;

        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        int tab = 0;

        ActionBar actionBar = getActionBar();
        // Unlike onBackPressed, this dereferences the action bar without a null check, so it needs
        // an action bar with a title set.
        String title = actionBar.getTitle().toString();

        if (title.equals(getString(R.string.menu_messages))) {
            findViewById(R.id.bottomMenuBar).setVisibility(View.VISIBLE);
            menuFragment.selectMessagesMenuButton();
        } else if (title.equals(getString(R.string.menu_people))) {
            android.content.SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
            tab = sharedPreferences.getInt("last_people_tab", 0);

            if (tab == 2 || tab == 0) {
                findViewById(R.id.bottomMenuBar).setVisibility(visibility);
            } else {
                findViewById(R.id.bottomMenuBar).setVisibility(View.VISIBLE);
            }

            menuFragment.selectPeopleMenuButton();

        } else if (title.equals(getString(R.string.menu_wallet))) {
            findViewById(R.id.bottomMenuBar).setVisibility(View.VISIBLE);
            menuFragment.selectWalletMenuButton();
        } else {
            findViewById(R.id.bottomMenuBar).setVisibility(visibility);
        }
    }

    public void showBottomMenu() {
        findViewById(R.id.bottomMenuBar).setVisibility(View.VISIBLE);
    }

    public void hideBottomMenu() {
        findViewById(R.id.bottomMenuBar).setVisibility(View.GONE);
    }

    @Override
    public void navigateToContacts() {
        Intent intent = new Intent();
        intent.setClass(this, ContactsActivity.class);
        startActivity(intent);
    }

    /**
     * The replace uses the tag "MenuFragment" in bottomMenuBar. If the commit is refused with
     * IllegalStateException, menuFragment is still reassigned to the new, unattached instance.
     */
    @Override
    public void loadMenuFragment(boolean isFirstTime) {
        try {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            menuFragment = MenuFragment.newInstance(isFirstTime);
            fragmentTransaction.replace(R.id.bottomMenuBar, menuFragment, "MenuFragment");
            fragmentTransaction.commit();
        } catch (IllegalStateException ignored) {

        }
    }

    /**
     * Each content loader builds a new fragment, replaces whatever is in contentHolderMain and
     * sets the title that other methods use to detect the screen. Home sets the profile title, not
     * the home menu label. An IllegalStateException from commit is swallowed and leaves the
     * previous screen and title in place.
     */
    @Override
    public void loadHomeFragment() {
        try {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            homeMenuFragment = HomeMenuFragment.newInstance();
            fragmentTransaction.replace(R.id.contentHolderMain, homeMenuFragment);
            fragmentTransaction.commit();

            setTitle(getString(R.string.menu_profile));
        } catch (IllegalStateException ignored) {

        }
    }

    @Override
    public void loadWalletFragment() {
        try {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            walletFragment = WalletFragment.newInstance();
            fragmentTransaction.replace(R.id.contentHolderMain, walletFragment);
            fragmentTransaction.commit();

            setTitle(getString(R.string.menu_wallet));
        } catch (IllegalStateException ignored) {

        }
    }

    @Override
    public void loadConnectFragment() {
        try {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            connectFragment = ConnectFragment.newInstance();
            fragmentTransaction.replace(R.id.contentHolderMain, connectFragment);
            fragmentTransaction.commit();

            setTitle(getString(R.string.menu_connect));
        } catch (IllegalStateException ignored) {

        }
    }

    @Override
    public void loadMessageFragment() {
        try {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            conversationsFragment = ConversationsFragment.newInstance();
            fragmentTransaction.replace(R.id.contentHolderMain, conversationsFragment);
            fragmentTransaction.commit();

            setTitle(getString(R.string.menu_messages));
        } catch (IllegalStateException ignored) {

        }
    }

    /**
     * The People fragment gets the current isFirstTime and isConnected flags as arguments. It is
     * committed with commitAllowingStateLoss, so the switch goes through even after state has been
     * saved, as can happen when the redirect broadcast arrives in the background; the other
     * loaders use commit.
     */
    @Override
    public void loadPeopleFragment() {
        try {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            Bundle peopleArgs = new Bundle();

            peopleArgs.putBoolean("is_first_time", this.isFirstTime);
            peopleArgs.putBoolean("is_connected", this.isConnected);

            PeopleFragment peopleFragment = PeopleFragment.newInstance();
            peopleFragment.setArguments(peopleArgs);

            fragmentTransaction.replace(R.id.contentHolderMain, peopleFragment, PeopleFragment.TAG);
            fragmentTransaction.commitAllowingStateLoss();

            setTitle(getString(R.string.menu_people));
        } catch (IllegalStateException ignored) {

        }
    }

    /**
     * Appends in bulk without the duplicate check or sort done by addItemToNotificationList, and
     * does nothing while the list is null.
     */
    @Override
    public void addItemsToNotificationList(List<Notification> notificationList) {
        if (this.notificationList != null) {
            for (Notification notification : notificationList) {
                this.notificationList.add(notification);
            }

            updateNotificationList();
        }
    }

    /**
     * A notification is skipped as a duplicate when owner, jid, message and type name all match an
     * existing entry. The list is sorted with NotificationComparator and the views refreshed even
     * when nothing was added.
     */
    @Override
    public void addItemToNotificationList(Notification notification) {
        try {
            if (this.notificationList != null) {
                boolean dirtyNotification = false;

                for (Notification currentNotification : notificationList) {
                    if (currentNotification.getOwner().equals(notification.getOwner())
                            && currentNotification.getJid().equals(notification.getJid())
                            && currentNotification.getMessage().equals(notification.getMessage())
                            && currentNotification.getNotificationType().getName().equals(notification.getNotificationType().getName())) {
                        dirtyNotification = true;
                    }
                }

                if (!dirtyNotification) {
                    this.notificationList.add(notification);
                }

                Collections.sort(this.notificationList, new NotificationComparator());
                updateNotificationList();
            }
        } catch (IndexOutOfBoundsException ignored) {

        }
    }

    /**
     * Removes by equals on Notification, then refreshes the adapter, the prompt and the badge;
     * removing an absent item leaves the list unchanged.
     */
    @Override
    public void removeItemFromNotificationList(Notification notification) {
        try {
            this.notificationList.remove(notification);
            updateNotificationList();
            updateNotificationBadge();
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    /**
     * Hands the shared list to the adapter again before notifyDataSetChanged, then shows the "no
     * notifications" prompt only when the list is empty; for example three items hide the prompt
     * and set the badge to 3.
     */
    @Override
    public void updateNotificationList() {
        try {
            if (notificationAdapter != null) {
                notificationAdapter.setNotificationList(notificationList);
                notificationAdapter.notifyDataSetChanged();
                updateNotificationBadge();
            }

            boolean hasNotifications = false;

            if (!notificationList.isEmpty()) {
                hasNotifications = true;
            }

            if (hasNotifications) {
                textViewNotificationPrompt.setVisibility(View.GONE);
            } else {
                textViewNotificationPrompt.setVisibility(View.VISIBLE);
            }

        } catch (IndexOutOfBoundsException ignored) {

        }
    }

    /**
     * The count is the full list size, not an unread count; a count of 0 hides the badge container
     * rather than showing "0".
     */
    @Override
    public void updateNotificationBadge() {
        try {
            if (notificationsMenu != null) {
                View view = notificationsMenu.getActionView();

                if (view != null) {
                    int newNotificationCountInt = notificationList.size();
                    RelativeLayout newMessageContainer = (RelativeLayout) view.findViewById(R.id.newMessageContainer);
                    TextView newMessageCount = (TextView) view.findViewById(R.id.newMessageCount);

                    if (newNotificationCountInt > 0) {
                        newMessageContainer.setVisibility(View.VISIBLE);
                        newMessageCount.setText(String.valueOf(newNotificationCountInt));
                    } else {
                        newMessageContainer.setVisibility(View.GONE);
                    }
                }
            }
        } catch (IndexOutOfBoundsException ignored) {

        }
    }

    @Override
    public void showNotificationProgress() {

    }

    @Override
    public void hideNotificationProgress() {

    }

    @Override
    public void showError() {

    }

    /**
     * Each status method posts to the main looper so the banner views are touched on the UI thread
     * whatever thread calls it; the change lands on a later loop pass, not during the call.
     */
    @Override
    public void showNoNetworkConnectionStatus() {
        Handler refresh = new Handler(Looper.getMainLooper());

        refresh.post(new Runnable() {
            @Override
            public void run() {
                // The offline states use the black translucent background, while connecting uses
                // main_transparent, so the colour alone tells the two apart.
                connectionStatusHolder.setBackgroundColor(getResources().getColor(R.color.black_transparent));

                connectionStatus.setText(getString(R.string.label_connection_status_no_network));
                connectionStatusDetail.setText(getString(R.string.label_connection_status_no_network_detail));

                connectionStatusHolder.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showNoInternetConnectionStatus() {
        Handler refresh = new Handler(Looper.getMainLooper());

        refresh.post(new Runnable() {
            @Override
            public void run() {
                connectionStatusHolder.setBackgroundColor(getResources().getColor(R.color.black_transparent));

                connectionStatus.setText(getString(R.string.label_connection_status_no_internet));
                connectionStatusDetail.setText(getString(R.string.label_connection_status_no_internet_detail));

                connectionStatusHolder.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showConnectingStatus() {
        Handler refresh = new Handler(Looper.getMainLooper());

        refresh.post(new Runnable() {
            @Override
            public void run() {
                connectionStatusHolder.setBackgroundColor(getResources().getColor(R.color.main_transparent));

                connectionStatus.setText(getString(R.string.label_connection_status_connecting));
                connectionStatusDetail.setText(getString(R.string.label_connection_status_connecting_detail));

                connectionStatusHolder.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showDisconnectedStatus() {

    }

    /**
     * Posts a task that calls hideConnectionStatus, which posts again, so the banner disappears
     * two main-loop passes later.
     */
    @Override
    public void showReconnectedStatus() {
        Handler refresh = new Handler(Looper.getMainLooper());

        refresh.post(new Runnable() {
            @Override
            public void run() {
                hideConnectionStatus();
            }
        });
    }

    @Override
    public void hideConnectionStatus() {
        Handler refresh = new Handler(Looper.getMainLooper());

        refresh.post(new Runnable() {
            @Override
            public void run() {
                connectionStatusHolder.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Deletes the conversation from the shared ConversationsProvider list and broadcasts the
     * change so list screens reload, then refreshes the unread badge in the bottom menu before
     * closing the dialog.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, Conversations conversations) {
        ConversationsProvider.getInstance().getConversationsList().remove(conversations);

        ConversationsProvider.getInstance().broadcastConversationListUpdateEvent(getApplicationContext());

        if (menuFragment != null) {
            menuFragment.updateNotificationBadge();
        }

        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDeleteSuccess() {
        if (menuFragment != null) {
            menuFragment.updateNotificationBadge();
        }
    }

    /* NOTIFICATIONS START HERE */
    @Override
    public void onAcceptClick(int position) {
        try {
            Notification notification = notificationList.get(position);

            mainActivityPresenter.acceptConnectionRequest(notification);
            notificationAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException ignored) {

        }
    }

    @Override
    public void onDeclineClick(int position) {
        try {
            Notification notification = notificationList.get(position);

            mainActivityPresenter.declineConnectionRequest(notification);
            notificationAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException ignored) {

        }
    }

    @Override
    public void onBlockClick(int position) {
        try {
            Notification notification = notificationList.get(position);

            mainActivityPresenter.blockConnectionRequest(notification);
            notificationAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException ignored) {

        }
    }

    @Override
    public void onDeleteClick(int position) {
        try {
            Notification notification = notificationList.get(position);

            mainActivityPresenter.deleteNotification(notification);
            notificationAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException ignored) {

        }
    }

    /**
     * Opens a chat with the person behind the notification using the same "jid" and "profileName"
     * extras as onConversationsItemSelected; this handler has no IndexOutOfBoundsException guard.
     */
    @Override
    public void onSendMessageClick(int position) {
        Notification notification = notificationList.get(position);

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("jid", notification.getJid());
        bundle.putString("profileName", notification.getProfileName());

        intent.putExtras(bundle);
        intent.setClass(this, MessagingConversationActivity.class);
        startActivity(intent);
    }

    /**
     * Only a RESULT_OK from the PIN request opens the wallet; a cancelled PIN screen or any other
     * request code leaves the current screen and "last_tab" unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean result = false;

        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_CODE_CONFIRM_PIN) {
            result = true;
        }

        if (result) {
            android.content.SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
            android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("last_tab", Constants.MARKER_WALLET_TAB);

            loadWalletFragment();

            editor.apply();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.connectionStatusDismiss:
                hideConnectionStatus();
                break;

            default:
                break;
        }
    }

    /**
     * Order matters here: controls create the notification list before fragments and receivers use
     * it, receivers are registered before the presenter starts checking the network, and
     * loadExistingBundles runs after initFragments so the content fragment goes in after the menu
     * fragment is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initLocationProvider();
        initActionBar();
        initControls();
        initListeners();
        initFragments();
        initReceivers();
        initPresenter();
        initRateMeMaybe();
        loadExistingBundles();
        initUpdatePrompt();
    }

    /**
     * Connecting here pairs with the disconnect in onStop; location fixes then arrive through
     * onConnected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        locationClient.connect();

        // For a first launch or an auto-subscribe redirect the People button is highlighted, and
        // isFirstTime is cleared so later starts fall through to the tab request.
        if (isFirstTime || isConnected) {
            menuFragment.selectPeopleMenuButton();
            isFirstTime = false;
        } else {
            if (tabToShow == Constants.TAB_MESSAGES) {
                menuFragment.selectMessagesMenuButton();
            } else if (tabToShow == Constants.TAB_CONNECTION_REQUEST) {
                // A connection request tab opens the notifications drawer instead of switching
                // screens, and tabToShow is then overwritten so the drawer is not reopened on
                // every start.
                toggleDrawer();
                tabToShow = -2;
            }
        }
    }

    /**
     * Stopping removes the update request and disconnects, so updatesRequested and the
     * "location_updates_on" preference are both reset to false; the next onConnected will request
     * updates afresh.
     */
    @Override
    protected void onStop() {
        keyboardStateHelper.removeSoftKeyboardStateListener(this);

        if (locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
        }
        locationClient.disconnect();
        updatesRequested = false;
        SharedPreferencesProvider.getInstance().getSharedPreferences().edit()
                .putBoolean("location_updates_on", false).apply();

        super.onStop();
    }

    /**
     * Runs after onStart on every return to the foreground: re-adds the keyboard listener removed
     * in onStop, refreshes badges and the profile picture, restores location state and
     * re-highlights the saved tab.
     */
    @Override
    protected void onResume() {
        super.onResume();

        keyboardStateHelper.addSoftKeyboardStateListener(this);

        if (menuFragment != null) {
            menuFragment.updateNotificationBadge();
        }

        if (homeMenuFragment != null) {
            homeMenuFragment.setProfilePic();
        }

        android.content.SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

        // Reads whether updates were left on by onPause; when the key is missing it is written as
        // false so later reads have a value.
        if (sharedPreferences != null) {

            if (sharedPreferences.contains("location_updates_on")) {
                updatesRequested = sharedPreferences.getBoolean("location_updates_on", false);
            } else {
                sharedPreferences.edit().putBoolean("location_updates_on", false).apply();
            }

        } else {
            // If the provider has no preferences yet, the "cheers_data" private file is opened and
            // installed in the provider so later lookups in this and other classes share it.
            sharedPreferences = getSharedPreferences("cheers_data", MODE_PRIVATE);
            SharedPreferencesProvider.getInstance().setSharedPreferences(sharedPreferences);

            if (sharedPreferences.contains("location_updates_on")) {
                updatesRequested = sharedPreferences.getBoolean("location_updates_on", false);
            } else {
                sharedPreferences.edit().putBoolean("location_updates_on", false).apply();
            }
        }

        // A messages request from the intent wins once: tabToShow is reset and the saved tab is
        // not re-selected on this resume.
        if (tabToShow == Constants.TAB_MESSAGES) {
            tabToShow = -1;
        } else if (sharedPreferences.contains("last_tab")) {
            // Only the menu button is selected here; the content itself was loaded in
            // loadExistingBundles or by a menu click. A saved value matching no marker selects
            // nothing.
            lastTab = sharedPreferences.getInt("last_tab", Constants.MARKER_HOME_TAB);
            if (lastTab == Constants.MARKER_HOME_TAB) {
                menuFragment.selectHomeMenuButton();
            } else if (lastTab == Constants.MARKER_WALLET_TAB) {
                menuFragment.selectWalletMenuButton();
            } else if (lastTab == Constants.MARKER_MESSAGES_TAB) {
                menuFragment.selectMessagesMenuButton();
            } else if (lastTab == Constants.MARKER_PEOPLE_TAB) {
                menuFragment.selectPeopleMenuButton();
            } else if (lastTab == Constants.MARKER_CONNECT_TAB) {
                menuFragment.selectConnectMenuButton();
            }
        }

        // Marks the user available whenever the activity is in the foreground; onDestroy sets
        // presence away.
        ConnectionProvider.getInstance().setPresenceAvailable();
        GiftProvider.getInstance().setContext(getApplicationContext());
        AppEventsLogger.activateApp(this, getString(R.string.app_id));

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            String title = actionBar.getTitle().toString();

            // On the messages screen the bottom bar is forced visible on resume, since the
            // keyboard may have hidden it.
            if (title.equals(getString(R.string.menu_messages))) {
                findViewById(R.id.bottomMenuBar).setVisibility(View.VISIBLE);

                if (findViewById(R.id.bottomMenuBar).getVisibility() == View.GONE) {
                    findViewById(R.id.bottomMenuBar).setVisibility(View.VISIBLE);
                    menuFragment.selectMessagesMenuButton();
                }

            }
        }

        boolean pushNotificationTutorialSeen = SharedPreferencesProvider.isPushNotificationTutorialSeen();

        // The tutorial shows on each resume while the preference reports it unseen and
        // showPushTutorial is false, that is, on launches not flagged as first time.
        if (!pushNotificationTutorialSeen && !showPushTutorial) {
            showPushNotificationTutorial();
            showPushTutorial = false;
        }
    }

    /**
     * Saves updatesRequested before onStop resets it; after a pause without a stop, onResume reads
     * true back and onConnected does not request updates twice.
     */
    @Override
    protected void onPause() {
        android.content.SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

        sharedPreferences.edit().putBoolean("location_updates_on", updatesRequested).apply();

        super.onPause();
    }

    /**
     * Undoes each registration made in initReceivers: the connectivity receiver on the activity
     * context and the other three on LocalBroadcastManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(connectionReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(redirectToConnectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(xmppConnectionUpdateBroadcastReceiver);

        ConnectionProvider.getInstance().setPresenceAway();
    }

    /**
     * Creates the presenter after the receivers are registered, then checks connectivity before
     * loading startup components.
     */
    private void initPresenter() {
        mainActivityPresenter = new MainActivityPresenterImpl(this, this);

        mainActivityPresenter.checkNetworkConnection();
        mainActivityPresenter.loadStartupComponents();
    }

    /**
     * The same launch and day minimums from Constants are passed for both pairs of settings, and
     * the prompt runs even when the Play Store is not installed.
     */
    private void initRateMeMaybe() {
        RateMeMaybe rmm = new RateMeMaybe(this);
        rmm.setPromptMinimums(Constants.APP_RATE_MIN_LAUNCH, Constants.APP_RATE_MIN_DAYS,
                Constants.APP_RATE_MIN_LAUNCH, Constants.APP_RATE_MIN_DAYS);
        rmm.setRunWithoutPlayStore(true);
        rmm.run();
    }

    /**
     * The update check runs on the shared AsyncTask thread pool; when a newer version is found the
     * listener shows the dialog with that version string. If the executor refuses the task, the
     * check is skipped for this launch.
     */
    private void initUpdatePrompt() {
        final AppUpdatePrompt appUpdatePrompt = new AppUpdatePrompt(this, this);

        AppUpdateCheckerTask task = new AppUpdateCheckerTask(this, new AppUpdateCheckerListener() {
            @Override
            public void showPrompt(String latestVersion) {
                appUpdatePrompt.showDialog(latestVersion);
            }
        });

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException ignored) {

        }
    }

    /**
     * Registered with the activity context, not LocalBroadcastManager, because CONNECTIVITY_ACTION
     * is a system broadcast.
     */
    private void initConnectionEventReceiver() {
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The helper watches the root layout for keyboard open and close; the listener added here is
     * removed in onStop and added back in onResume.
     */
    private void initKeyboardEventReceiver() {
        keyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.root));
        keyboardStateHelper.addSoftKeyboardStateListener(this);
    }

    private void initRedirectToConnectedReceiver() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(redirectToConnectedReceiver,
                        new IntentFilter("auto_subscribe_redirect"));
    }

    private void initNotificationReceiver() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(notificationReceiver,
                        new IntentFilter("notification_received"));
    }

    private void initConnectionStatusReceiver() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(xmppConnectionUpdateBroadcastReceiver,
                        new IntentFilter("xmpp_status_update"));
    }

    private void initReceivers() {
        initConnectionEventReceiver();
        initConnectionStatusReceiver();
        initKeyboardEventReceiver();
        initRedirectToConnectedReceiver();
        initNotificationReceiver();
    }

    /**
     * Chooses the first content screen, in priority order: first launch or connected goes to
     * People, a TAB_MESSAGES request goes to Messages, otherwise the saved "last_tab", and with no
     * saved tab Home. Missing booleans read as false and a missing "tab_to_show" reads as 0. A
     * saved tab matching no marker loads nothing.
     */
    private void loadExistingBundles() {
        Bundle args = getIntent().getExtras();

        tabToShow = -1;

        if (args != null) {
            this.isFirstTime = args.getBoolean("is_first_time");
            this.isConnected = args.getBoolean("is_connected");

            this.showPushTutorial = this.isFirstTime;
            tabToShow = args.getInt("tab_to_show");
        }

        // For example, extras with is_first_time false, is_connected false and tab_to_show set to
        // TAB_MESSAGES load Messages here, and onResume then skips restoring the saved tab.
        if (isFirstTime || isConnected) {
            loadPeopleFragment();
        } else {
            if (tabToShow == Constants.TAB_MESSAGES) {
                loadMessageFragment();
            } else {
                android.content.SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

                if (sharedPreferences != null && sharedPreferences.contains("last_tab")) {
                    lastTab = sharedPreferences.getInt("last_tab", Constants.MARKER_HOME_TAB);
                    if (lastTab == Constants.MARKER_HOME_TAB) {
                        loadHomeFragment();
                    } else if (lastTab == Constants.MARKER_WALLET_TAB) {
                        loadWalletFragment();
                    } else if (lastTab == Constants.MARKER_MESSAGES_TAB) {
                        loadMessageFragment();
                    } else if (lastTab == Constants.MARKER_PEOPLE_TAB) {
                        loadPeopleFragment();
                    } else if (lastTab == Constants.MARKER_CONNECT_TAB) {
                        loadConnectFragment();
                    }
                } else {
                    loadHomeFragment();
                }

            }
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * The client calls back into this activity for connect, disconnect and failure. Requests use
     * high accuracy with the interval and fastest interval from Constants, and no updates are
     * requested until onConnected.
     */
    private void initLocationProvider() {
        locationClient = new LocationClient(this, this, this);

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(Constants.UPDATE_INTERVAL);
        locationRequest.setFastestInterval(Constants.FASTEST_INTERVAL);

        updatesRequested = false;
    }

    /**
     * On a connectivity change, the no-connectivity extra shows the no network banner at once;
     * otherwise the presenter re-checks the connection and decides which status to show.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if (noConnectivity) {
                showNoNetworkConnectionStatus();
            } else {
                mainActivityPresenter.checkNetworkConnection();
            }
        }
    };

    /**
     * Maps XMPP status codes from the local "xmpp_status_update" broadcast to banner states:
     * connecting shows the banner, connected or authenticated hides it, and any status not listed
     * also hides it.
     */
    private BroadcastReceiver xmppConnectionUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int connectionStatus = intent.getIntExtra("xmpp_connection_status", -1);

            switch (connectionStatus) {
                case Constants.MARKER_APP_CONNECTING:
                case Constants.MARKER_APP_RECONNECTING:
                    showConnectingStatus();
                    break;

                case Constants.MARKER_APP_CONNECTED:
                case Constants.MARKER_APP_AUTHENTICATED:
                    hideConnectionStatus();
                    break;

                case Constants.MARKER_APP_CONNECTION_CLOSED:
                case Constants.MARKER_APP_CONNECTION_CLOSEDONERROR:
                case Constants.MARKER_APP_RECONNECTION_FAILED:
                    showDisconnectedStatus();
                    break;

                case Constants.MARKER_APP_RECONNECTION_SUCCESSFUL:
                    showReconnectedStatus();
                    break;

                default:
                    hideConnectionStatus();
                    break;
            }
        }
    };

    /**
     * The last known location is stored first, possibly null, then updates are requested only if
     * none were requested on this connection, guarded by updatesRequested.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location currentLocation = locationClient.getLastLocation();
        AppLocationManager.getInstance().setLocation(currentLocation);
        AppLocationManager.getInstance().setLocationServiceDisabled(false);

        if (!updatesRequested) {
            locationClient.requestLocationUpdates(locationRequest, this);
            updatesRequested = true;
        }
    }

    @Override
    public void onDisconnected() {
        AppLocationManager.getInstance().setLocationServiceDisabled(true);
    }

    @Override
    public void onLocationChanged(Location location) {
        AppLocationManager.getInstance().setLocation(location);
        AppLocationManager.getInstance().setLocationServiceDisabled(false);
    }

    /**
     * A resolvable failure launches the Play Services resolution flow with the failure request
     * code; a SendIntentException is ignored. Otherwise the Play Services error dialog, if one
     * exists for that code, is shown inside ErrorDialogFragment.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, Constants.CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException ignored) {

            }
        } else {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this,
                    Constants.CONNECTION_FAILURE_RESOLUTION_REQUEST);

            if (errorDialog != null) {
                MainActivity.ErrorDialogFragment errorFragment = new MainActivity.ErrorDialogFragment();
                errorFragment.setDialog(errorDialog);
                errorFragment.show(getSupportFragmentManager(), "Location Updates");
            }
        }
    }

    /**
     * Holds a dialog built elsewhere and hands it back from onCreateDialog, so the fragment
     * manager controls the dialog's showing and dismissal.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog = null;

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }
}
