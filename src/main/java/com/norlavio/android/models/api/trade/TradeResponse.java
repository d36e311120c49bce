package com.norlavio.android.models.api.trade;

import com.norlavio.android.models.api.JsonResponse;

/**
 * Answer to a trade initiation: the amount the server froze for the trade, the token that names
 * the trade in the messages that follow, and the wallet transaction id.
 */
public class TradeResponse extends JsonResponse {

    private double tradeAmount;
    private String token;
    private String transactionId;

    public TradeResponse() {
        super();
    }

    public double getTradeAmount() {
        return tradeAmount;
    }

    public String getToken() {
        return token;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
