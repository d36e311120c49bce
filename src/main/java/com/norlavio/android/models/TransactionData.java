/*
 * Extends CheersTransactions with one isHeader flag. The five-argument constructor passes amount,
 * currency, time and type to the superclass and stores the flag. The no-arg constructor leaves the
 * flag false.
 */
package com.norlavio.android.models;

import com.norlavio.android.models.api.wallet.CheersTransactions;
import com.norlavio.android.models.api.wallet.TransactionType;

public class TransactionData extends CheersTransactions {

    private boolean isHeader;

    public TransactionData() {
        super();
    }


    public TransactionData(double amount, com.norlavio.android.models.api.Currency currency, long transactionTime, TransactionType transactionType, boolean isHeader) {
        super(amount, currency, transactionTime, transactionType);
        this.isHeader = isHeader;
    }


    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }


}
