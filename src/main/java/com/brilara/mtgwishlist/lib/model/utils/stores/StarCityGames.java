/*
 * Supplies the StarCityGames entry of the card detail through SiteLink: logo view id, logo
 * drawable, store code string, match key and a search link. Unlike the other link stores here, the
 * search text comes from WishlistItem's getCardNameSCG.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

/**
 * Store used to link from WishlistItem detail
 */
public final class StarCityGames implements SiteLink {
    private static final String SCG_STRING_TO_MATCH = "starcitygames";
    private static final String SEARCH_URL = "https://starcitygames.com/search/?search_query=%s";

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_scgImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeSCG;
    }

    @Override
    public String getLink(TCGWishlistItem cardModel) {
        // The cast means only WishlistItem instances are accepted; any other TCGWishlistItem
        // throws ClassCastException.
        return String.format(Locale.US, SEARCH_URL, ((WishlistItem) cardModel).getCardNameSCG());
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_starcitygames;
    }

    @Override
    public String getStringToMatch() {
        return SCG_STRING_TO_MATCH;
    }
}
