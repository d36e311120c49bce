/*
 * Holds card details and fees from the server, all as strings, and lets the object cross Android
 * component boundaries as a Parcelable. writeToParcel packs the ten fields into one string array
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads that array back and
 * assigns entries by position. Only these ten fields go through the parcel; anything held by the
 * JsonResponse superclass is not written.
 */
package com.norlavio.android.models.api.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavio.android.models.api.JsonResponse;

public class PaymentMasterCardResponse extends JsonResponse implements
        Parcelable {


    /**
     * All ten fields are Strings, balances and fees included, so callers parse them before any
     * arithmetic.
     */
    private String lastFourDigit;
    private String cardName;
    private String activationCode;
    private String cardBalance;
    private String walletBalance;
    private String balanceDate;
    private String transactionFee;
    private String initialFee;
    private String annualFee;
    private String currency;

    public String getLastFourDigit() {
        return lastFourDigit;
    }

    public void setLastFourDigit(String lastFourDigit) {
        this.lastFourDigit = lastFourDigit;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(String balanceDate) {
        this.balanceDate = balanceDate;
    }

    public String getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(String transactionFee) {
        this.transactionFee = transactionFee;
    }

    public String getInitialFee() {
        return initialFee;
    }

    public void setInitialFee(String initialFee) {
        this.initialFee = initialFee;
    }

    public String getAnnualFee() {
        return annualFee;
    }

    public void setAnnualFee(String annualFee) {
        this.annualFee = annualFee;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Declaring this constructor removes Java's implicit no-argument one, so it is the only
     * constructor here. readStringArray fills a preallocated array, so its length of 10 must equal
     * the length writeToParcel wrote.
     */
    public PaymentMasterCardResponse(Parcel in) {
        String[] data = new String[10];

        in.readStringArray(data);
        // Indices 0 to 9 follow the order in writeToParcel; adding or moving a field means
        // changing both places together, or values land in the wrong fields.
        this.lastFourDigit = data[0];
        this.cardName = data[1];
        this.activationCode = data[2];
        this.cardBalance = data[3];
        this.walletBalance = data[4];
        this.balanceDate = data[5];
        this.transactionFee = data[6];
        this.initialFee = data[7];
        this.annualFee = data[8];
        this.currency = data[9];
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This array order is what the Parcel constructor reads back by index; null fields are
        // written as null entries.
        parcel.writeStringArray(new String[]{this.lastFourDigit,this.cardName,
                this.activationCode,this.cardBalance,this.walletBalance,this.balanceDate,
                this.transactionFee,this.initialFee,this.annualFee,this.currency});
    }


    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects;
     * createFromParcel delegates to the Parcel constructor and newArray makes a typed array of the
     * requested size.
     */
    public static final Parcelable.Creator CREATOR
        = new Parcelable.Creator()
    {
        @Override
        public PaymentMasterCardResponse createFromParcel(Parcel parcel) {
            return new PaymentMasterCardResponse(parcel);
        }

        @Override
            public PaymentMasterCardResponse[] newArray(int size) {
                return new PaymentMasterCardResponse[size];
            }
    };
}
