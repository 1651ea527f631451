/*
 * Builds the Gatherer card detail link for a wishlist item and exposes the logo view id, store
 * code string id and match key, all as static calls on a class that cannot be instantiated.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class Gatherer {

    private Gatherer() {
    }

    private static final String GATHERER_STRING_TO_MATCH = "gatherer";
    private static final String GATHERER_URL =
            "http://gatherer.wizards.com/Pages/Card/Details.aspx?name=%s";

    public static int getDetailLogoResourceId() {
        return R.id.detail_gathererImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeGatherer;
    }

    /**
     * The name comes from getCardNameGatherer and is inserted as returned, with no encoding
     * applied here.
     */
    public static String getLink(TCGWishlistItem item) {
        WishlistItem cHolder = (WishlistItem) item;
        return String.format(Locale.US, GATHERER_URL, cHolder.getCardNameGatherer());
    }

    public static String getStringToMatch() {
        return GATHERER_STRING_TO_MATCH;
    }
}
