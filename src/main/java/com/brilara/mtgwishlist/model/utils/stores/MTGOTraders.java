/*
 * Builds an advanced-search link for MTGO Traders filtered by card name and rarity, and exposes
 * the logo view id, store code string id and match key through static calls.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class MTGOTraders {
    private static final String MTGO_TRADERS_STRING_TO_MATCH = "mtgotraders";
    /**
     * Takes two slots in order: the encoded card name, then the rarity code; every other filter is
     * fixed.
     */
    private static final String MTGO_TRADERS_LINK = "http://www.mtgotraders.com/store/advanced-s" +
            "earch.php?search=1&ProductName=%s&Description=&Rarity=%s&PriceMin=&PriceMax=&Color" +
            "=none&CatName=none&Type=none";

    private MTGOTraders() {
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_mtgotradersImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeMTGOTraders;
    }

    /**
     * The item must be a WishlistItem, since the rarity comes from it; any other TCGWishlistItem
     * makes the cast throw ClassCastException.
     */
    public static String getLink(TCGWishlistItem item) {
        WishlistItem shopItem = (WishlistItem) item;
        return String.format(Locale.US, MTGO_TRADERS_LINK, shopItem.getCardNameEncodedUTF8(),
                shopItem.getRarity().getRarityCode());
    }

    public static String getStringToMatch() {
        return MTGO_TRADERS_STRING_TO_MATCH;
    }
}
