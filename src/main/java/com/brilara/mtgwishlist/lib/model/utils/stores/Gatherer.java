/*
 * Builds Gatherer card detail links, preferring the card's multiverse id and falling back to a
 * name lookup, and supplies the match string, logo and store code resources used to list the site.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.TextUtils;

import java.util.Locale;

/**
 * Class storing method for Gatherer SiteLink creation
 */
public final class Gatherer implements SiteLink {
    private static final String GATHERER_STRING_TO_MATCH = "gatherer";
    private static final String GATHERER_URL = "http://gatherer.wizards.com/Pages/Card/Details.aspx?name=%s";
    private static final String GATHERER_MULTIVERSE_URL = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid=%s";

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_gathererImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeGatherer;
    }

    @Override
    public String getLink(TCGWishlistItem item) {
        String link;
        // Casts to WishlistItem, so any other TCGWishlistItem type throws ClassCastException.
        WishlistItem wishlistItem = (WishlistItem) item;
        String multiverseId = wishlistItem.getMultiverseId();
        // A non-empty multiverse id, e.g. "12345", gives "...Details.aspx?multiverseid=12345";
        // otherwise the result of getCardNameGatherer is inserted as returned, with no further
        // encoding here.
        if (!TextUtils.isEmpty(multiverseId)) {
            link = String.format(Locale.US, GATHERER_MULTIVERSE_URL, multiverseId);
        } else {
            link = String.format(Locale.US, GATHERER_URL, wishlistItem.getCardNameGatherer());
        }
        return link;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_gatherer;
    }

    @Override
    public String getStringToMatch() {
        return GATHERER_STRING_TO_MATCH;
    }

}
