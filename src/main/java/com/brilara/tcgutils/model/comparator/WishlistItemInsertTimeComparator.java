/*
 * Orders wishlist items by insertion date, held as a long, oldest first when the sense is
 * ascending. getInstance lazily creates one shared instance, whose direction all callers share.
 */
package com.brilara.tcgutils.model.comparator;

import com.brilara.tcgutils.model.TCGWishlistItem;

/**
 * Ordina per data di inserimento
 * 
 */
public class WishlistItemInsertTimeComparator extends WishlistComparator {

	private static WishlistItemInsertTimeComparator instance;

	public synchronized static WishlistItemInsertTimeComparator getInstance() {
		if (instance == null) {
			instance = new WishlistItemInsertTimeComparator();
		}
		return instance;
	}

	public WishlistItemInsertTimeComparator() {

	}

	@Override
	protected int compareItems(TCGWishlistItem item1, TCGWishlistItem item2) {
		if (item1 == null) {
			return -1;
		}
		if (item2 == null) {
			return 1;
		}
		// Long.compareTo compares the full 64-bit values, so timestamps far apart cannot overflow
		// the int result.
		return Long.valueOf(item1.getInsertionDate()).compareTo(
				item2.getInsertionDate());

	}

	@Override
	protected String getGATag() {
		return "sort_insert_date";
	}

}
