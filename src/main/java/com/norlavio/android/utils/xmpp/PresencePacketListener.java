package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.R;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.Notification;
import com.norlavio.android.models.NotificationType;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.search.SearchByUserNameRequest;
import com.norlavio.android.models.api.search.SearchByUserNameResponse;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.NotificationProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.PersistNotificationAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.RefreshS3ProfilePicTask;
import com.norlavio.android.workers.SendRemoveRequestAsync;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

public class PresencePacketListener implements StanzaListener {

    private final String TAG = PresencePacketListener.class.getName();
    private Context context ;
    private static PresencePacketListener instance = new PresencePacketListener();
    private Set<String> profilePicForUpdate ;

    private PresencePacketListener(){

    }

    public static PresencePacketListener getInstance(){
        return instance;
    }

    public void init(Context context){
        this.context = context;
        this.profilePicForUpdate = Collections.synchronizedSet(new HashSet<String>());
    }

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {

        Presence presence = (Presence) stanza ;

        if(presence.getType() == Presence.Type.subscribe || presence.getType() == Presence.Type.subscribed){
            SearchByUserNameRequest requestObject = SearchByUserNameRequest.generateRequest(StringHelper.extractNameFromJid(presence.getFrom()));
            JsonRequest jsonRequest = JsonRequest.generateSearchUserByUserNameRequest(requestObject);
            PostRequestAsync postRequestAsync = new PostRequestAsync(context,new PostRequestListener() {
                @Override
                public void onRequestSuccess(String response) {
                    if(response != null){
                        Gson gson = new Gson();
                        SearchByUserNameResponse responseObject =  gson.fromJson(response,SearchByUserNameResponse.class);
                        if(ResponseCode.SUCCESSFUL.getResponseCode().equals(responseObject.getResponseCode()) && responseObject.getUser() != null){
                            try {
                                try {
                                    UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                                    BaseUser baseUser = responseObject.getUser();
                                    Roster roster = ConnectionProvider.getInstance().getRoster();
                                    RosterEntry rosterEntry = roster.getEntry(presence.getFrom());
                                    if(presence.getType() == Presence.Type.subscribe){
                                        if(rosterEntry != null){
                                            createConnectionRequestNotification(presence.getFrom(), userProfile.getUserName(), baseUser.getProfileName());
                                        }else{
                                            createConnectionRequestNotification(presence.getFrom(), userProfile.getUserName(), baseUser.getProfileName());
                                        }
                                    }else{
                                        createConnectionConfirmationNotification(presence.getFrom(), userProfile.getUserName(), baseUser.getProfileName());
                                    }
                                }catch (SmackException.NotLoggedInException e){

                                }
                            } catch (SmackException.NotConnectedException |NullPointerException e) {
                            }
                        }
                    }
                }

                @Override
                public void onRequestFailure() {

                }
            });

            try {
                postRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,jsonRequest);
            }catch (RejectedExecutionException e){

            }
        }

        if(presence.getType() == Presence.Type.unsubscribe){
            SendRemoveRequestAsync sendRemoveRequestAsync = new SendRemoveRequestAsync();
            try {
                sendRemoveRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, presence.getFrom());
            }catch (RejectedExecutionException e){

            }
        }

        if(presence.getType() == Presence.Type.unsubscribed){
            SendRemoveRequestAsync sendRemoveRequestAsync = new SendRemoveRequestAsync();
            try {
                sendRemoveRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, presence.getFrom());
            }catch (RejectedExecutionException e){

            }
        }
        // A vCard avatar update extension means the contact's profile picture may have changed
        ExtensionElement extensionElement = presence.getExtension("vcard-temp:x:update");

        if(extensionElement != null){
            final String username = StringHelper.extractNameFromJid(presence.getFrom());
            final String profilePicRef ;
            final String buckeName ;

            if(profilePicForUpdate.add(username)) {

                buckeName = StringHelper.getBucketName();
                profilePicRef = username + "/uploaded";
                RefreshS3ProfilePicTask updateProfilePicAsync = new RefreshS3ProfilePicTask(context, new AsyncTaskListener() {
                    @Override
                    public void onTaskSuccess(Object object) {
                        profilePicForUpdate.remove(username);
                    }

                    @Override
                    public void onTaskSuccess() {
                        //update UI
                        Intent intent = new Intent("presence_refresh");
                        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);

                        Intent updateProfilePhotoIntent = new Intent("profile_photo_update");
                        LocalBroadcastManager.getInstance(context).sendBroadcastSync(updateProfilePhotoIntent);

                        profilePicForUpdate.remove(username);
                    }

                    @Override
                    public void onTaskError() {
                        profilePicForUpdate.remove(username);
                    }
                });

                try {
                    updateProfilePicAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, buckeName, profilePicRef);
                }catch (RejectedExecutionException e){

                }
            }
        }
    }

    private void createConnectionRequestNotification(String jid, String owner,String profileName){
        Notification notification = new Notification();
        notification.setNotificationType(NotificationType.CONNECTION_REQUEST);
        notification.setOwner(owner);
        notification.setProfileName(profileName);
        notification.setUserName(owner);
        notification.setJid(jid);
        notification.setMessage(context.getString(R.string.message_connection_request));
        notification.setDateCreated(StringHelper.getDateNow());
        Notification.brodcastReceipt(context,notification);
    }

    private void createConnectionConfirmationNotification(String jid,String owner,String profileName){
        final Notification notification = new Notification();
        notification.setNotificationType(NotificationType.CONNECTION_CONFIRMATION);
        notification.setOwner(owner);
        notification.setProfileName(profileName);
        notification.setUserName(owner);
        notification.setJid(jid);
        notification.setMessage(context.getString(R.string.message_connection_accept));

        PersistNotificationAsync persistNotificationAsync = new PersistNotificationAsync(context, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object object) {

                Notification persistedNotification = (Notification)object;

                List<Notification> notificationList = NotificationProvider.getInstance().getNotificationList();
                notificationList.add(persistedNotification);

                Notification.brodcastReceipt(context,persistedNotification);

            }

            @Override
            public void onTransactionError() {

            }
        });

        try {
            persistNotificationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,notification);
        }catch (RejectedExecutionException e){

        }
    }
}
