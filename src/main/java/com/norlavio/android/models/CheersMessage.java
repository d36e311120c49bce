/*
 * Builds an outgoing message from a Conversation and picks which fields to fill from the
 * conversation's subject string. A photo, video or audio subject carries a JSON body. That body is
 * parsed into a TradeMessage to fill body, amount and transaction id, and a Uri and a file name
 * are taken from the attachment path. A location subject copies the body and also takes the
 * attachment; every other subject copies only the body.
 */
package com.norlavio.android.models;

import android.net.Uri;

import com.google.gson.Gson;

import java.io.File;

public class CheersMessage {

    private String to;
    private String profileName;
    private String body;
    private MessageType messageType;
    private Uri uri;
    private String attachmentName;
    private double amount;
    /**
     * Kept apart from amount. The factory sets only amount, so this stays 0.0 unless
     * setTradeAmount is called.
     */
    private double tradeAmount;
    private String transactionId;


    public static CheersMessage generateCheersMessage(Conversation conversation) {

        // The subject must not be null, since getMessageType calls equals on it. An unknown
        // subject leaves messageType null and falls through to the plain-body branch.
        String messageType = conversation.getSubject();
        MessageType type = MessageType.getMessageType(messageType);
        CheersMessage cheersMessage = new CheersMessage();
        cheersMessage.setTo(conversation.getTo());
        cheersMessage.setProfileName(conversation.getProfileName());
        cheersMessage.setMessageType(type);

        // Compares the raw subject string rather than the parsed type, so only the exact
        // lower-case strings "photo", "video", "audio" and "location" pick the attachment
        // branches.
        if (MessageType.PHOTO.getMessageType().equals(messageType) ||
                MessageType.VIDEO.getMessageType().equals(messageType) ||
                MessageType.AUDIO.getMessageType().equals(messageType)) {

            Gson gson = new Gson();
            // The body must be JSON that Gson can map to TradeMessage. Its token, not the raw
            // JSON, becomes the message body.
            TradeMessage tradeMessage = gson.fromJson(conversation.getBody(), TradeMessage.class);
            cheersMessage.setBody(tradeMessage.getToken());
            cheersMessage.setAmount(tradeMessage.getPrice());
            cheersMessage.setTransactionId(tradeMessage.getTransactionId());

            cheersMessage.setUri(Uri.parse(conversation.getAttachmentsPath()));
            // getName keeps only the last path segment, so "/sdcard/media/pic.jpg" gives
            // "pic.jpg".
            File file = new File(conversation.getAttachmentsPath());
            cheersMessage.setAttachmentName(file.getName());


        } else if (MessageType.LOCATION.getMessageType().equals(messageType)) {

            cheersMessage.setUri(Uri.parse(conversation.getAttachmentsPath()));
            File file = new File(conversation.getAttachmentsPath());
            cheersMessage.setAttachmentName(file.getName());
            cheersMessage.setBody(conversation.getBody());

        } else {

            cheersMessage.setBody(conversation.getBody());
        }

        return cheersMessage;
    }


    public CheersMessage() {

    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public double getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(double tradeAmount) {
        this.tradeAmount = tradeAmount;
    }
}
