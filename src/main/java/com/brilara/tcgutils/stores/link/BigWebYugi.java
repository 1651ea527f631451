/*
 * Builds a BigWeb search URL from a wishlist item's encoded card name and exposes the detail logo
 * view id, store code string id and lowercase match key for this store.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class BigWebYugi {
    private static final String STRING_TO_MATCH = "bigweb";
    /**
     * Query template whose only placeholder is the final selecttext value; the other filter
     * parameters are sent fixed or empty.
     */
    private static final String SEARCH_LINK =
            "http://www.bigweb.co.jp/ver2/yugioh_index.php" +
                    "?search=yes" +
                    "&type_id=9" +
                    "&action=search" +
                    "&shape=1" +
                    "&seriesselect=" +
                    "&tyselect=" +
                    "&colourselect=" +
                    "&langselect=" +
                    "&selecttext=%s";

    private BigWebYugi() {
    }

    public static String getLink(TCGWishlistItem item) {
        // Locale.US fixes the formatting locale; the card name goes in as getCardNameEncodedUTF8
        // returns it, with no further escaping here.
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_bigWebImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeBigWeb;
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
