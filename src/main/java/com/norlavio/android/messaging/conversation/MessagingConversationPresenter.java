/*
 * Declares what the conversation activity asks of its presenter: creating the chat and the action
 * bar, loading user data, counting messages, and checking connectivity, presence and trade status.
 * It also covers pending uploads and downloads, notification trackers and tracking the active
 * user. It declares result entry points such as onLoadUserDataSuccess, onLoadUserDataFailed,
 * hasInternetConnection and hasNoInternetConnection, and setters named like the view's send-flag
 * methods.
 */
package com.norlavio.android.messaging.conversation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norlavio.android.models.UserData;

public interface MessagingConversationPresenter {
    void createChat(String jid);
    View createActionBarView(Activity activity, String jid, String profileName);
    ActionBar.LayoutParams createActionBarLayout();
    UserData getUserData();
    /**
     * The activity passes false at creation and true when the profile photo is tapped, after first
     * showing its progress dialog.
     */
    void loadUserData(Context context, String jid, boolean updateSettings);
    void refreshProfilePhoto();
    void updateDeliveryStatus(Activity activity, String jid, String row);
    void updateTotalMessageCount(Context context, String jid);
    void checkNetworkConnection(Context context);
    void onProfileNameChanged(Context context);
    void updatePresenceStatus(Context context, TextView profileStatus, String jid);
    void queryForUpdatedTradeStatus(Context context, String jid);
    void queryForPendingUploads(Context context, String jid);
    void queryForPendingDownloads(Context context, String jid);
    void deleteNotificationTracker(Context mContext, String jid);
    void noteActiveUser(String jid);
    void removeActiveUser();
    void checkIfProfileNameChanged(String profileName);
    void updateRecipientGender(boolean isMale);
    void onLoadUserDataSuccess(UserData userData);
    void onLoadUserDataFailed();
    void hasInternetConnection();
    void hasNoInternetConnection();
    void updateSendMessageFlag(boolean canSendMessages);
    void updateSendGiftFlag(boolean canSendGift);
    void updateSendTradeFlag(boolean canSendTrade);
    void setPresenceStatus(String status);
    void disableSendControls();
    void update(String jid, String profileName);
}
