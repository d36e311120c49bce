/*
 * Runs the background work behind a conversation screen and reports results back to the presenter
 * through callbacks. A user lookup starts with loadUserData, which posts a username search;
 * SearchListener parses the reply, stores it in baseUser, pushes permission flags and gender to
 * the presenter, then starts a conversion whose ConvertListener stores userData.
 * updateProfileNameMaps reads baseUser and getUserData returns userData, so both depend on an
 * earlier loadUserData having completed. noteActiveUser, removeActiveUser and
 * updateTotalMessageCount share the preference keys "user_on_chat" and "message_count_" plus the
 * name taken from the jid. Whenever the thread pool rejects a task, the exception is swallowed and
 * no callback follows.
 */
package com.norlavio.android.messaging.conversation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.messaging.conversation.keyboard.ChatStateMessageListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.ProfileNameMapping;
import com.norlavio.android.models.TradeMessage;
import com.norlavio.android.models.UserData;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.search.SearchByUserNameRequest;
import com.norlavio.android.models.api.search.SearchByUserNameResponse;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BadgeHelper;
import com.norlavio.android.utils.ConversationHelper;
import com.norlavio.android.utils.NetworkStateChecker;
import com.norlavio.android.utils.SetProfileStatusAsync;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.NetworkStateProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ChatManagerProvider;
import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.workers.ConvertBaseUsersAsync;
import com.norlavio.android.workers.GetPendingDownloadsAsync;
import com.norlavio.android.workers.GetPendingTradesAsync;
import com.norlavio.android.workers.GetPendingUploadsAsync;
import com.norlavio.android.workers.PersistDeleteNotificationTrackerTask;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.QueryTradeStatusTask;
import com.norlavio.android.workers.UpdateConversationAsync;
import com.norlavio.android.workers.UpsertContactAsync;
import com.norlavio.android.workers.UpsertProfileNameMappingAsync;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class MessagingConversationWorkerImpl implements MessagingConversationWorker {
    private final String TAG = MessagingConversationWorkerImpl.class.getName();

    private MessagingConversationPresenter presenter;
    /**
     * Set only by SearchListener when the search returns a user; it stays null until then and is
     * passed as-is to the contact upsert task.
     */
    private BaseUser baseUser;
    /**
     * Set only by ConvertListener from the first converted entry; an empty conversion result
     * leaves the previous value in place.
     */
    private UserData userData;

    //======================================================================================
    //
    // Constructor
    //
    //======================================================================================

    public MessagingConversationWorkerImpl(MessagingConversationPresenter presenter) {
        this.presenter = presenter;
    }

    //======================================================================================
    //
    // MessagingConversationWorker Implementation
    //
    //======================================================================================

    @Override
    public void checkNetworkConnection(Context context) {
        NetworkStateChecker task = new NetworkStateChecker(context, new AsyncTaskListener() {
            @Override
            public void onTaskSuccess(Object object) {
                // The checker's result arrives as an Object and is cast to Boolean, so the task
                // must deliver a non-null Boolean here.
                boolean connected = (Boolean) object;
                // The state is recorded in the shared NetworkStateProvider before the presenter
                // hears about it, so code that reads the provider sees the same answer the screen
                // shows.
                NetworkStateProvider.getInstance()
                        .setConnected(connected);

                if(connected) {
                    presenter.hasInternetConnection();
                } else {
                    presenter.hasNoInternetConnection();
                }
            }

            @Override
            public void onTaskSuccess() {}
            
            @Override
            public void onTaskError() {
                NetworkStateProvider.getInstance()
                        .setConnected(false);
                presenter.hasNoInternetConnection();
            }
        });
        // If the pool rejects the task, no check runs and the presenter gets neither connection
        // callback.
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
        }
    }

    @Override
    public void updatePresenceStatus(Context context, TextView profileStatus, String jid) {
        UserProfile userProfile = UserProfileProvider.getInstance()
                .getUserProfile();

        // The status text is only filled in when the viewer's permission is not exactly "Nobody";
        // the permission must be non-null because equals is called on it.
        if(!userProfile.getShowLastActiveTimePermission().equals("Nobody")) {
            SetProfileStatusAsync task = new SetProfileStatusAsync(context, profileStatus, jid);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
            }
        }
    }

    @Override
    public void loadUserData(Context context, String jid, boolean forRedirect) {
        // Only the name part of the jid is searched, and the search runs as a JSON POST in the
        // background.
        SearchByUserNameRequest searchRequest = SearchByUserNameRequest.generateRequest(StringHelper.extractNameFromJid(jid));
        JsonRequest jsonRequest = JsonRequest.generateSearchUserByUserNameRequest(searchRequest);

        // forRedirect decides which presenter callbacks SearchListener and the later
        // ConvertListener make on failure and success.
        SearchListener searchListener = new SearchListener(context, forRedirect);

        PostRequestAsync task = new PostRequestAsync(context, searchListener);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException e) {
        }
    }

    @Override
    public void createChat(String user, ChatStateMessageListener chatStateMessageListener, ChatManagerListener chatManagerListener) {
        ConnectionProvider connectionProvider = ConnectionProvider.getInstance();
        ChatProvider chatProvider = ChatProvider.getInstance();
        ChatManager chatManager;

        try {
            XMPPTCPConnection connection = connectionProvider.getConnection();

            // A chat is only created on a live, authenticated connection. Otherwise ChatProvider
            // keeps whatever chat it held before; if Smack throws, it holds none.
            if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
                chatManager = ChatManagerProvider.getInstance()
                        .getChatManager();

                chatManager.addChatListener(chatManagerListener);

                Chat chat = chatManager.createChat(user, chatStateMessageListener);
                chat.getParticipant();

                // The chat stored here is the one later message sends go through via ChatProvider.
                chatProvider.setChat(chat);
            }
        } catch (XMPPException | SmackException e ) {
            chatProvider.setChat(null);
        }
    }

    @Override
    public void updateDeliveryStatus(Context context, String from, String packetId, MessagingConversationListener listener) {
        UpdateConversationAsync task = new UpdateConversationAsync(context, listener);
        try {
            // Marks the message identified by sender and packet id as "Delivered"; the outcome is
            // reported to the caller's listener, not the presenter.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, from, packetId, "Delivered");
        } catch (RejectedExecutionException e) {
        }
    }

    @Override
    public UserData getUserData() {
        // Returns null until a loadUserData search and its conversion have both succeeded.
        return userData;
    }

    @Override
    public void updateTotalMessageCount(Context context, String jid) {
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance()
                .getSharedPreferences();

        // Falls back to reading the "cheers_data" file in private mode (0) when the shared
        // provider has not been initialized.
        if(sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("cheers_data", 0);
        }

        try {
            String prefTag = StringHelper.extractNameFromJid(jid);
            String countTag = "message_count_" + prefTag;

            // For example, if the key for this user holds 3, the app badge drops by 3 and the key
            // is removed, so a second call finds no key and changes nothing.
            if (sharedPreferences.contains(countTag)) {
                int messageCount = sharedPreferences.getInt(countTag, 0);
                BadgeHelper.getInstance()
                        .decreaseBadgeBy(context, messageCount);

                // remove message count notifier for active user
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove(countTag);
                // apply writes asynchronously, so a read on another path right after may still
                // briefly see the old count.
                editor.apply();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void noteActiveUser(String jid) {
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance()
                .getSharedPreferences();

        // Unlike updateTotalMessageCount there is no fallback here, so the shared preferences
        // provider must already be initialized.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String userOnChat = StringHelper.extractNameFromJid(jid);

        // Records which user's chat is open under "user_on_chat".
        editor.putString("user_on_chat", userOnChat);

        // remove message count notifier for active user
        editor.remove("message_count_" + userOnChat);
        editor.apply();
    }

    @Override
    public void removeActiveUser() {
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance()
                .getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is overwritten with an empty string rather than removed, and only when it
        // already exists; commit writes synchronously, unlike the apply calls elsewhere in this
        // class.
        if (sharedPreferences.contains("user_on_chat")) {
            editor.putString("user_on_chat", "");
            editor.commit();
        }
    }

    @Override
    public void updateProfileNameMaps(Context context) {
        UpsertResultListener upsertResultListener = new UpsertResultListener(context);
        UpsertContactAsync task = new UpsertContactAsync(context, upsertResultListener);
        try {
            // Uses the baseUser stored by the last successful search, which is null if no search
            // has succeeded yet.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUser);
        } catch (RejectedExecutionException e) {
        }
    }

    @Override
    public void deleteNotificationTracker(Context context, String profileName) {
        PersistDeleteNotificationTrackerTask task = new PersistDeleteNotificationTrackerTask(context);
        try {
            // Clears the stored notification tracking for the given profile name in the
            // background.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileName);
        } catch (RejectedExecutionException e) {
        }
    }

    @Override
    public void queryForUpdatedTradeStatus(Context context, String user) {
        // Pending trades for this user are fetched first; PendingTradesListener then starts the
        // status query on them.
        PendingTradesListener listener = new PendingTradesListener(context);
        GetPendingTradesAsync task = new GetPendingTradesAsync(context, listener);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
        } catch (RejectedExecutionException e) {
        }
    }

    @Override
    public void queryForPendingDownloads(Context context, String user) {
        // Pending downloads for this user are fetched; PendingDownloadsListener decides which
        // attachments to fetch automatically.
        PendingDownloadsListener listener = new PendingDownloadsListener(context);
        GetPendingDownloadsAsync task = new GetPendingDownloadsAsync(context, listener);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
        } catch (RejectedExecutionException e) {
        }
    }

    @Override
    public void queryForPendingUploads(Context context, String user) {
        // The upload query's result is handed to PendingUploadsListener, whose callbacks do
        // nothing.
        PendingUploadsListener listener = new PendingUploadsListener(context);
        GetPendingUploadsAsync task = new GetPendingUploadsAsync(context, listener);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
        } catch (RejectedExecutionException e) {
        }
    }

    //======================================================================================
    //
    // Async Listeners
    //
    //======================================================================================

    private class SearchListener implements PostRequestListener {
        private Context context;
        /**
         * True when the lookup serves a redirect to another screen, false when it refreshes the
         * open chat.
         */
        boolean forRedirect;

        public SearchListener(Context context, boolean forRedirect) {
            this.context = context;
            this.forRedirect = forRedirect;
        }

        @Override
        public void onRequestSuccess(String response) {
            // A null response, or any response code other than SUCCESSFUL, reports a load
            // failure in the redirect flow; the in-chat flow gets no callback.
            if (response == null) {
                if (forRedirect)
                    presenter.onLoadUserDataFailed();
            } else {
                Gson gson = new Gson();
                // The reply must be valid JSON for SearchByUserNameResponse; a malformed body
                // throws from here with no presenter callback.
                SearchByUserNameResponse searchResponse = gson.fromJson(response, SearchByUserNameResponse.class);

                if (!ResponseCode.SUCCESSFUL.getResponseCode()
                        .equals(searchResponse.getResponseCode())) {
                    if (forRedirect)
                        presenter.onLoadUserDataFailed();
                } else {

                    // A successful response without a user means the lookup found nobody: the
                    // redirect flow reports failure, the open chat disables its send controls.
                    if(searchResponse.getUser() != null) {
                        baseUser = searchResponse.getUser();
                        // The presenter receives the current profile name and each permission flag
                        // before conversion starts, so the controls update even if conversion
                        // later fails.
                        presenter.checkIfProfileNameChanged(baseUser.getProfileName());
                        presenter.updateSendMessageFlag(baseUser.isCanSendMessage());
                        presenter.updateSendGiftFlag(baseUser.isCanSendGift());
                        presenter.updateSendTradeFlag(baseUser.isCanTrade());

                        // Any gender name other than exactly "Male" is sent as false; the gender
                        // object must be non-null for this check.
                        if (baseUser.getGenderId().getName().equals("Male")) {
                            // male
                            presenter.updateRecipientGender(true);
                        } else {
                            // female
                            presenter.updateRecipientGender(false);
                        }

                        // The conversion task takes a list, so the single found user is wrapped in
                        // a one-element list.
                        List<BaseUser> baseUserList = new ArrayList<>();
                        baseUserList.add(baseUser);

                        ConvertListener convertListener = new ConvertListener(forRedirect);
                        ConvertBaseUsersAsync task = new ConvertBaseUsersAsync(false, convertListener);
                        try {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUserList);
                        } catch (RejectedExecutionException e) {
                        }

                    } else {
                        if(forRedirect) {
                            presenter.onLoadUserDataFailed();
                        } else {
                            presenter.disableSendControls();
                        }
                    }
                }
            }
        }

        @Override
        public void onRequestFailure() {
            // Transport failure reports a load failure in both flows, unlike the response-code
            // paths above, which stay silent in the open chat.
            presenter.onLoadUserDataFailed();
        }
    }

    private class ConvertListener implements AsyncTaskListener {
        boolean forRedirect;

        public ConvertListener(boolean forRedirect) {
            this.forRedirect = forRedirect;
        }

        @Override
        public void onTaskSuccess(Object object) {
            // The result is cast without a type check and must be a list of UserData; only its
            // first element is used.
            List<UserData> result = (List) object;
            if(!result.isEmpty()) {
                userData = result.get(0);
                // The open chat only stores userData; only the redirect flow is told the load
                // succeeded.
                if (forRedirect) {
                    presenter.onLoadUserDataSuccess(userData);
                }
            }
        }

        @Override
        public void onTaskSuccess() {}
        
        @Override
        public void onTaskError() {
            // A conversion error mirrors the missing-user case: redirect reports failure, the open
            // chat disables sending.
            if(forRedirect) {
                presenter.onLoadUserDataFailed();
            } else {
                presenter.disableSendControls();
            }
        }
    }

    private class UpsertResultListener implements AsyncTaskListener {
        private Context context;

        public UpsertResultListener (Context context) {
            this.context = context;
        }

        @Override
        public void onTaskSuccess(Object object) {
            // The upserted contact is turned into a username to profile-name mapping, which is
            // saved by a second background task.
            BaseUser result = (BaseUser) object;
            ProfileNameMapping mapping = new ProfileNameMapping();
            mapping.setUsername(result.getUserName());
            mapping.setProfileName(result.getProfileName());

            UpsertProfileNameMappingAsync task = new UpsertProfileNameMappingAsync(context);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mapping);
            } catch (RejectedExecutionException e) {
            }

            Intent refreshIntent = new Intent("presence_refresh");
            // sendBroadcastSync runs the receivers before returning, and it fires right after the
            // mapping task is queued, not after it finishes saving.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(refreshIntent);

        }

        @Override
        public void onTaskSuccess() {}
        
        /**
         * Upsert errors are ignored, so no mapping is saved and no refresh broadcast is sent.
         */
        @Override
        public void onTaskError() {}
    }

    private class PendingDownloadsListener implements AsyncTaskListener {
        private Context context;

        public PendingDownloadsListener(Context context) {
            this.context = context;
        }

        @Override
        public void onTaskSuccess(Object object) {
            List<Conversation> result = (List) object;
            TradeMessage tradeMessage;
            Gson gson = new Gson();
            // only free attachments are downloaded automatically
            for (Conversation con : result) {
                // Each pending conversation body is parsed as a TradeMessage; for example a price
                // of 0 triggers the download, while a price of 5 is skipped and left pending.
                tradeMessage = gson.fromJson(con.getBody(), TradeMessage.class);
                if (tradeMessage.getPrice() <= 0) {
                    ConversationHelper.handleAttachmentDownload(con);
                }
            }
        }

        @Override
        public void onTaskSuccess() {}
        
        @Override
        public void onTaskError() {}
    }

    private class PendingTradesListener implements AsyncTaskListener {
        private Context context;

        public PendingTradesListener(Context context) {
            this.context = context;
        }

        @Override
        public void onTaskSuccess(Object object) {
            List<Conversation> result = (List) object;
            // The fetched conversations are handed to QueryTradeStatusTask, which checks their
            // trade status in the background.
            QueryTradeStatusTask task = new QueryTradeStatusTask(context, result);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
            }
        }

        @Override
        public void onTaskSuccess() {}
        
        @Override
        public void onTaskError() {}
    }

    private class PendingUploadsListener implements AsyncTaskListener {
        private Context context;

        public PendingUploadsListener(Context context) {
            this.context = context;
        }

        @Override
        public void onTaskSuccess(Object object) {}

        @Override
        public void onTaskSuccess() {}
        
        @Override
        public void onTaskError() {}
    }
}
