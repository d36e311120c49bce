/*
 * Background operations behind the gift presenter: loading the wallet, sending a gift and checking
 * gifts.
 */
package com.norlavio.android.messaging.conversation.keyboard.gift;

import android.content.Context;

public interface GiftWorker {

    void loadWallet();

    void sendGift(Context context, String jid, String profileName, long giftId, String giftType, double amount);

    void checkGifts(Context context);

}
