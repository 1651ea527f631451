/*
 * Produces an ideal808 product search URL from the wishlist item's encoded card name and exposes
 * the detail logo view id, store code string id and match key.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class Ideal808 {
    private static final String STRING_TO_MATCH = "ideal808";
    /**
     * The single %s is the query value; x=0 and y=0 are always sent unchanged.
     */
    private static final String SEARCH_LINK = "http://www.ideal808.com/products/search?query=%s&x=0&y=0";

    private Ideal808() {
    }

    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_ideal808Image;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeIdeal808;
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
