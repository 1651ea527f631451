/*
 * Provides the MTGFanatic SiteLink: a store product search link built from the UTF-8 encoded card
 * name, plus the match string, logo and store code resources.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class MTGFanatic implements SiteLink {
    private static final String MTG_FANATIC_STRING_TO_MATCH = "mtgfanatic";
    private static final String MTG_FANATIC_SEARCH_LINK = "http://www.mtgfanatic.com/store/viewproducts.aspx?Search=%s";

    @Override
    public String getLink(TCGWishlistItem item) {
        // The encoded name fills the Search parameter, e.g. "Ornithopter" gives
        // "...viewproducts.aspx?Search=Ornithopter".
        return String.format(Locale.US, MTG_FANATIC_SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_MTGFanaticImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeMTGFanatic;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_mtg_fanatic;
    }

    @Override
    public String getStringToMatch() {
        return MTG_FANATIC_STRING_TO_MATCH;
    }

}
