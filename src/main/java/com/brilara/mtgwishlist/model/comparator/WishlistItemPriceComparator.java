/*
 * Compares wishlist items by the price that FormatTypeUtils gives for the store chosen in shared
 * preferences. getInstance re-reads that preference on every call, so a changed setting takes
 * effect at the next sort. Prices are parsed as doubles, and an item whose price cannot be read
 * sorts after one whose price can. The class also supplies its own up and down sort icons to the
 * WishlistComparator base.
 */
package com.brilara.mtgwishlist.model.comparator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;

public class WishlistItemPriceComparator extends WishlistComparator {
	
	private static WishlistItemPriceComparator instance = null;
	/**
	 * The application context, used to read shared preferences and string resources.
	 */
	private Context context;
	private StoreMode storeMode;
	
	public static synchronized WishlistItemPriceComparator getInstance() {
		if(instance == null) {
			instance = new WishlistItemPriceComparator(MTGWishlist.getAppContext());
		}
		// Runs on every call, not only the first, so storeMode always matches the current
		// preference.
		instance.initStoreMode();
		return instance;
	}
	
	private WishlistItemPriceComparator(Context context) {
		this.compareSense = true;
		this.context = context;
	}
	
	@Override
	public int getImageIdUp() {
		return R.drawable.ic_action_sort_by_price_up;
	}

	@Override
	public int getImageIdDown() {
		return R.drawable.ic_action_sort_by_price_down;
	}
	
	/**
	 * A store set here holds only until the next getInstance call, which reloads it from
	 * preferences.
	 */
	public void setStoreMode(StoreMode storeMode) {
		this.storeMode = storeMode;
	}

	public void initStoreMode() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the stored store label, falling back to the default from resources, and maps it to
		// a StoreMode with getByLabel.
		storeMode = StoreMode.getByLabel(sp.getString(context.getString(R.string.key_preference_store_to_sort), 
				context.getString(R.string.default_preference_store_to_sort)));
	}

	/**
	 * compare cards prices
	 */
	@Override
	protected int compareItems(TCGWishlistItem obj1, TCGWishlistItem obj2) {
		// This local int shadows the inherited compareSense field that the constructor sets to
		// true.
		int compareSense = 0;
		// An item that is not a WishlistItem sorts before one that is; two such items compare as
		// 0.
		if (!(obj1 instanceof WishlistItem) && !(obj2 instanceof WishlistItem)) {
			compareSense = 0;
		} else if (!(obj1 instanceof WishlistItem)) {
			compareSense = -1;
		} else if (!(obj2 instanceof WishlistItem)) {
			compareSense = 1;
		} else {
			// An item whose price cannot be read sorts after one whose price can be read;
			// two such items compare as equal.
			compareSense = 1;
			try {
					// Double.valueOf throws on text that is not a number, and that is caught
					// in parsePrice, which then returns null.
					Double value1 = parsePrice((WishlistItem)obj1);
					Double value2 = parsePrice((WishlistItem)obj2);
					if (value1 == null || value2 == null) {
						// With value1 null and value2 5.0, the result is 1 - 0 = 1, so the
						// unreadable price sorts after. With both null it is 1 - 1 = 0.
						compareSense = (value1 == null ? 1 : 0) - (value2 == null ? 1 : 0);
					} else {
						compareSense = value1.compareTo(value2);
					}
			} catch (Exception e) {
				LoggerMTGWishlist.warning("Error comparing prices: " + e.getMessage(), e);
			}
		}
		return compareSense;
	}

	/**
	 * Returns null instead of throwing, so compareItems can treat a missing or non-numeric price
	 * as its own case.
	 */
	private Double parsePrice(WishlistItem item) {
		try {
			return Double.valueOf(FormatTypeUtils.getPreferredValue(item, storeMode));
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error comparing prices: " + e.getMessage(), e);
			return null;
		}
	}

	@Override
	protected String getGATag() {
		return "sort_price";
	}

}
