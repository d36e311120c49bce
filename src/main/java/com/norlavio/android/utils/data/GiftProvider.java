/*
 * Holds one app-wide set of cheers gifts plus a set of category strings, and hands out sorted
 * snapshots of the gifts. Adds and removes take a lock on the provider and then, once setContext
 * has supplied a Context, send a local "gift_refresh" broadcast so listeners can reload.
 * getCheersGiftList copies the set under the same lock, sorts the copy with GiftComparator and
 * retries if the copy fails.
 */
package com.norlavio.android.utils.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.Constants;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.utils.GiftComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;

public class GiftProvider {
	private final String TAG = GiftProvider.class.getName();
	private static GiftProvider instance = new GiftProvider();
	private HashSet<String> cheersGiftCategorySet = new HashSet<String>();
    private HashSet<CheersGift> cheersGiftSet = new HashSet<CheersGift>();
    /**
     * Stays null until setContext is called; while it is null, adds and removes still change the
     * set but send no broadcast.
     */
    private Context context;

	private GiftProvider() {
	}

    public static GiftProvider getInstance() {
		return instance;
	}
	
	public HashSet<String> getCheersGiftCategorySet() {
		return cheersGiftCategorySet;
	}

	public void setCheersGiftCategorySet(HashSet<String> cheersGiftCategorySet) {
		this.cheersGiftCategorySet = cheersGiftCategorySet;
	}

	public HashSet<CheersGift> getCheersGiftSet() {
		return cheersGiftSet;
	}

	/**
	 * Swaps the whole set without taking the lock that add, remove and the snapshot copy use.
	 */
	public void setCheersGiftSet(HashSet<CheersGift> cheersGiftSet) {
		this.cheersGiftSet = cheersGiftSet;
	}

    public void setContext(Context context) {
        this.context = context;
    }

    public List<CheersGift> getCheersGiftList() {
        List<CheersGift> cheersGiftList = new ArrayList<>();

        // Retry a few times in case the set is modified while being copied
        for (int j = 0; j < 5; j++) {
            try {
                HashSet<CheersGift> currentGiftSet = GiftProvider.getInstance().getCheersGiftSet();
                CheersGift[] currentGiftArray;
                // Same monitor as addGiftToSet and removeGiftFromSet, so the array copy cannot
                // interleave with those writes.
                synchronized (this) {
                    currentGiftArray = currentGiftSet.toArray(new CheersGift[currentGiftSet.size()]);
                }

                for (int i = 0; i < currentGiftArray.length; i++) {
                    CheersGift cheersGift = currentGiftArray[i];
                    cheersGiftList.add(cheersGift);
                }

                if (!cheersGiftList.isEmpty()) {
                    Collections.sort(cheersGiftList, new GiftComparator());
                }

                return cheersGiftList;
            } catch (ConcurrentModificationException cme) {
                // Drops any gifts copied in the failed attempt so the next attempt does not add
                // them twice.
                cheersGiftList.clear();
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException ie) {
                }
            } catch (Exception e) {
                cheersGiftList.clear();
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException ie) {
                }
            }
        }

        // Reached only after five failed attempts, right after the list was cleared, so the caller
        // gets an empty list.
        return cheersGiftList;
    }

    public void addGiftToSet(CheersGift cheersGift) {
        synchronized (this) {
            cheersGiftSet.add(cheersGift);
        }
        // Sent after the set has changed; sendBroadcastSync runs the receivers on this thread
        // before returning, so they already see the new gift.
        broadcastRefreshGiftsEvent();
    }

    public void removeGiftFromSet(CheersGift cheersGift) {
        synchronized (this) {
            cheersGiftSet.remove(cheersGift);
        }
        broadcastRefreshGiftsEvent();
    }

    private void broadcastRefreshGiftsEvent() {
        if (context != null) {
            Intent refreshIntent = new Intent("gift_refresh");
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(refreshIntent);
        }
    }
}
