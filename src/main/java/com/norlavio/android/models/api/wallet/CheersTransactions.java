/*
 * Describes one wallet transaction: amount, currency, time, type, running balance and a status
 * ResponseObject. Both the four-argument constructor and setAmount round the amount to two
 * decimals before storing it. isTransactionNotPending reads the status id, so the status must be
 * set before that method is called.
 */
package com.norlavio.android.models.api.wallet;

import com.norlavio.android.models.api.Currency;
import com.norlavio.android.models.api.ResponseObject;

import java.util.Locale;

public class CheersTransactions {

    private ResponseObject cheersTransactionStatus;
    /**
     * Not rounded, unlike amount; stored exactly as passed to setRunningBalance.
     */
    private double runningBalance;
    private double amount;
    private Currency currency;
    private long transactionTime;
    private TransactionType transactionType;

    /**
     * Leaves amount and runningBalance at 0.0 and every object field null, including the status
     * that isTransactionNotPending reads.
     */
    public CheersTransactions() {
    }

    public CheersTransactions(double amount, Currency currency,
                              long transactionTime, TransactionType transactionType) {
        // Formats with Locale.US so the decimal separator is a dot, which Double.parseDouble
        // accepts; for example 3.14159 becomes "3.14" and then 3.14. With a comma-separator locale
        // the parse would throw.
        this.amount = Double.parseDouble(String.format(Locale.US, "%.2f", amount));
        this.currency = currency;
        this.transactionTime = transactionTime;
        this.transactionType = transactionType;
    }

    public double getRunningBalance() {
        return runningBalance;
    }

    public void setRunningBalance(double runningBalance) {
        this.runningBalance = runningBalance;
    }

    public ResponseObject getCheersTransactionStatus() {
        return cheersTransactionStatus;
    }

    public void setCheersTransactionStatus(
            ResponseObject cheersTransactionStatus) {
        this.cheersTransactionStatus = cheersTransactionStatus;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Helper method to only set a maximum of 2 decimal places
     *
     * @param amount
     */
    public void setAmount(double amount) {
        // Same rounding as the constructor, so amounts stored either way keep the same precision.
        this.amount = Double.parseDouble(String.format(Locale.US, "%.2f", amount));
    }

    /**
     * Returns false only when the status id is 1 and true for every other id; it reads
     * cheersTransactionStatus directly.
     */
    public boolean isTransactionNotPending() {
        return (this.cheersTransactionStatus.getId() != 1);
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(long transactionTime) {
        this.transactionTime = transactionTime;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }
}
