/*
 * Provides the MTGDecks SiteLink: a view-by-name card link built from the UTF-8 encoded card name,
 * plus the match string, logo and store code resources.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class MTGDecks implements SiteLink {
    private static final String MTG_DECKS_DECKS_STRING_TO_MATCH = "mtgdecks";
    private static final String MTG_DECKS_SEARCH = "http://www.mtgdecks.net/cards/viewByName/%s";

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_MTGDecksImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeMTGDecks;
    }

    @Override
    public String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, MTG_DECKS_SEARCH, item.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_mtgdecks;
    }

    @Override
    public String getStringToMatch() {
        return MTG_DECKS_DECKS_STRING_TO_MATCH;
    }

}
