/*
 * Fills in missing BlackBorder product ids for the given wishlist items in the background. It
 * works only while MTGURLHelper.isOnline() is true. It first runs
 * BlackBorder.initExpansionSetDatabase. Then, for each item whose id is still 0, it looks up the
 * id through the expansion found from the item's MWS code and saves the item.
 */
package com.brilara.mtgwishlist.model.utils.async;

import android.os.AsyncTask;

import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.BlackBorder;

public class BlackBorderInitExpansionSetsAsyncTask extends AsyncTask<WishlistItem, Void, String>{

	@Override
	protected String doInBackground(WishlistItem... params) {
		try {
			if (MTGURLHelper.isOnline()) {
				BlackBorder.initExpansionSetDatabase();
				// A null array skips the item loop, but the expansion set database has already
				// been initialised.
				if (params != null){
					WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
					for (WishlistItem item : params){
						if (item.getBbProductId() == 0) {
							BlackBorder.getProductId(item, dataSource.getExpansionFromMWSCode(item.getExpansion()));
							dataSource.updateWishlistItemNonEditable(item);
						}
					}
				}
			}
		} catch (Exception e){
			// Any failure is only logged, and the empty string is still returned.
			LoggerMTGWishlist.error("Error init BlackBorder", e);
		}
		return "";
	}

}
