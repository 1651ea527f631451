/*
 * When the device is online, fills in missing BlackBorder product ids for the wishlist items
 * passed to the task, on the AsyncTask background thread. It first initializes the BlackBorder
 * expansion-set database. It then handles each passed item whose product id is still 0: it looks
 * the id up using the expansion found for the item's MWS code, and writes the item back. Any
 * exception is logged, and the result is always an empty string.
 */
package com.brilara.mtgwishlist.lib.model.utils.async;

import android.os.AsyncTask;

import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.lib.model.utils.stores.BlackBorder;

public class BlackBorderInitExpansionSetsAsyncTask extends AsyncTask<WishlistItem, Void, String> {

    // =====================================================================================
    // Methods for/from SuperClass/Interfaces
    // =====================================================================================
    @Override
    protected String doInBackground(WishlistItem... params) {
        try {
            if (MTGURLHelper.isOnline()) {
                // The expansion-set database is set up before any lookup, so the product-id
                // searches below run after it.
                BlackBorder.initExpansionSetDatabase();

                if (params != null) {
                    WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
                    for (WishlistItem wishlistItem : params) {
                        // Items that already have a non-zero id are skipped, so running the task
                        // again does not repeat work.
                        if (wishlistItem.getBbProductId() == 0) {
                            BlackBorder.getProductId(wishlistItem, dataSource.getExpansionFromMWSCode(wishlistItem.getExpansion()));
                            dataSource.updateWishlistItemNonEditable(wishlistItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error init BlackBorder", e);
        }
        return "";
    }
}
