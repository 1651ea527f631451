/*
 * Static descriptor for one web shop: the text to match, a logo view id, a store-code string
 * resource and a search URL built from a wishlist item. Its public static methods have the names
 * and signatures that TCGStoreUtils looks up by reflection.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class MagicEvolution {
    private final static String MAGIC_EVOLUTION_STRING_TO_MATCH =
            "magicevolution";
    private final static String MAGIC_EVOLUTION_LINK =
            "http://magicevolution.com/shop/buscar?controller=search" +
                    "&orderby=name&orderway=desc&search_query=%s&submit_search=";
    private final static String SHORT_BY = "name";

    private MagicEvolution() {
        super();
    }

    public static String getStringToMatch() {
        return MAGIC_EVOLUTION_STRING_TO_MATCH;
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_evolutionImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeEvolution;
    }

    /**
     * Puts the already URL-encoded card name into the single %s slot; Locale.US keeps formatting
     * independent of the device locale.
     */
    public static String getLink(TCGWishlistItem tcgWishlistItem) {
        return String.format(Locale.US, MAGIC_EVOLUTION_LINK, tcgWishlistItem
                .getCardNameEncodedUTF8(), SHORT_BY);
    }
}
