/*
 * Contract for the gift screen's presenter: three calls that start work (checking gifts, loading
 * the wallet and sending a gift), plus callbacks for the success or each failure of those calls.
 */
package com.norlavio.android.messaging.conversation.keyboard.gift;

import android.content.Context;

public interface GiftPresenter
{
	void checkGifts(Context context);
	void loadWalletDetails();
	void sendGift(Context context, String recipientJid, String recipientProfileName, long giftId, String giftType, double price);
	void onSendGiftSuccess();
	void onWalletStatusFail();
	void onSendGiftFail();
	void onLoadWalletSuccess(String currencyCode, String balance);
	void onWalletLoadFail();
	void onInsufficientBalance();
	void onInvalidUser();
	void onTransactionNotAllowed();
	void onDailyLimitExceeded();
	void onSenderWalletBlocked();
	void onReceiverWalletBlocked();
	void onWalletNotBalanced();
}
