/*
 * Supplies the MTGFanatic product-search link for a card, plus its logo view id, store code string
 * id and match key, all through static methods.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class MTGFanatic {

    private MTGFanatic() {
    }

    private static final String MTG_FANATIC_STRING_TO_MATCH = "mtgfanatic";
    private static final String MTG_FANATIC_SEARCH_LINK =
            "http://www.mtgfanatic.com/store/viewproducts.aspx?Search=%s";

    /**
     * Locale.US keeps the formatting independent of the device locale; the encoded name is the
     * only argument.
     */
    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, MTG_FANATIC_SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_MTGFanaticImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeMTGFanatic;
    }

    public static String getStringToMatch() {
        return MTG_FANATIC_STRING_TO_MATCH;
    }
}
