package com.norlavio.android.utils.xmpp;

/**
 * Interface to listen to clicks in Connection Request
 * */
public interface ConnectionRequestListener {
    /**
     * Block Click Event
     * */
    void onBlockClick(int position);

    /**
     * Accept Click Event
     * */
    void onAcceptClick(int position);

    /**
     * Decline Click Event
     * */
    void onDeclineClick(int position);

    /**
     * Send Message Click Event
     * */
    void onSendMessageClick(int position);
    /**
     * Delete Click Event
     * */
    void onDeleteClick(int position);
}
