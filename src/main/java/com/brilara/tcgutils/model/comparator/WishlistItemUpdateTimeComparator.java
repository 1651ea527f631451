/*
 * Orders wishlist items by getRealUpdateDate, held as a long, oldest first in ascending sense.
 * getInstance lazily builds one shared instance whose direction all callers see.
 */
package com.brilara.tcgutils.model.comparator;

import com.brilara.tcgutils.model.TCGWishlistItem;

/**
 * Ordina per data di aggiornamento
 * 
 */
public class WishlistItemUpdateTimeComparator extends WishlistComparator {

	private static WishlistItemUpdateTimeComparator instance;

	public synchronized static WishlistItemUpdateTimeComparator getInstance() {
		if (instance == null) {
			instance = new WishlistItemUpdateTimeComparator();
		}
		return instance;
	}

	public WishlistItemUpdateTimeComparator() {

	}

	@Override
	protected int compareItems(TCGWishlistItem item1, TCGWishlistItem item2) {
		if (item1 == null) {
			return -1;
		}
		if (item2 == null) {
			return 1;
		}
		// The boxed Long comparison returns only the sign, so subtracting two timestamps into an
		// int, which could overflow, is never needed.
		return Long.valueOf(item1.getRealUpdateDate()).compareTo(
				item2.getRealUpdateDate());

	}

	@Override
	protected String getGATag() {
		return "sort_insert_date";
	}

}
