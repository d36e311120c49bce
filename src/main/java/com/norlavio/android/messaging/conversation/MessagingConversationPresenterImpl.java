/*
 * Acts as the presenter between a conversation screen and its worker. Calls from the screen are
 * passed on to a MessagingConversationWorkerImpl, and the worker's callbacks come back here to
 * drive the MessagingConversationView. createActionBarView builds the custom action bar and keeps
 * its photo, overlay, name and status widgets plus the user name in fields. setPresenceStatus,
 * refreshProfilePhoto and updatePresenceStatus later read those fields, so createActionBarView has
 * to run first. The class also listens for Smack chat creation and stores locally created chats in
 * the shared ChatProvider.
 */
package com.norlavio.android.messaging.conversation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.handlers.photo.PhotoView;
import com.norlavio.android.messaging.conversation.keyboard.ChatStateMessageListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.UserData;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ChatProvider;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;

public class MessagingConversationPresenterImpl implements MessagingConversationPresenter, MessagingConversationListener, ChatManagerListener {

    private final String TAG = MessagingConversationPresenterImpl.class.getName();

    private MessagingConversationView view;
    private MessagingConversationWorker worker;

    /**
     * These widget fields and userName are null until createActionBarView assigns them.
     */
    private PhotoView profileImage;
    private ImageView profileOverlay;
    private TextView profileNameView;
    private TextView profileStatusView;
    /**
     * The user name extracted from the jid; it is the BitmapCache key and the photo view's tag.
     */
    private String userName;

    public MessagingConversationPresenterImpl(MessagingConversationView view) {
        this.view = view;
        // The worker gets this presenter as its listener, so its results come back through the
        // callback methods below.
        worker = new MessagingConversationWorkerImpl(this);
    }

    @Override
    public void checkNetworkConnection(Context context) {
        worker.checkNetworkConnection(context);
    }

    @Override
    public void hasInternetConnection() {
    }

    @Override
    public void hasNoInternetConnection() {
        // When a connection exists (hasInternetConnection), the view is not updated at all; only a
        // missing connection reaches the view.
        view.showNoInternetConnectionStatus();
    }

    @Override
    public void createChat(String user) {
        // Each call makes a new chat-state listener bound to this presenter. The presenter is also
        // passed as the ChatManagerListener, so chatCreated below receives the chat the worker
        // opens.
        ChatStateMessageListener chatStateMessageListener = new ChatStateMessageListener(this);
        worker.createChat(user, chatStateMessageListener, this);
    }

    @Override
    public void loadUserData(Context context, String jid, boolean forRedirect) {
        worker.loadUserData(context, jid, forRedirect);
    }

    @Override
    public void onLoadUserDataSuccess(UserData userData) {
        // Progress is hidden on both outcomes of loadUserData, before navigating or before showing
        // the error.
        view.hideProgress();
        view.navigateToUserProfile(userData);
    }

    @Override
    public void onLoadUserDataFailed() {
        view.hideProgress();
        view.showInvalidAccountMessage();
    }

    @Override
    public void checkIfProfileNameChanged(String responseProfileName) {
        view.compareAppProfileNameToResponseProfileName(responseProfileName);
    }

    @Override
    public void onProfileNameChanged(Context context) {
        // Runs after the view's name comparison reports a change; the worker refreshes its stored
        // name maps.
        worker.updateProfileNameMaps(context);
    }

    @Override
    public void disableSendControls() {
        view.disableSendControls();
    }

    @Override
    public View createActionBarView(Activity context, String jid, String profileName) {
        // Inflated with a null parent, so the root gets no layout params here.
        // createActionBarLayout supplies FILL_PARENT params separately.
        View v = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.action_bar_messaging_conversation, null);
        userName = StringHelper.extractNameFromJid(jid);

        profileImage = (PhotoView) v.findViewById(R.id.profilePhoto);
        profileOverlay = (ImageView) v.findViewById(R.id.profileOverlay);
        profileNameView = (TextView) v.findViewById(R.id.profileName);
        profileStatusView = (TextView) v.findViewById(R.id.profileStatus);
        profileNameView.setText(StringHelper.convertToUTF8(profileName));
        // The status starts blank until the worker reports presence into this TextView.
        profileStatusView.setText("");

        // The status TextView itself is handed to the worker, which fills it in later.
        worker.updatePresenceStatus(context.getApplicationContext(), profileStatusView, jid);

        // The photo is resized to the overlay drawable's intrinsic size, so the picture fits
        // exactly under the frame image.
        int overlayHeight = profileOverlay.getDrawable().getIntrinsicHeight();
        int overlayWidth = profileOverlay.getDrawable().getIntrinsicWidth();

        profileImage.setTag(userName);
        profileImage.getLayoutParams().height = overlayHeight;
        profileImage.getLayoutParams().width = overlayWidth;
        profileImage.setMaxWidth(overlayWidth);
        profileImage.setMaxHeight(overlayHeight);

        BitmapCache bitmapCache = BitmapCache.getInstance();

        // A cached bitmap is shown at once. Otherwise the S3 client is built off the main thread
        // and the PhotoView loads the image itself.
        if(bitmapCache.isBitmapCached(userName)) {
            Bitmap bitmap = bitmapCache.getBitmapFromCache(userName);
            profileImage.setImageBitmap(bitmap);
        } else {
            try {
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's serial
                // queue. If the pool rejects the task, a no-picture placeholder is shown instead.
                new InitS3Client(context, userName, profileImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch(RejectedExecutionException ree) {
                profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_small_frame_no_picture));
            }
        }

