package com.norlavio.android.models;

/**
 * Body of a photo, video, audio or gift chat message. key is the S3 key of the content (the gift
 * id for gifts), price the asked amount (0 or less is free), token the trade token from the
 * server, transactionId the wallet transaction, transactionStatus the TransactionStatus name the
 * sender gave it, and type the gift type for gifts.
 */
public class TradeMessage {

    private String key;
    private double price;
    private String token;
    private String transactionId;
    private String transactionStatus;
    private String type;

    public TradeMessage() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setType(String type) {
        this.type = type;
    }
}
