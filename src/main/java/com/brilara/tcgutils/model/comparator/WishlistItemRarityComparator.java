/*
 * Orders wishlist items by rarity using the rarity value's own compareTo, after the base class has
 * dealt with null items and direction.
 */
package com.brilara.tcgutils.model.comparator;

import com.brilara.tcgutils.model.TCGWishlistItem;

/**
 * Ordina per rarità
 * 
 */
public class WishlistItemRarityComparator extends WishlistComparator {

	private static WishlistItemRarityComparator instance;

	public synchronized static WishlistItemRarityComparator getInstance() {
		if (instance == null) {
			instance = new WishlistItemRarityComparator();
		}
		return instance;
	}

	private WishlistItemRarityComparator() {

	}

	@Override
	protected int compareItems(TCGWishlistItem item1, TCGWishlistItem item2) {
		// Reference equality covers two missing rarities or the same object. Otherwise a null
		// rarity sorts before any set one.
		if (item1.getRarity() == item2.getRarity()) {
			return 0;
		}
		if (item1.getRarity() == null) {
			return -1;
		}
		if (item2.getRarity() == null) {
			return 1;
		}
		return item1.getRarity().compareTo(item2.getRarity());
	}

	@Override
	protected String getGATag() {
		return "sort_rarity";
	}

}