        return v;
    }

    /**
     * Builds the AmazonS3Client in the background, then hands it to the PhotoView on the main
     * thread together with a fallback no-picture drawable.
     */
    private class InitS3Client extends AsyncTask<Void, Void, AmazonS3Client> {

        /**
         * A weak reference, so a pending task does not keep the action bar's photo view alive. If
         * the view has been collected, onPostExecute does nothing.
         */
        private WeakReference<PhotoView> imageViewWeakReference;
        private String username;
        private Activity context;
        private AmazonS3Client amazonS3Client;

        private InitS3Client(Activity context, String username, PhotoView imageView) {
            this.context = context;
            this.username = username;
            imageViewWeakReference = new WeakReference<>(imageView);
        }

        @Override
        protected AmazonS3Client doInBackground(Void... params) {
            // The application context is used for building the client, so the client holds no
            // reference to the Activity.
            amazonS3Client = AuthenticationUtils.getS3Client(context.getApplicationContext());
            return amazonS3Client;
        }

        @Override
        protected void onPostExecute(AmazonS3Client amazonS3Client) {
            PhotoView imageView = imageViewWeakReference.get();
            if(imageView != null) {
                imageView.setImageURL(userName, amazonS3Client, true, context.getResources().getDrawable(R.drawable.small_frame_no_picture));
            }
        }
    }

    @Override
    public ActionBar.LayoutParams createActionBarLayout() {
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);

        return layoutParams;
    }

    @Override
    public void setPresenceStatus(String presenceStatus) {
        // A null or empty presence hides the line with GONE, which frees its space. Any other text
        // is shown and made visible.
        if((presenceStatus != null) && !presenceStatus.isEmpty()) {
            profileStatusView.setText(presenceStatus);
            profileStatusView.setVisibility(View.VISIBLE);
        } else {
            profileStatusView.setText("");
            profileStatusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshProfilePhoto() {
        BitmapCache bitmapCache = BitmapCache.getInstance();

        // Only a cached bitmap is applied; nothing is fetched here. On a cache miss the current
        // image stays.
        if(bitmapCache.isBitmapCached(userName)) {
            Bitmap bitmap = bitmapCache.getBitmapFromCache(userName);
            profileImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void updateDeliveryStatus(Activity context, String sender, String messageId) {
        // The presenter is passed as the listener. Success ends in deliveryStatusUpdateSuccess,
        // which refreshes the view's conversation list; errors are ignored.
        worker.updateDeliveryStatus(context, sender, messageId, this);
    }

    @Override
    public void deliveryStatusUpdateError() {
    }

    @Override
    public void deliveryStatusUpdateSuccess(Conversation conversation) {
        view.updateConversationList(conversation);
    }

    /**
     * Only chats created locally are stored in the shared ChatProvider. A chat Smack creates for an
     * incoming message, possibly from another contact, leaves the open conversation's chat there.
     */
    @Override
    public void chatCreated(Chat chat, boolean b) {
        ChatProvider chatProvider = ChatProvider.getInstance();
        if (b)
            chatProvider.setChat(chat);
    }

    @Override
    public void update(String jid, String message) {
        // This path passes the jid and message on to the view. setPresenceStatus above instead
        // writes straight into the action bar's status line.
        view.setPresenceStatus(jid, message);
    }

    @Override
    public UserData getUserData() {
        return worker.getUserData();
    }

    @Override
    public void updateSendMessageFlag(boolean reachMaxMessageLimit) {
        // The limit flags and the recipient gender are passed through to the view unchanged.
        view.updateSendMessageFlag(reachMaxMessageLimit);
    }

    @Override
    public void updateSendGiftFlag(boolean reachMaxGiftTransactionLimit) {
        view.updateSendGiftFlag(reachMaxGiftTransactionLimit);
    }

    @Override
    public void updateSendTradeFlag(boolean reachMaxTradeTransactionLimit) {
        view.updateSendTradeFlag(reachMaxTradeTransactionLimit);
    }

    @Override
    public void updateRecipientGender(boolean isMaleRecipient) {
        view.updateRecipientGender(isMaleRecipient);
    }

    @Override
    public void updateTotalMessageCount(Context context, String buddyName) {
        worker.updateTotalMessageCount(context, buddyName);
    }

    @Override
    public void noteActiveUser(String username) {
        // Forwards to the worker; removeActiveUser is the matching call that clears it.
        worker.noteActiveUser(username);
    }

    @Override
    public void removeActiveUser() {
        worker.removeActiveUser();
    }

    @Override
    public void updatePresenceStatus(Context context, TextView profileNameView, String jid) {
        // The target is the status TextView kept from createActionBarView, so that method must
        // have run first.
        worker.updatePresenceStatus(context.getApplicationContext(), profileStatusView, jid);
    }

    @Override
    public void deleteNotificationTracker(Context context, String username) {
        worker.deleteNotificationTracker(context, username);
    }

    @Override
    public void queryForUpdatedTradeStatus(Context context, String user) {
        // The trade-status, download and upload queries are all passed to the worker with the same
        // context and user.
        worker.queryForUpdatedTradeStatus(context, user);
    }

    @Override
    public void queryForPendingDownloads(Context context, String user) {
        worker.queryForPendingDownloads(context, user);
    }

    @Override
    public void queryForPendingUploads(Context context, String user) {
        worker.queryForPendingUploads(context, user);
    }


}
