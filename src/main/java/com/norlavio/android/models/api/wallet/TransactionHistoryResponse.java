/*
 * Wraps the list of CheersTransactions returned for a history request, along with the response
 * code and message that JsonResponse holds.
 */
package com.norlavio.android.models.api.wallet;

import com.norlavio.android.models.api.JsonResponse;

import java.util.List;

public class TransactionHistoryResponse extends JsonResponse {

    private List<CheersTransactions> cheersTransactions;

    /**
     * Leaves cheersTransactions null until it is set.
     */
    public TransactionHistoryResponse() {
        super();
    }

    /**
     * Passes the code and message to JsonResponse and keeps the given list reference, so later
     * changes to that list show here.
     */
    public TransactionHistoryResponse(String responseCode,
                                      String responseMessage, List<CheersTransactions> cheersTransactions) {
        super(responseCode, responseMessage);
        this.cheersTransactions = cheersTransactions;
    }

    public List<CheersTransactions> getCheersTransactions() {
        return cheersTransactions;
    }

    public void setCheersTransactions(
            List<CheersTransactions> cheersTransactions) {
        this.cheersTransactions = cheersTransactions;
    }

}
