package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.Cheeriest;
import com.norlavio.android.models.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationProvider {
    private static ConversationProvider instance = new ConversationProvider();

    private List<Conversation> conversationList = new ArrayList<>();

    public static ConversationProvider getInstance() {
        return instance;
    }

    private ConversationProvider(){

    }

    public List<Conversation> getConversationList(){
        return this.conversationList;
    }

    public void setConversationList(List<Conversation> list){
        this.conversationList = list ;
    }

    public void broadcastConversationThreadUpdateEvent(){
        broadcastConversationThreadUpdateEvent(null);
    }
    public void broadcastConversationThreadUpdateEvent(Context context){

        Context applicationContext ;
        if(context == null)
            applicationContext = Cheeriest.getAppContext() ;
        else
            applicationContext =context ;

        Intent intent = new Intent("conversation_refresh");
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcastSync(intent);
    }
}
