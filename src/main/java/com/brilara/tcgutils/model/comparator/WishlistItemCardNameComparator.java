/*
 * Orders wishlist items by display card name using a default-locale Collator, while the base
 * compare handles null items and direction. The one instance from getInstance is shared, so its
 * sort direction is seen by every caller.
 */
package com.brilara.tcgutils.model.comparator;

import android.text.TextUtils;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.text.Collator;
import java.util.Locale;

/**
 * Ordina per nome carta
 * 
 */
public class WishlistItemCardNameComparator extends WishlistComparator {

	private static WishlistItemCardNameComparator instance;

	public synchronized static WishlistItemCardNameComparator getInstance() {
		if (instance == null) {		
			instance = new WishlistItemCardNameComparator();
		}
		return instance;
	}

	private Collator collator = Collator.getInstance(Locale.getDefault());

	private WishlistItemCardNameComparator() {

	}

	@Override
	protected int compareItems(TCGWishlistItem item1, TCGWishlistItem item2) {
		// A null or empty name sorts before any real name. For "" against "Bolt" this returns -1,
		// and in descending mode the swapped call puts the empty one last.
		if (TextUtils.isEmpty(item1.getDisplayCardName())
				&& TextUtils.isEmpty(item2.getDisplayCardName())) {
			return 0;
		}
		if (TextUtils.isEmpty(item1.getDisplayCardName())) {
			return -1;
		}
		if (TextUtils.isEmpty(item2.getDisplayCardName())) {
			return 1;
		}
		return collator.compare(item1.getDisplayCardName(),
				item2.getDisplayCardName());
	}

	@Override
	public int getImageIdUp() {
		return R.drawable.ic_action_sort_by_name_az;
	}

	@Override
	public int getImageIdDown() {
		return R.drawable.ic_action_sort_by_name_za;
	}

	@Override
	protected String getGATag() {
		return "sort_name";
	}

}
