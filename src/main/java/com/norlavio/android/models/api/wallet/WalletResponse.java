/*
 * Holds a wallet response body as plain mutable fields with getter and setter pairs, on top of
 * JsonResponse. No method does more than read or write its own field, so each value is whatever
 * was last set, or null if never set.
 */
package com.norlavio.android.models.api.wallet;

import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseObject;

import java.util.List;

public class WalletResponse extends JsonResponse{
	
	/**
	 * Balance and amount are kept as strings, so any numeric parsing or formatting is left to the
	 * code that reads them.
	 */
	private String availableBalance;
	private ResponseObject statusId;
	private ResponseObject cheersWalletStatus;
	/**
	 * A list of CheersCurrencyArr entries, null until set.
	 */
	private List<CheersCurrencyArr> cheersCurrencyArr;
	private BaseCurrency baseCurrency;
	private String amount;
	
	
	public String getAvailableBalance() {
		return availableBalance;
	}
	public void setAvailableBalance(String availableBalance) {
		this.availableBalance = availableBalance;
	}
	public ResponseObject getStatusId() {
		return statusId;
	}
	public void setStatusId(ResponseObject statusId) {
		this.statusId = statusId;
	}
	public ResponseObject getCheersWalletStatus() {
		return cheersWalletStatus;
	}
	public void setCheersWalletStatus(ResponseObject cheersWalletStatus) {
		this.cheersWalletStatus = cheersWalletStatus;
	}
	public List<CheersCurrencyArr> getCheersCurrencyArr() {
		return cheersCurrencyArr;
	}
	public void setCheersCurrencyArr(List<CheersCurrencyArr> cheersCurrencyArr) {
		this.cheersCurrencyArr = cheersCurrencyArr;
	}
	public BaseCurrency getBaseCurrency() {
		return baseCurrency;
	}
	public void setBaseCurrency(BaseCurrency baseCurrency) {
		this.baseCurrency = baseCurrency;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
