/*
 * Orders wishlist items by the color looked up from each card's name, with null or nameless items
 * placed first. A synchronized lazy getInstance hands out the one instance, and the
 * WishlistComparator base calls compareItems and reads getGATag.
 */
package com.brilara.mtgwishlist.model.comparator;

import android.text.TextUtils;

import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;

public class WishlistItemColorComparator extends WishlistComparator {
	
	 private static WishlistItemColorComparator instance = null;
	 WishlistCardsDataSource dataSource;
	 public static synchronized WishlistItemColorComparator getInstance() {
		  if (instance == null) {
		   instance = new WishlistItemColorComparator();
		  }
		  return instance;
	 }
	
	private WishlistItemColorComparator() {
		dataSource = WishlistCardsDataSource.getInstance(false);
	}
	
	/**
	 * check the colors
	 */
	@Override
	protected  int compareItems(TCGWishlistItem obj1, TCGWishlistItem obj2) {
		int compareSense = 0;
		if (dataSource == null || !dataSource.isOpen()) {
			dataSource = WishlistCardsDataSource.getInstance(false);
		}
		// A null item or one with an empty card name sorts before a named item. When both sides
		// are like that, the empty branch leaves the result at 0.
		if (obj1 == null || TextUtils.isEmpty(obj1.getCardName())) {
			if (obj2 == null || TextUtils.isEmpty(obj2.getCardName())) {
				
			} else {
				compareSense = -1;
			}
		} else if (obj2 != null && !TextUtils.isEmpty(obj2.getCardName())) {
			String color1 = "";
			String color2 = "";
			color1 = WishlistCardsDataSource.getColor(obj1.getCardName());
			color2 = WishlistCardsDataSource.getColor(obj2.getCardName());
			
			// A card with no color sorts first and two colorless cards compare as 0; otherwise
			// String.compareTo gives a negative result for "B" against "W".
			if (!TextUtils.isEmpty(color1) || !TextUtils.isEmpty(color2)) {
				compareSense = TextUtils.isEmpty(color1) ? -1
						: TextUtils.isEmpty(color2) ? 1 : color1
								.compareTo(color2);
			}
		} else {
			// Reached when obj1 has a name and obj2 is null or nameless, so the named obj1 sorts
			// after it.
			compareSense = 1;
		}
		return compareSense;
	}

	@Override
	protected String getGATag() {
		return "sort_color";
	}

}
