/*
 * Trade and download states, each with a name string, and only the constant-to-string direction is
 * provided. Some names differ from their constants: WAITING_FOR_RESPONSE is "offer_pending" and
 * DATA_TRANSFERRING is "transferring". The last two failure states are "service_failed" and
 * "client_failed".
 */
package com.norlavio.android.models;

public enum TransactionStatus {

    FREE("free"),
    OFFER_SENT("offer_sent"),
    WAITING_FOR_RESPONSE("offer_pending"),
    OFFER_ACCEPTED("offer_accepted"),
    OFFER_DECLINED("offer_declined"),
    DATA_TRANSFERRING("transferring"),
    DOWNLOAD_FAILED("download_failed"),
    TRADE_COMPLETE("trade_complete"),
    TRADE_FAILED("trade_failed"),
    NOT_SUPPORTED("not_supported"),
    QUERY("query"),
    DOWNLOAD_FAILED_AMAZON_SERVICE("service_failed"),
    DOWNLOAD_FAILED_AMAZON_CLIENT("client_failed");

    private String name;


    TransactionStatus(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

}
