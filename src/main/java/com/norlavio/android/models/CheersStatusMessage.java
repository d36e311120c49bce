package com.norlavio.android.models;

/**
 * Body of a transaction_status chat message: which trade (token) moved to which status (a
 * TransactionStatus name), between whom, and the trade's details log.
 */
public class CheersStatusMessage {

    private String to;
    private String from;
    private String token;
    private String status;
    private String details;

    public CheersStatusMessage() {
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
