package com.norlavio.android.models.api.wallet;

/**
 * The kind of a wallet transaction, with the text to show when the user received it and when the
 * user sent it.
 */
public class TransactionType {

    private String receivedText;
    private String sentText;

    public TransactionType() {
    }

    public String getReceivedText() {
        return receivedText;
    }

    public String getSentText() {
        return sentText;
    }
}
