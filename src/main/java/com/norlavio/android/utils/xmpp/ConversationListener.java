package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.messaging.conversation.MessagingConversationListener;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.Notification;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.UpdateConversationAsync;
import com.norlavio.android.workers.UpdateConversationsAsync;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

public class ConversationListener implements ReceiveMessageListener, ReceiptReceivedListener {
    private final String TAG = ConversationListener.class.getName();

    private Context context ;

    private static ConversationListener instance = new ConversationListener();

    private ConversationListener(){

    }

    public static ConversationListener getInstance(){
        return instance;
    }

    public void setPacketListener(Context context, XMPPTCPConnection xmppTCPConnection){
        this.context = context ;
        StanzaFilter filter = new OrFilter(MessageTypeFilter.CHAT, MessageTypeFilter.HEADLINE, MessageTypeFilter.NORMAL);
        ConversationPacketListener conversationPacketListener = new ConversationPacketListener(context,this);
        xmppTCPConnection.addAsyncStanzaListener(conversationPacketListener,filter);
    }

    @Override
    public void receiveMessageSuccess(Conversation conversation) {
        updateMessageCountBadge(conversation);

        UpdateConversationsAsync updatePacketAsync = new UpdateConversationsAsync(context);
        try {
            updatePacketAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
        }catch (RejectedExecutionException e){

        }

        try{
            String userOnChatJid = SharedPreferencesProvider.getInstance().getSharedPreferences().getString("user_on_chat", "");
            String currentUserOnChat = StringHelper.extractNameFromJid(userOnChatJid) ;
            String sender = StringHelper.extractNameFromJid(conversation.getTag());

            if(currentUserOnChat.equals(sender)){
                //append view
                ConversationProvider.getInstance().getConversationList().add(conversation);
                ConversationProvider.getInstance().broadcastConversationThreadUpdateEvent();
            }
        }catch (Exception e){

        }

        Intent intent = new Intent("conversations_refresh");
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);


    }


    @Override
    public void receiveMessageError(){

    }

    @Override
    public void receiveNotificationSuccess(Notification notification) {
        Notification.brodcastReceipt(context,notification);
    }

    @Override
    public void receivedComposingState() {

        Intent intent = new Intent("presence_update");
        intent.putExtra("jid", StringHelper.createJid(SharedPreferencesProvider.getInstance().getSharedPreferences().getString("user_on_chat", "")));
        intent.putExtra("presence_status", "Typing...");
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    @Override
    public void receivedPausedState() {

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        if(userProfile.getShowLastActiveTimePermission().equals("Nobody")) {
            Intent intent = new Intent("presence_update");
            intent.putExtra("jid", StringHelper.createJid(SharedPreferencesProvider.getInstance().getSharedPreferences().getString("user_on_chat", "")));
            intent.putExtra("presence_status", "Hidden");
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
        }else{
            Intent intent = new Intent("presence_update");
            intent.putExtra("jid", StringHelper.createJid(SharedPreferencesProvider.getInstance().getSharedPreferences().getString("user_on_chat", "")));
            intent.putExtra("presence_status", "");
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
        }
    }

    private void updateMessageCountBadge(Conversation conversation){

        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor  = sharedPreferences.edit();
        String jid = StringHelper.extractNameFromJid(conversation.getTag());

        String key = "message_count_" + jid ;
        String userOnChat = "";
        if(sharedPreferences.contains("user_on_chat")){
            String userOnChatJid = sharedPreferences.getString("user_on_chat", "");
            userOnChat = StringHelper.extractNameFromJid(userOnChatJid) ;
        }

        int count = 0 ;
        if(userOnChat.equals(jid)){
            count = 0;
        }else{
            if(sharedPreferences.contains(key)){
                count = sharedPreferences.getInt(key,0);
                count += 1 ;
            }else{
                count = 1 ;
            }
        }

        editor.putInt(key,count);
        editor.apply();
        Intent intent = new Intent("notification_badge_refresh");
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);

    }

    @Override
    public void onReceiptReceived(String fromJID, String to, String packetId, Stanza packet) {

        String userName1 = StringHelper.extractNameFromJid(fromJID);
        String userName2 = StringHelper.extractNameFromJid(to);

        if(!userName1.equals(userName2)){
            UpdateConversationAsync updateConversationAsync = new UpdateConversationAsync(context, new MessagingConversationListener() {
                @Override
                public void deliveryStatusUpdateSuccess(Conversation conversation) {
                    ConversationProvider conversationProvider = ConversationProvider.getInstance();
                    List<Conversation> conversationList = conversationProvider.getConversationList();

                    for(int i = conversationList.size() -1 ; i >= 0 ; i--) {
                        try {
                            Conversation item = conversationList.get(i);
                            if (item.getPacketId().equals(conversation.getPacketId())) {
                                item.setStatus(conversation.getStatus());
                                break;
                            }
                        }catch(NullPointerException   e){

                        }
                    }

                    conversationProvider.broadcastConversationThreadUpdateEvent();
                }

                @Override
                public void deliveryStatusUpdateError() {
                }
            }) ;

            try {
                updateConversationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromJID, packetId, "Delivered");
            }catch (RejectedExecutionException e){
            }
        }
    }
}
