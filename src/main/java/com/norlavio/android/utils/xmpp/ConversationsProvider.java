package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.models.Conversations;

import java.util.ArrayList;
import java.util.List;

public class ConversationsProvider {

    private static ConversationsProvider instance = new ConversationsProvider();

    private ConversationsProvider(){

    }

    public static ConversationsProvider getInstance(){
        return instance;
    }

    private List<Conversations> conversationsList = new ArrayList<>();

    public List<Conversations> getConversationsList(){
        return conversationsList ;
    }

    public void setConversationsList(Context context, List<Conversations> list){
        conversationsList = list ;
        broadcastConversationListUpdateEvent(context);
    }


    public void broadcastConversationListUpdateEvent(Context context){

        Intent intent = new Intent("conversations_refresh");
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);

    }
}
