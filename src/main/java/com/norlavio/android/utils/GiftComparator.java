package com.norlavio.android.utils;

import com.norlavio.android.models.api.gift.CheersGift;

import java.util.Comparator;

public class GiftComparator implements Comparator<CheersGift>{

	@Override
	public int compare(CheersGift lhs, CheersGift rhs) {
		
		// equal prices compare as 0 to keep the comparator contract
		return lhs.getPrice() > rhs.getPrice() ? 1 : (lhs.getPrice() < rhs.getPrice() ? -1 : 0);
	}

}
