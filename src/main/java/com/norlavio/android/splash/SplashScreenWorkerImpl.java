/*
 * Does the splash screen's background work and tells the presenter when the user is ready.
 * getUserProfile reads the stored profile asynchronously; with no profile or an error it reports
 * onNoUserFound. Otherwise it completes the profile, publishes it through UserProfileProvider,
 * sends an update log request, starts contact and conversation loading, and copies saved
 * preferences into the profile. Three flags, for nearby filters, search filters and contacts, gate
 * areAllComponentsLoaded, which calls onUserRetrieved once all are true. loadStartupComponents
 * separately prepares caches, device info, connectivity and login, name mappings, stickers and
 * badges, and takes no part in that gate.
 */
package com.norlavio.android.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.Density;
import com.norlavio.android.models.NearbyFilters;
import com.norlavio.android.models.ProfileNameMapping;
import com.norlavio.android.models.SearchPreferences;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BadgeHelper;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.DeviceInfoProvider;
import com.norlavio.android.utils.NetworkStateChecker;
import com.norlavio.android.utils.ProfileNameMappingProvider;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.UserVoiceHelper;
import com.norlavio.android.utils.data.LookupArrayProvider;
import com.norlavio.android.utils.data.NetworkStateProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.StickerPackProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.utils.xmpp.ContactProvider;
import com.norlavio.android.utils.xmpp.LoginHelper;
import com.norlavio.android.workers.GetConversationsAsync;
import com.norlavio.android.workers.GetProfileNameMappingAsync;
import com.norlavio.android.workers.LoadContactsAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.RetrieveUserProfileAsync;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

public class SplashScreenWorkerImpl implements SplashScreenWorker {

    private final String TAG = SplashScreenWorkerImpl.class.getSimpleName();

    private SplashScreenPresenter splashScreenPresenter;
    /**
     * These completion flags are reset only in the constructor. Each is set once its step ends,
     * whether it succeeded or not.
     */
    private boolean nearbyPreferencesLoaded;
    private boolean searchPreferencesLoaded;
    private boolean contactsLoaded;

    private LookupArrayProvider lookupArrayProvider;

    public SplashScreenWorkerImpl(SplashScreenPresenter splashScreenPresenter) {
        this.splashScreenPresenter = splashScreenPresenter;
        nearbyPreferencesLoaded = false;
        searchPreferencesLoaded = false;
        contactsLoaded = false;
    }

