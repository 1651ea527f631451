/*
 * Orders wishlist items by quantity, smallest first when the inherited sense is ascending.
 * getInstance lazily creates one shared instance.
 */
package com.brilara.tcgutils.model.comparator;

import com.brilara.tcgutils.model.TCGWishlistItem;

/**
 * Ordina per numero di voci in wishlist
 * 
 */
public class WishlistItemCountComparator extends WishlistComparator {

	private static WishlistItemCountComparator instance;

	public synchronized static WishlistItemCountComparator getInstance() {
		if (instance == null) {
			instance = new WishlistItemCountComparator();
		}
		return instance;
	}

	public WishlistItemCountComparator() {

	}

	@Override
	protected int compareItems(TCGWishlistItem item1, TCGWishlistItem item2) {
		if (item1 == null) {
			return -1;
		}
		if (item2 == null) {
			return 1;
		}
		// The boxed compareTo gives only the sign, with no subtraction. Quantities 3 and 5 give a
		// negative result, and extreme values cannot overflow.
		return Integer.valueOf(item1.getQty()).compareTo(item2.getQty());
	}

	@Override
	protected String getGATag() {
		return "sort_insert_qty";
	}
}
