/*
 * Orders wishlist items by expansion set. The data source turns each item's MWS expansion code
 * into an ExpansionSetHolder, and the holders' own compareTo decides the order. Items that are not
 * WishlistItem or have an empty expansion count as having none and sort first. The single lazily
 * built instance is plugged into the WishlistComparator base, which calls compareItems and reads
 * getGATag.
 */
package com.brilara.mtgwishlist.model.comparator;

import android.text.TextUtils;

import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;

public class WishlistItemExpansionSetComparator extends WishlistComparator {
	
	 private static WishlistItemExpansionSetComparator instance = null;
	 WishlistCardsDataSource dataSource;
	 public static synchronized WishlistItemExpansionSetComparator getInstance() {
		  if (instance == null) {
		   instance = new WishlistItemExpansionSetComparator();
		  }
		  return instance;
	 }
	
	private WishlistItemExpansionSetComparator() {
		dataSource = WishlistCardsDataSource.getInstance(false);
	}

	/**
	 * order the cards by the expansion sets
	 */
	@Override
	protected  int compareItems(TCGWishlistItem obj1, TCGWishlistItem obj2) {
		int compareSense = 0;
		//make sure the datasource is open
		if (dataSource == null || !dataSource.isOpen()) {
			dataSource = WishlistCardsDataSource.getInstance(false);
		}
		// Only a WishlistItem with a non-empty expansion code counts as having an expansion.
		if (obj1 instanceof WishlistItem &&
				!TextUtils.isEmpty(((WishlistItem)obj1).getExpansion())) {
			//both objects, order by expansions
			if (obj2 instanceof WishlistItem &&
					!TextUtils.isEmpty(((WishlistItem)obj2).getExpansion())) {
				// The lookup may give null, for example for a code the data source does not know.
				// A null holder sorts before a found one, and two nulls compare as 0.
				ExpansionSetHolder expansionHolder1 = dataSource.getExpansionFromMWSCode(((WishlistItem)obj1).getExpansion());
				ExpansionSetHolder expansionHolder2 = dataSource.getExpansionFromMWSCode(((WishlistItem)obj2).getExpansion());
				if (expansionHolder1 != null || expansionHolder2 != null) {
					compareSense = expansionHolder1 == null ? -1
							: expansionHolder2 == null ? 1 : expansionHolder1
									.compareTo(expansionHolder2);
				}
			}
			//only the first object is a wishlistitem
			else {
				// obj1 has an expansion and obj2 does not, so obj1 sorts after it.
				compareSense = 1;
			}
		} else if (obj2 instanceof WishlistItem &&
				!TextUtils.isEmpty(((WishlistItem)obj2).getExpansion())){
			// Only obj2 has an expansion, so obj1 sorts first; when neither has one the result
			// stays 0.
			compareSense = -1;
		}
		//neither list
		return compareSense;
	}

	@Override
	protected String getGATag() {
		return "sort_expansion_set";
	}

}
