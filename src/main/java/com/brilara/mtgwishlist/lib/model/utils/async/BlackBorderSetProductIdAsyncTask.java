/*
 * Does the same product-id lookup as the init task, but over every wishlist card stored in the
 * data source rather than over passed items. It does not initialize the expansion-set database. It
 * runs only when the device is online. Each card with id 0 gets a BlackBorder lookup based on the
 * expansion for its MWS code, and is saved right away. The result is always an empty string.
 */
package com.brilara.mtgwishlist.lib.model.utils.async;

import android.os.AsyncTask;

import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.lib.model.utils.stores.BlackBorder;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.List;

public class BlackBorderSetProductIdAsyncTask extends AsyncTask<String, Void, String> {

    // =====================================================================================
    // Methods for/from SuperClass/Interfaces
    // =====================================================================================
    @Override
    protected String doInBackground(String... params) {
        try {
            if (MTGURLHelper.isOnline()) {

                WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
                List<TCGWishlistItem> wishlistCards = dataSource.getWishlistCards();

                if (wishlistCards != null) {
                    for (TCGWishlistItem wishlistCard : wishlistCards) {
                        // Each stored card is cast to WishlistItem. Any exception ends the loop,
                        // so later cards keep id 0 until the next run.
                        if (((WishlistItem)wishlistCard).getBbProductId() == 0) {
                            BlackBorder.getProductId((WishlistItem) wishlistCard, dataSource.getExpansionFromMWSCode(wishlistCard.getExpansion()));
                            dataSource.updateWishlistItemNonEditable(wishlistCard);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error getting BlackBorder Product Id", e);
        }
        return "";
    }
}
