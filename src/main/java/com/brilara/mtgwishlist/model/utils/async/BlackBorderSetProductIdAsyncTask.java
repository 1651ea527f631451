/*
 * Runs the same product id lookup as the init task, but over every card from getWishlistCards
 * instead of passed-in items. It does not initialise the expansion set database first. While
 * online, each item with product id 0 gets an id from BlackBorder.getProductId and is written back
 * with updateWishlistItemNonEditable. Exceptions are logged, and the result is always an empty
 * string.
 */
package com.brilara.mtgwishlist.model.utils.async;

import android.os.AsyncTask;

import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.BlackBorder;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.List;

public class BlackBorderSetProductIdAsyncTask extends AsyncTask<String, Void, String>{

	@Override
	protected String doInBackground(String... params) {
		try {
			if (MTGURLHelper.isOnline()) {
				WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
				List<TCGWishlistItem> itemList = dataSource.getWishlistCards();
				if (itemList != null) {
					for (TCGWishlistItem item : itemList){
						// The cast assumes every entry is a WishlistItem. Any other type throws
						// ClassCastException, which the outer catch logs, and the remaining items
						// are skipped.
						if (((WishlistItem)item).getBbProductId() == 0) {
							BlackBorder.getProductId((WishlistItem)item, dataSource.getExpansionFromMWSCode(item.getExpansion()));
							dataSource.updateWishlistItemNonEditable(item);
						}
					}
				}
			}
		} catch (Exception e){
			LoggerMTGWishlist.error("Error getting BlackBorder Product Id", e);
		}
		return "";
	}

}
