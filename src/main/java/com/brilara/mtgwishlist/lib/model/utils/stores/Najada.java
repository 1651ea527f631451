/*
 * Supplies the Najada entry of the card detail through SiteLink: logo view id, logo drawable,
 * store code string, match key and a search link. getLink places the item's UTF-8 encoded card
 * name in the single %s of the search link.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

/**
 * Store used to link from WishlistItem detail
 */
public final class Najada implements SiteLink {
    private static final String NAJADA_STRING_TO_MATCH = "najada";
    private static final String NAJADA_SEARCH_LINK = "http://www.najada.cz/cz/kusovky-mtg/?Search=%s&MagicCardSet=-1#";

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_najadaImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeNajada;
    }

    @Override
    public String getLink(TCGWishlistItem cardModel) {
        // Only the Search parameter varies; the set parameter is the same in every link.
        return String.format(Locale.US, NAJADA_SEARCH_LINK, cardModel.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_najada;
    }

    @Override
    public String getStringToMatch() {
        return NAJADA_STRING_TO_MATCH;
    }
}
