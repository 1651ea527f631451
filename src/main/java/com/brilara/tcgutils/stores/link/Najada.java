/*
 * Builds a Najada search URL from the item's encoded card name, with the set filter fixed at -1,
 * and exposes the detail logo view id, store code string id and match key.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class Najada {
    private static final String NAJADA_STRING_TO_MATCH = "najada";
    /**
     * Only Search is substituted; the trailing # adds an empty fragment.
     */
    private static final String NAJADA_SEARCH_LINK = "http://www.najada.cz/cz/kusovky-mtg/?Search=%s" +
            "&MagicCardSet=-1#";

    private Najada() {
    }

    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, NAJADA_SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_najadaImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeNajada;
    }

    public static String getStringToMatch() {
        return NAJADA_STRING_TO_MATCH;
    }
}
