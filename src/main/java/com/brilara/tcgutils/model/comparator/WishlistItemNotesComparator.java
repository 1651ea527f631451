/*
 * Orders wishlist items by their notes text with a default-locale Collator, reusing the
 * alphabetical up and down icons of the name sort. The base compare deals with null items and
 * direction before compareItems runs.
 */
package com.brilara.tcgutils.model.comparator;

import android.text.TextUtils;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.text.Collator;
import java.util.Locale;

/**
 * Ordina per note
 * 
 */
public class WishlistItemNotesComparator extends WishlistComparator {

	private static WishlistItemNotesComparator instance;

	public synchronized static WishlistItemNotesComparator getInstance() {
		if (instance == null) {		
			instance = new WishlistItemNotesComparator();
		}
		return instance;
	}

	private Collator collator = Collator.getInstance(Locale.getDefault());

	private WishlistItemNotesComparator() {

	}

	@Override
	protected int compareItems(TCGWishlistItem item1, TCGWishlistItem item2) {
		// Items with null or empty notes come before annotated ones in ascending order. Two items
		// with no notes count as equal.
		if (TextUtils.isEmpty(item1.getNotes())
				&& TextUtils.isEmpty(item2.getNotes())) {
			return 0;
		}
		if (TextUtils.isEmpty(item1.getNotes())) {
			return -1;
		}
		if (TextUtils.isEmpty(item2.getNotes())) {
			return 1;
		}
		return collator.compare(item1.getNotes(), item2.getNotes());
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
		return "sort_insert_notes";
	}

}
