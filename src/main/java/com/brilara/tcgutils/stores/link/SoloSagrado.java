/*
 * Builds a Solo Sagrado search URL from the item's encoded card name and exposes the detail logo
 * view id, store code string id and match key.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class SoloSagrado {
    private static final String STRING_TO_MATCH = "solosagrado";
    /**
     * pg and categoria are fixed; only the pesq value is filled in.
     */
    private static final String SEARCH_LINK = "http://www.solosagrado.com.br/busca?pg=15&categoria=&pesq=%s";

    private SoloSagrado() {
    }

    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_soloSagradoImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeSoloSagrado;
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
