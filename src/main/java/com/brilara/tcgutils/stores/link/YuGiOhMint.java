/*
 * Builds a YuGiOhMint search URL from the item's encoded card name and exposes the detail logo
 * view id, store code string id and match key.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class YuGiOhMint {
    private static final String STRING_TO_MATCH = "yugiohmint";
    /**
     * The card name becomes a path segment rather than a query parameter.
     */
    private static final String SEARCH_LINK = "http://yugiohmint.com/search/%s";

    private YuGiOhMint() {
    }

    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_yugiohMintImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeYugiohMint;
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