    @Override
    public void getUserProfile(final Context context) {
        // The read is submitted to the thread pool executor below, and its outcomes arrive through
        // this listener.
        RetrieveUserProfileAsync retrieveUserProfileAsync = new RetrieveUserProfileAsync(context, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object object) {
                UserProfile userProfile = (UserProfile) object;

                // With no stored user, the worker reports that to the presenter and stops before
                // the provider is touched.
                if (userProfile == null) {
                    splashScreenPresenter.onNoUserFound();
                    return;
                }

                // The profile is completed and published before the steps below, which read it
                // back from UserProfileProvider rather than from this local.
                String jid = StringHelper.createJid(userProfile.getUserName());
                String device_uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                userProfile.setJid(jid);
                userProfile.setDeviceUid(device_uid);
                UserProfileProvider.getInstance().setUserProfile(userProfile);


                // This log update is fire-and-forget: both listener methods ignore the outcome,
                // and no request is sent when generateRequest returns null.
                BaseRequest requestBase = BaseRequest.generateRequest();
                if(null != requestBase){
                    JsonRequest jsonRequest = JsonRequest.generateUpdateUserLogRequest(requestBase);
                    PostRequestAsync task = new PostRequestAsync(context, new PostRequestListener() {
                        @Override
                        public void onRequestSuccess(String result) {
                        }
                        @Override
                        public void onRequestFailure() {
                        }
                    });
                    try {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
                    } catch (RejectedExecutionException e) {}
                }

                if (userProfile != null) {
                    lookupArrayProvider = LookupArrayProvider.getInstance();

                    // When contacts are already cached, loadContacts sets its flag at once, so the
                    // search step below, the last to run, completes the gate without waiting.
                    // Otherwise the contact task's callback completes it.
                    loadContacts(context);

                    // Conversations load without a flag, so the redirect does not wait for them.
                    loadConversations(context);

                    // This runs before the two gated steps, so the email is set before the search
                    // step can trigger onUserRetrieved.
                    retrieveVmoneyEmail();
                    retrieveNearbyFiltersPreferences();
                    retrieveSearchFiltersPreferences();
                } else {
                    splashScreenPresenter.onNoUserFound();
                }
            }

            @Override
            public void onTransactionError() {
                // A read failure is treated the same as having no user.
                splashScreenPresenter.onNoUserFound();
            }
        });
        try {
            retrieveUserProfileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException rex) {
        }
    }

    @Override
    public void loadStartupComponents(Context context) {
        // These three run synchronously, before any of the background tasks below are submitted.
        initBitmapCache(context);

        DeviceInfoProvider.getInstance().init(context);
        ConnectionProvider.getInstance().setContext(context);

        NetworkStateChecker networkStateChecker = new NetworkStateChecker(context, new AsyncTaskListener() {

            @Override
            public void onTaskSuccess() {
            }

            @Override
            public void onTaskSuccess(Object object) {
                // A true result logs the user in before the connected flag is stored; false or an
                // error only stores false.
                boolean result = (Boolean)object;
                if (result) {
                    LoginHelper.getInstance().loginUser();
                }
                NetworkStateProvider.getInstance().setConnected(result);
            }

            @Override
            public void onTaskError() {
                NetworkStateProvider.getInstance().setConnected(false);
            }
        });

        try {
            // The connectivity check, startup assets and name mappings are submitted
            // independently. A rejected submission is dropped, so that piece simply does not run.
            networkStateChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException ree) {};

        try {
            new LoadStartupComponentsAsync(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException rex) {}

        // Name mappings go straight to their provider; a failed read leaves the provider
        // unchanged.
        GetProfileNameMappingAsync task = new GetProfileNameMappingAsync(context, new DatabaseTransactionListener() {

            @Override
            public void onTransactionSuccess(Object object) {
                List<ProfileNameMapping> list = (List<ProfileNameMapping>) object;
                ProfileNameMappingProvider.getInstance().setMappingList(list);
            }

            @Override
            public void onTransactionError() {

            }
        });
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException rex) {
        }
    }

    @Override
    public void areAllComponentsLoaded() {
        // This is called after each of the three steps. Only a call that finds all three true
        // reports the user, for example contacts finishing after both preference steps.
        if (nearbyPreferencesLoaded && searchPreferencesLoaded && contactsLoaded) {
            splashScreenPresenter.onUserRetrieved();
        }
    }

    private void initBitmapCache(Context context) {
        BitmapCache bitmapCache = BitmapCache.getInstance();
        bitmapCache.init(context);
    }

    private void retrieveSearchFiltersPreferences() {

        SharedPreferences preferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

        SearchPreferences searchPreferences = new SearchPreferences();

        // Every field falls back to a default: ages and last-seen to SearchPreferences constants,
        // and each gender flag to true. The result replaces any earlier search preferences.
        searchPreferences.setEndAge(preferences.getInt("search_end_age", SearchPreferences.END_AGE_DEFAULT));
        searchPreferences.setFemaleIncluded(preferences.getBoolean("search_female", true));
        searchPreferences.setLastSeen(preferences.getInt("search_last_seen", SearchPreferences.LAST_SEEN_DEFAULT));
        searchPreferences.setMaleIncluded(preferences.getBoolean("search_male", true));
        searchPreferences.setStartAge(preferences.getInt("search_start_age", SearchPreferences.START_AGE_DEFAULT));
        searchPreferences.setTransgenderIncluded(preferences.getBoolean("search_trans", true));

        // This dereferences the published profile, so it needs the non-null profile set in
        // getUserProfile.
        UserProfileProvider.getInstance().getUserProfile().setSearchPreferences(searchPreferences);

        searchPreferencesLoaded = true;

        areAllComponentsLoaded();
    }

    private void retrieveNearbyFiltersPreferences() {
        SharedPreferences preferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

        boolean hasNearbyFilterSettings = preferences.getBoolean("has_nearby_filters", false);

        // Without the saved marker, the profile's nearby filters are left as they were, yet the
        // flag below is still set.
        if (hasNearbyFilterSettings) {
            NearbyFilters nearbyFilters = new NearbyFilters();
            nearbyFilters.setFemaleIncluded(preferences.getBoolean("nearby_female", true));
            nearbyFilters.setMaleIncluded(preferences.getBoolean("nearby_male", true));
            nearbyFilters.setTransgenderIncluded(preferences.getBoolean("nearby_trans", true));
            nearbyFilters.setShowAll(preferences.getBoolean("nearby_show_all", true));

            UserProfileProvider.getInstance().getUserProfile().setNearbyFilters(nearbyFilters);
        }

        nearbyPreferencesLoaded = true;

        areAllComponentsLoaded();
    }

    private void retrieveVmoneyEmail() {
        SharedPreferences preferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        // A missing key or an empty stored value both fall back to the profile's own email.
        String email = "";
        if (preferences.contains("vmoney_email")) {
            email = preferences.getString("vmoney_email", "");
        }
        if (email.equals("")) {
            email = userProfile.getEmail();
        }
        userProfile.setVmoneyEmail(email);
    }

    private void loadContacts(final Context context) {
        // Contacts that are already loaded skip the task and mark the flag at once.
        if (!ContactProvider.getInstance().isLoaded()) {
            LoadContactsAsync task = new LoadContactsAsync(context.getApplicationContext(), new DatabaseTransactionListener() {
                @Override
                public void onTransactionSuccess(Object object) {
                    // The task is expected to deliver this list type; the cast fails otherwise.
                    CopyOnWriteArrayList<BaseUser> list = (CopyOnWriteArrayList<BaseUser>) object;
                    ContactProvider.getInstance().setBaseUserList(list);
                    ContactProvider.getInstance().setLoaded(true);
                    contactsLoaded = true;
                    areAllComponentsLoaded();
                }

                // The flag is set here too, so startup continues without marking contacts loaded.
                @Override
                public void onTransactionError() {
                    contactsLoaded = true;
                    areAllComponentsLoaded();
                }
            });
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException rex) {
            }
        } else {
            contactsLoaded = true;
            areAllComponentsLoaded();
        }
    }

    private void loadConversations(Context context) {
        UserProfile profile = UserProfileProvider.getInstance().getUserProfile();
        // No profile or no user name means no conversation task is started.
        if (profile != null && profile.getUserName() != null) {
            GetConversationsAsync task = new GetConversationsAsync(context);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException rex) {
            }
        }
    }

    /**
     * Runs in the background, off the main thread. It loads the sticker pack for the screen
     * density and initialises BadgeHelper and UserVoiceHelper; its result is not observed.
     */
    private class LoadStartupComponentsAsync extends AsyncTask<Object, Void, Void> {

        private Context context;

        private LoadStartupComponentsAsync(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Object... objects) {
            Density density = Density.getDensity(context.getResources().getDisplayMetrics().density);

            // Densities above XXXHDPI are clamped to the XXXHDPI pack name, so the largest pack
            // used is XXXHDPI's; all others use their own name.
            if (density.getDensity() > Density.XXXHDPI.getDensity()) {
                StickerPackProvider.getInstance().loadStickerPack(context, Density.XXXHDPI.getName());
            } else {
                StickerPackProvider.getInstance().loadStickerPack(context, density.getName());
            }

            BadgeHelper.getInstance().init(context);
            UserVoiceHelper.initializeUserVoice(context);

            return null;
        }
    }
}
