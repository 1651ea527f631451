/*
 * Static descriptor for one web shop, giving its match text, logo view id, store-code resource and
 * card search URL. Its public static method names match those TCGStoreUtils invokes by reflection,
 * so the class needs no shared interface.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class MastersOfPain {
    private final static String MASTERS_OF_PAIN_EN_STRING_TO_MATCH =
            "masters-of-pain";
    private final static String MASTERS_OF_PAIN_EN_SEARCH_LINK =
            "http://www.masters-of-pain." +
                    "de/magic/karten/suche.php?suche=%s";

    private MastersOfPain() {
        super();
    }

    public static String getStringToMatch() {
        return MASTERS_OF_PAIN_EN_STRING_TO_MATCH;
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_mopImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeMOP;
    }

    /**
     * The card name arrives already UTF-8 URL-encoded and fills the one %s in the search URL.
     */
    public static String getLink(TCGWishlistItem tcgWishlistItem) {
        return String.format(Locale.US, MASTERS_OF_PAIN_EN_SEARCH_LINK,
                tcgWishlistItem.getCardNameEncodedUTF8());
    }
}
