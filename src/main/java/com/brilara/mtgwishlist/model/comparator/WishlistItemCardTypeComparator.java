/*
 * Orders wishlist items by the card type looked up from each item's card name. A lazily created
 * single instance plugs into the WishlistComparator base, which calls compareItems and reads
 * getGATag as this sort's tag.
 */
package com.brilara.mtgwishlist.model.comparator;

import android.text.TextUtils;

import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;

public class WishlistItemCardTypeComparator extends WishlistComparator {

	private static WishlistItemCardTypeComparator instance = null;
	/**
	 * The shared card data source, fetched once in the constructor and fetched again in
	 * compareItems when it is missing or closed.
	 */
	WishlistCardsDataSource dataSource;

	public static synchronized WishlistItemCardTypeComparator getInstance() {
		if (instance == null) {
			instance = new WishlistItemCardTypeComparator();
		}
		return instance;
	}

	private WishlistItemCardTypeComparator() {
		dataSource = WishlistCardsDataSource.getInstance(false);
	}

	/**
	 * compare the cards types
	 */
	@Override
	protected int compareItems(TCGWishlistItem obj1, TCGWishlistItem obj2) {
		// Fetches the shared data source again when it was never obtained or has since been
		// closed.
		if (dataSource == null || !dataSource.isOpen()) {
			dataSource = WishlistCardsDataSource.getInstance(false);
		}
		int compareSense = 0;
		// An item with no card name sorts before a named one, and two nameless items compare as 0.
		if (!TextUtils.isEmpty(obj1.getCardName())
				|| !TextUtils.isEmpty(obj2.getCardName())) {
			if (TextUtils.isEmpty(obj1.getCardName())) {
				compareSense = -1;
			} else if (TextUtils.isEmpty(obj2.getCardName())) {
				compareSense = 1;
			} else {
				String type1 = WishlistCardsDataSource.getCardType(
						obj1.getCardName());
				String type2 = WishlistCardsDataSource.getCardType(
						obj2.getCardName());
				// An empty type sorts first and two empty types stay 0; otherwise the order is
				// case-sensitive String.compareTo, so "Artifact" comes before "Creature".
				if (!TextUtils.isEmpty(type1) || !TextUtils.isEmpty(type2)) {
					compareSense = TextUtils.isEmpty(type1) ? -1 : TextUtils
							.isEmpty(type2) ? 1 : type1.compareTo(type2);
				}
			}
		}
		return compareSense;
	}

	@Override
	protected String getGATag() {
		return "sort_card_type";
	}
}
