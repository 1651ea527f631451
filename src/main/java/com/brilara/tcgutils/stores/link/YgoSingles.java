/*
 * Builds a YgoSingles search URL from the item's encoded card name and exposes the detail logo
 * view id, store code string id and match key.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class YgoSingles {
    private static final String STRING_TO_MATCH = "ygosingles";
    /**
     * The q parameter is the only placeholder.
     */
    private static final String SEARCH_LINK = "http://ygosingles.com/search?q=%s";

    private YgoSingles() {
    }

    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_ygoSinglesImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeYgoSingles;
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
