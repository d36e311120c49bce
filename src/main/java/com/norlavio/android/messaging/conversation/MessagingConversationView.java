/*
 * Declares what the conversation screen must offer its presenter. This covers connection-status
 * banners, progress, profile navigation, action bar setup and presence, send-control state,
 * conversation list refresh and the message, gift and trade limit flags.
 */
package com.norlavio.android.messaging.conversation;

import android.app.ActionBar;
import android.view.View;

import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.UserData;

public interface MessagingConversationView {

    public void refreshProfilePhoto();
    /**
     * Takes the jid with the presence text, whereas updatePresenceStatus takes only the text.
     */
    public void setPresenceStatus(String jid, String presence);
    public void setupActionBar(View actionBarLayout, ActionBar.LayoutParams layoutParams);
    public void updatePresenceStatus(String presenceStatus);
    public void showNoNetworkConnectionStatus();
    public void showNoInternetConnectionStatus();
    public void showDisconnectedStatus();
    public void showConnectingStatus();
    public void showReconnectedStatus();
    public void hideConnectionStatus();
    public void showMessage(String message);
    public void showProgress();
    public void hideProgress();
    public void navigateToUserProfile(UserData userData);
    public void showInvalidAccountMessage();
    /**
     * The presenter calls this with the profile name from a response; the view does the comparing
     * and decides whether to report a change.
     */
    public void compareAppProfileNameToResponseProfileName(String responseProfileName);
    public void enableSendControls();
    public void disableSendControls();
    public void updateConversationList(Conversation conversation);
    public void updateSendMessageFlag(boolean reachMaxMessageLimit);
    public void updateSendGiftFlag(boolean reachMaxGiftTransactionLimit);
    public void updateSendTradeFlag(boolean reachMaxTradeTransactionLimit);
    public void updateRecipientGender(boolean isMaleRecipient);
    public void showSendGiftTutorial();

}
