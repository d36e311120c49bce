/*
 * Shows another user's profile, passed in the launching intent as a parcelable UserData, with a
 * photo pager, profile text, distance, birthday and wallet flags, and a connection button.
 * onCreate runs setup in a fixed order: it sets the title, looks up views and registers receivers,
 * fills the fields, sets the button state and creates an empty pager. It then seeds the pager from
 * the bitmap cache and asks the presenter for more photos, and the presenter answers through the
 * update and add methods, which post their work to the main looper. Connection state comes from
 * three local broadcasts, a background roster lookup and the user's own clicks, and each path ends
 * in one of the three setButton methods. The button's current text is the only record of which
 * action the next click takes.
 */
package com.norlavio.android.people.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavio.android.Constants;
import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.UserData;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.scroll.PullScrollView;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.workers.SendRemoveRequestAsync;
import com.norlavio.android.workers.SendSubscribeRequestAsync;
import com.norlavio.android.workers.SendUnsubscribedRequestAsync;
import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class DisplayProfileActivity extends BaseActivity implements DisplayProfileView, View.OnClickListener {
    private final String TAG = DisplayProfileActivity.class.getName();
    /**
     * Intent extra read by setWalletFlagVisibility; its value is compared with fixed status
     * strings, so a missing extra or any other string decides the flag.
     */
    public static final String BUNDLE_KEY_WALLET_STATUS = "WALLET_STATUS";

    /**
     * Backing list shared by reference with ImagePagerAdapter: changing it and calling
     * notifyDataSetChanged updates the pages, but assigning a new list to this field also needs a
     * new adapter, as updateProfilePicList does.
     */
    private List<Bitmap> profilePicList;
    private Button connectionButton;
    private Button sendMessageButton;
    private ViewPager profilePicPager;
    private PagerAdapter profilePicPagerAdapter;
    private CirclePageIndicator circlePageIndicator;
    /**
     * Taken from the "user_profile" extra; onCreate and nearly every method use it without a null
     * check, so the extra is required.
     */
    private UserData userData;
    private TextView userGenderAge;
    private TextView userCity;
    private TextView distanceFromUser;
    private TextView userLastActiveTime;
    private TextView aboutUser;
    private TextView loadingIndicator;

    private ImageView birthdayFlag;
    private ImageView walletFlag;

    private FrameLayout layoutPager;
    private ImageView profileImage;
    private View transparentFrame;
    private PullScrollView profileInfoScroll;
    /**
     * Created in initControls with this activity as its view and set to null in destroyControls.
     */
    DisplayProfilePresenter displayProfilePresenter;

    /**
     * All three receivers read the "username" extra and pass it to the jid overload, which ignores
     * events about any other user.
     */
    private BroadcastReceiver connectionRequestEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String username = intent.getStringExtra("username");
            setButtonConnectionRequest(username);
        }
    };

    /**
     * Switches the button to the disconnect label when the shown user becomes connected.
     */
    private BroadcastReceiver disconnectEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String username = intent.getStringExtra("username");
            setButtonDisconnect(username);
        }
    };

    /**
     * Switches the button to the disabled request-sent label.
     */
    private BroadcastReceiver connectionSentEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String username = intent.getStringExtra("username");
            setButtonConnectionSent(username);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back; the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_profile);

        // With no extras, userData stays null and the setup below fails.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userData = bundle.getParcelable("user_profile");
        }

        // Order matters: initControls creates the presenter and finds the views that the next
        // three calls use, and initProfilePager must set the adapter before loadInitialProfile
        // calls getAdapter().
        setActivityTitle();
        initControls();
        initFieldValues();
        initButtonTexts();
        initProfilePager();

        loadInitialProfile(userData.getUserName());
        // With the gallery flag, every photo under the user's upload prefix is downloaded; without
        // it, only an updated profile photo is checked. Both branches use the same bucket and the
        // same prefix built from the name part of the username.
        if (userData.isShowProfileGallery()) {
            String bucketName = StringHelper.getBucketName();
            String prefix = StringHelper.getUploadedPrefix(StringHelper.extractNameFromJid(
                    userData.getUserName()));
            displayProfilePresenter.downloadS3Photos(getApplicationContext(),
                    userData.getUserName(), bucketName, prefix);
        } else {
            String bucketName = StringHelper.getBucketName();
            String prefix = StringHelper.getUploadedPrefix(StringHelper.extractNameFromJid(
                    userData.getUserName()));
            displayProfilePresenter.checkForUpdatedProfilePhoto(getApplicationContext(),
                    userData.getUserName(), bucketName, prefix);
        }

        // A logged-out viewer gets both buttons disabled. A logged-in viewer gets a grayed,
        // disabled message button only when the user cannot receive messages.
        if (!UserProfileProvider.getInstance().getUserProfile().isLoggedIn()) {
            connectionButton.setEnabled(false);
            sendMessageButton.setEnabled(false);
        } else if (userData.isCanReceiveMessage()) {
            sendMessageButton.setEnabled(true);
        } else {
            sendMessageButton.setEnabled(false);
            sendMessageButton.setTextColor(getResources().getColor(R.color.gray_medium));
        }
    }

    @Override
    public void onClick(View v) {
        // Builds the jid by appending the IM host to the username, unlike initButtonTexts, which
        // uses StringHelper.createJid.
        String jid = userData.getUserName() + "@" + Constants.IM_HOST;
        String profileName = userData.getProfileName();

        // The visible label picks the action. "Disconnect" flips the button to the request label
        // and queues remove and unsubscribe tasks. The request label flips it to request-sent and
        // queues a subscribe task. Any other label, such as request-sent, does nothing. The label
        // strings must therefore stay distinct.
        String connectionButtonText = connectionButton.getText().toString();

        String disconnectLabel = getString(R.string.label_disconnect);
        String connectionRequestLabel = getString(R.string.label_send_connection_request);

        switch (v.getId()) {
            case R.id.buttonConnReq:
                if (connectionButtonText.equals(disconnectLabel)) {
                    // The button changes before the tasks are queued, and a rejected task is
                    // ignored silently, so the label can show a state the server never got.
                    setButtonConnectionRequest();
                    try {
                        new SendRemoveRequestAsync().executeOnExecutor(
                                SendRemoveRequestAsync.THREAD_POOL_EXECUTOR, jid);
                    } catch (RejectedExecutionException e) {
                    }
                    try {
                        new SendUnsubscribedRequestAsync().executeOnExecutor(
                                SendUnsubscribedRequestAsync.THREAD_POOL_EXECUTOR, jid);
                    } catch (RejectedExecutionException e) {
                    }
                } else if (connectionButtonText.equals(connectionRequestLabel)) {
                    FlurryAgent.logEvent("SendConReq");
                    // Switched first, which disables the button so a second tap cannot send a
                    // duplicate request.
                    setButtonConnectionSent();
                    try {
                        new SendSubscribeRequestAsync().executeOnExecutor(
                                SendSubscribeRequestAsync.THREAD_POOL_EXECUTOR, jid);
                    } catch (RejectedExecutionException e) {
                    }
                }
                break;

            case R.id.buttonSendMsg:
                FlurryAgent.logEvent("SendMessProf");
                // Opens the conversation screen with the full jid and the profile name as extras.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("jid", jid);
                bundle.putString("profileName", profileName);
                intent.putExtras(bundle);
                intent.setClass(this, MessagingConversationActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the three receivers, so broadcasts sent after destroy no longer reach this
        // activity.
        destroyControls();
    }

    @Override
    public void initControls() {
        // Must run before anything that calls the presenter, including the photo requests in
        // onCreate.
        displayProfilePresenter = new DisplayProfilePresenterImpl(this);

        // Senders must use these exact action strings and put the jid or username under
        // "username".
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionRequestEventReceiver,
                new IntentFilter("connection_request_event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(disconnectEventReceiver,
                new IntentFilter("disconnect_event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionSentEventReceiver,
                new IntentFilter("connection_request_sent_event"));

        profileInfoScroll = (PullScrollView) findViewById(R.id.profileInfoScroll);
        layoutPager = (FrameLayout) findViewById(R.id.layoutPager);
        profileImage = (ImageView) findViewById(R.id.profileImage);
        profilePicList = new ArrayList<>();
        profilePicPager = (ViewPager) findViewById(R.id.profilePicPager);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        userGenderAge = (TextView) findViewById(R.id.textViewGenderAge);
        userCity = (TextView) findViewById(R.id.textViewLocation);
        distanceFromUser = (TextView) findViewById(R.id.textViewDistance);
        userLastActiveTime = (TextView) findViewById(R.id.textViewActiveDays);
        aboutUser = (TextView) findViewById(R.id.textViewDescription);
        birthdayFlag = (ImageView) findViewById(R.id.birthdayFlag);
        walletFlag = (ImageView) findViewById(R.id.walletFlag);
        connectionButton = (Button) findViewById(R.id.buttonConnReq);
        sendMessageButton = (Button) findViewById(R.id.buttonSendMsg);
        loadingIndicator = (TextView) findViewById(R.id.loadingIndicator);
        transparentFrame = findViewById(R.id.transparentFrame);

        profileInfoScroll.setEnabled(true);
        // The pager frame is the pull header; onTurn sets it again after each turn.
        profileInfoScroll.setHeader(layoutPager);
        profileInfoScroll.setOnTurnListener(new PullScrollView.OnTurnListener() {

            @Override
            public void onTurn() {
                profileInfoScroll.setHeader(layoutPager);
            }

        });
        profileInfoScroll.setOnSwipeListener(new PullScrollView.OnSwipeListener() {
            @Override
            public void onSwipeLeft() {
                // Swipe left moves to the previous photo, and page 0 stays put. getChildCount() >
                // 0 skips the call while the pager has no page views attached.
                int pagerSize = 0;
                if (profilePicPager != null && profilePicPager.getChildCount() > 0) {
                    pagerSize = profilePicPager.getCurrentItem();
                    if (pagerSize > 0) {
                        profilePicPager.setCurrentItem(pagerSize - 1);
                    }
                }
            }

            @Override
            public void onSwipeRight() {
                int pagerSize = 0;
                if (profilePicPager != null && profilePicPager.getChildCount() > 0) {
                    // Swipe right always asks for pos + 1, because pos never exceeds count + 1.
                    // ViewPager clamps the index, so with 3 photos on page 2 it asks for 3 and
                    // stays on 2.
                    pagerSize = profilePicPagerAdapter.getCount() + 1;
                    int pos = profilePicPager.getCurrentItem();
                    if (pos <= pagerSize) {
                        profilePicPager.setCurrentItem(pos + 1);
                    }
                }
            }
        });
        connectionButton.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
    }

    @Override
    public void destroyControls() {
        // The posted button runnables check connectionButton for null, so a late roster result or
        // broadcast after this point leaves the button alone.
        displayProfilePresenter = null;
        profilePicList = null;
        profilePicPager = null;
        circlePageIndicator = null;
        userGenderAge = null;
        userCity = null;
        distanceFromUser = null;
        userLastActiveTime = null;
        aboutUser = null;
        birthdayFlag = null;
        connectionButton = null;
        sendMessageButton = null;

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(connectionRequestEventReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(disconnectEventReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionSentEventReceiver);
    }

    @Override
    public void setActivityTitle() {
        // The title is the profile name after StringHelper.convertToUTF8.
        setTitle(StringHelper.convertToUTF8(userData.getProfileName()));
    }

    @Override
    public void updateProfilePicList(final List<Bitmap> profilePics) {
        // Scrolling is turned off while the header's children are rebuilt and turned back on at
        // the end of the try block.
        profileInfoScroll.setEnabled(false);
        // Copies the incoming bitmaps into a fresh list, so the presenter's list is not the one
        // the adapter reads.
        profilePicList = new ArrayList<>();
        for (Bitmap profilePic : profilePics) {
            if (profilePicList != null) {
                profilePicList.add(profilePic);
            }
        }
        try {
            // A new adapter is needed because the field now points to a new list and the old
            // adapter still holds the old one.
            profilePicPagerAdapter = new ImagePagerAdapter(getApplicationContext(), profilePicList);
            profilePicPager.setAdapter(profilePicPagerAdapter);
            profilePicPager.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.INVISIBLE);

            // One photo hides the dots and shows the transparent frame. Any other count, including
            // zero, binds and shows the dots and hides the frame.
            if (profilePicPagerAdapter.getCount() == 1) {
                circlePageIndicator.setVisibility(View.GONE);
                transparentFrame.setVisibility(View.VISIBLE);
            } else if (profilePicPager != null) {
                circlePageIndicator.setViewPager(profilePicPager);
                circlePageIndicator.setVisibility(View.VISIBLE);
                transparentFrame.setVisibility(View.GONE);

            }
            // Children are added again in a fixed order. FrameLayout draws later children on top,
            // so the dots sit over the pager and the pager over the static image.
            layoutPager.removeAllViews();
            layoutPager.addView(profileImage);
            layoutPager.addView(profilePicPager);
            layoutPager.addView(loadingIndicator);
            layoutPager.addView(circlePageIndicator);

            profileInfoScroll.setHeader(layoutPager);
            profileInfoScroll.setEnabled(true);
        } catch (NullPointerException e) {
        }

    }

    /**
     * Drops the first picture and appends the new one at the end. With one picture, the new one
     * becomes the only page. With an empty list, nothing is dropped and the new one becomes the
     * only page.
     */
    @Override
    public void addCurrentProfilePicToList(final Bitmap image) {
        // Posted to the main looper because the presenter may call this from a worker thread. The
        // runnable reads the list as it is when it runs. For example, [a, b] plus c gives [b, c].
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                profileInfoScroll.setEnabled(false);
                try {
                    if (!profilePicList.isEmpty()) {
                        profilePicList.remove(0);
                    }
                    profilePicList.add(image);
                    // The adapter reads the same list, so this is enough to redraw the pages.
                    profilePicPagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                profileInfoScroll.setEnabled(true);
            }
        });
    }

    @Override
    public void addImageToProfilePicList(final Bitmap image) {
        // Appends one photo per call as downloads finish. The indicator is not bound again here;
        // it relies on the binding made in loadInitialProfile or updateProfilePicList. The first
        // photo keeps the dots hidden, and the second shows them.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                try {
                    profileInfoScroll.setEnabled(false);
                    profilePicList.add(image);
                    profilePicPagerAdapter.notifyDataSetChanged();
                    profilePicPager.setVisibility(View.VISIBLE);
                    profileImage.setVisibility(View.INVISIBLE);

                    if (profilePicPagerAdapter.getCount() == 1) {
                        circlePageIndicator.setVisibility(View.GONE);
                        transparentFrame.setVisibility(View.VISIBLE);
                    } else if (profilePicPager != null) {
                        circlePageIndicator.setVisibility(View.VISIBLE);
                        transparentFrame.setVisibility(View.GONE);
                    }
                    layoutPager.removeAllViews();
                    layoutPager.addView(profileImage);
                    layoutPager.addView(profilePicPager);
                    layoutPager.addView(loadingIndicator);
                    layoutPager.addView(circlePageIndicator);

                    profileInfoScroll.setHeader(layoutPager);
                    profileInfoScroll.setEnabled(true);
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void initFieldValues() {
        // The viewer's own profile decides below whether distance is shown at all.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        userGenderAge.setText(userData.getGender() + ", " + userData.getAge());
        userCity.setText("From " + StringHelper.convertToUTF8(userData.getCity()));
        String userDistance;
        // Distance is in metres, and -1 means unknown. Examples: 30 gives "< 50m away", 742.6
        // gives "743 m away", 12400 gives "12 km away", and 400 gives "" because round(0.4) is 0.
        // Zero or other negative values reach the last branch and give "".
        if (userData.getDistance() == new Double(-1.0)) {
            userDistance = "";
        } else if (userData.getDistance() > 0 && userData.getDistance() < 50) {
            userDistance = "< 50m away";
        } else if (userData.getDistance() >= 50 && userData.getDistance() < 1000) {
            long distance = Math.round(userData.getDistance());
            userDistance = distance + " m away";
        } else {
            // Float.MAX_VALUE after narrowing to float is also treated as unknown.
            Float floatDistance = new Float(userData.getDistance());
            if (floatDistance == Float.MAX_VALUE
                    || userData.getDistance() == -1.0) {
                userDistance = "";
            } else {
                long distance = Math.round(userData.getDistance() / 1000);
                if (distance <= 0) {
                    userDistance = "";
                } else {
                    userDistance = distance + " km away";
                }
            }
        }
        // Only a viewer whose search permission is "Everyone" sees the distance; otherwise the
        // view becomes INVISIBLE and keeps its layout space.
        if (userProfile.getSearchPermission().equals("Everyone")) {
            distanceFromUser.setText(userDistance);
        } else {
            distanceFromUser.setVisibility(View.INVISIBLE);
        }
        userLastActiveTime.setText(userData.getLastActivity());
        // The flag shows only when the user shares the birthday and it is the birthday today.
        if (userData.isShowBirthday()) {
            if (userData.isBirthday()) {
                birthdayFlag.setVisibility(View.VISIBLE);
            } else {
                birthdayFlag.setVisibility(View.GONE);
            }
        } else {
            birthdayFlag.setVisibility(View.GONE);
        }
        setWalletFlagVisibility();
        aboutUser.setText(StringHelper.convertToUTF8(userData.getAboutMe()));
        showHideData();

        // The event's keys come from string resources, so they follow the app's resource values.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(getString(R.string.label_gender), userData.getGender());
        parameters.put(getString(R.string.label_age), userData.getAge());
        FlurryAgent.logEvent("View_Profile", parameters);
    }

    private void setWalletFlagVisibility() {
        boolean hasActiveWallet = false;

        try {
            // A missing extra makes walletStatus null; equals then throws, and the catch hides the
            // flag. Any status other than the three listed counts as active.
            String walletStatus = getIntent().getStringExtra(BUNDLE_KEY_WALLET_STATUS);

            if (!walletStatus.equals("Inactive")
                    && !walletStatus.equals("Pending Activation Level 1")
                    && !walletStatus.equals("Blocked")) {
                hasActiveWallet = true;
            }

            if (hasActiveWallet) {
                walletFlag.setVisibility(View.VISIBLE);
            } else {
                walletFlag.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            walletFlag.setVisibility(View.GONE);
        }
    }

    public void showHideData() {
        // For this one hard-coded username, gender, age and city are hidden. Everyone else has
        // them shown.
        if (userData.getUserName().equals("6cca84563db7f738733245e840705ff1")) {
            userGenderAge.setVisibility(View.GONE);
            userCity.setVisibility(View.GONE);
        } else {
            userGenderAge.setVisibility(View.VISIBLE);
            userCity.setVisibility(View.VISIBLE);
            // A -1 distance or a "-1" last activity hides that line but keeps its space.
            if (userData.getDistance() == -1.0) {
                distanceFromUser.setVisibility(View.INVISIBLE);
            }
            if (userData.getLastActivity().equals("-1")) {
                userLastActiveTime.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void initButtonTexts() {
        // The parceled connected flag is used as given; otherwise the roster is checked off the
        // main thread, and a rejected task leaves the button as laid out.
        if (userData.isConnected()) {
            setButtonDisconnect();
        } else {
            String jid = StringHelper.createJid(userData.getUserName());
            CheckConnectionStatus task = new CheckConnectionStatus();
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jid);
            } catch (RejectedExecutionException e) {
            }
        }
    }

    @Override
    public void initProfilePager() {
        // The adapter shares profilePicList, which is still empty here, and the pager stays hidden
        // until loadInitialProfile shows it.
        profilePicPagerAdapter = new ImagePagerAdapter(getApplicationContext(), profilePicList);
        profilePicPager.setAdapter(profilePicPagerAdapter);
        profilePicPager.setVisibility(View.GONE);
    }

    @Override
    public void setButtonConnectionRequest() {
        // Unlike the other two states, this one enables the button only for a logged-in viewer, so
        // the disabled state set in onCreate for logged-out viewers survives.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                boolean isUserLoggedIn = UserProfileProvider.getInstance().getUserProfile()
                        .isLoggedIn();
                // Keeps userData's connected flag in step with the label in all three states.
                userData.setConnected(false);
                if (connectionButton != null && isUserLoggedIn) {
                    connectionButton
                            .setTextColor(getResources().getColor(R.color.text_color_gray));
                    connectionButton.setEnabled(true);
                    connectionButton.setText(getString(R.string.label_send_connection_request));
                }
            }
        });
    }

    @Override
    public void setButtonConnectionSent() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                userData.setConnected(false);

                if (connectionButton != null) {
                    connectionButton.setTextColor(getResources().getColor(R.color.gray_medium));
                    // Disabled, so no click can act on this label until a broadcast or the roster
                    // result changes it.
                    connectionButton.setEnabled(false);
                    connectionButton
                            .setText(getString(R.string.label_connection_request_sent));
                }
            }
        });
    }

    @Override
    public void setButtonDisconnect() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                userData.setConnected(true);
                if (connectionButton != null) {
                    connectionButton
                            .setTextColor(getResources().getColor(R.color.text_color_gray));
                    connectionButton.setEnabled(true);
                    connectionButton.setText(getString(R.string.label_disconnect));
                }
            }
        });
    }

    @Override
    public void setButtonConnectionRequest(String jid) {
        // The three jid overloads compare the name part of the jid with this profile's username
        // and act only on a match.
        String userName = StringHelper.extractNameFromJid(jid);
        if (userName.equals(userData.getUserName())) {
            setButtonConnectionRequest();
        }
    }

    @Override
    public void setButtonConnectionSent(String jid) {
        String userName = StringHelper.extractNameFromJid(jid);
        if (userName.equals(userData.getUserName())) {
            setButtonConnectionSent();
        }
    }

    @Override
    public void setButtonDisconnect(String jid) {
        String userName = StringHelper.extractNameFromJid(jid);
        if (userName.equals(userData.getUserName())) {
            setButtonDisconnect();
        }
    }

    @Override
    public void loadInitialProfile(final String username) {
        BitmapCache bitmapCache = BitmapCache.getInstance();
        // The transparent frame starts visible; updateProfilePicList and addImageToProfilePicList
        // hide it once more than one photo exists.
        transparentFrame.setVisibility(View.VISIBLE);

        // A cached bitmap for this username becomes page 0, which addCurrentProfilePicToList later
        // replaces.
        if (bitmapCache.isBitmapCached(username)) {
            Bitmap bitmap = bitmapCache.getBitmapFromCache(username);
            profilePicList.add(bitmap);
        }
        try {
            if (profilePicPager != null) {
                profilePicPager.getAdapter().notifyDataSetChanged();
                circlePageIndicator.setViewPager(profilePicPager);
                profilePicPager.setVisibility(View.VISIBLE);
            }
            // With exactly one cached photo the dots are hidden; with none, the indicator is bound
            // again.
            if (profilePicPagerAdapter.getCount() == 1) {
                circlePageIndicator.setVisibility(View.GONE);
            } else if (profilePicPager != null) {
                circlePageIndicator.setViewPager(profilePicPager);
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Pages are ImageViews built on demand from the shared bitmap list and removed when the pager
     * drops them.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        Context context;
        List<Bitmap> profilePicList;

        private ImagePagerAdapter(Context context, List<Bitmap> profilePicList) {
            this.context = context;
            this.profilePicList = profilePicList;
        }

        @Override
        public int getCount() {
            // Reads the live list size, so appended bitmaps appear after notifyDataSetChanged.
            return profilePicList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a page matches only
            // its own view.
            return view == ((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(layoutParams);
            // Position indexes the list directly, so it must stay below the list size.
            imageView.setImageBitmap(profilePicList.get(position));
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }
    }

    /**
     * Looks up the shown user in the roster off the main thread, and its result sets the button.
     */
    private class CheckConnectionStatus extends AsyncTask<String, Void, RosterEntry> {

        @Override
        protected RosterEntry doInBackground(String[] params) {
            try {
                XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnection();
                if (connection != null) {
                    // Runs the lookup only on a connected, authenticated connection; otherwise it
                    // returns null, which leads to the request label.
                    if (connection.isConnected() && connection.isAuthenticated()) {
                        String jid = params[0];
                        Roster roster = ConnectionProvider.getInstance().getRoster();
                        return roster.getEntry(jid);
                    }
                }
                return null;
            } catch (XMPPException | SmackException | NullPointerException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(RosterEntry rosterEntry) {
            // A subscription of type both or from means connected. Any other entry, such as to or
            // none, shows request-sent. No entry shows send-request.
            if (rosterEntry != null) {
                if (rosterEntry.getType() == RosterPacket.ItemType.both
                        || rosterEntry.getType() == RosterPacket.ItemType.from) {
                    setButtonDisconnect();
                } else {
                    setButtonConnectionSent();
                }
            } else {
                setButtonConnectionRequest();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each visible period of this screen is one analytics session, ended in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
