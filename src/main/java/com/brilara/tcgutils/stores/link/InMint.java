/*
 * Builds an InMint search URL, served from a Yahoo store search endpoint with the inmint catalog,
 * from the item's encoded card name, alongside the detail logo view id, store code string id and
 * match key.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class InMint {
    private static final String STRING_TO_MATCH = "inmint";
    /**
     * The catalog is fixed; only the query parameter is filled in.
     */
    private static final String SEARCH_LINK = "http://search.store.yahoo.net/inmint/cgi-bin/nsearch" +
            "?catalog=inmint&query=%s";

    private InMint() {
    }

    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_inMintImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeInMint;
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
