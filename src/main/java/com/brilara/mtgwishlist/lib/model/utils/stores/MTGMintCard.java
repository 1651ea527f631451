/*
 * Provides the MTGMintCard SiteLink: a keyword search link built from the UTF-8 encoded card name,
 * plus the match string, logo and store code resources.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

/**
 * Class storing method for MTGMintCard SiteLink creation
 */
public final class MTGMintCard implements SiteLink {
    private static final String STRING_TO_MATCH = "mtgmintcard";
    private static final String SEARCH_LINK = "http://www.mtgmintcard.com/mtg_search_result.php?groups_id=1&keywords=%s&&mode=";
    private static final String CHINISE_SEARCH_LINK = "http://www.mtgmintcard.com/mtgc_search_result.php?keywords=%s&&mode=";

    @Override
    public String getLink(TCGWishlistItem item) {
        // Fills SEARCH_LINK, where groups_id=1 and an empty mode are fixed, e.g. "Ornithopter"
        // gives "...groups_id=1&keywords=Ornithopter&&mode=".
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_MTGMintCard;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeMTGMintCard;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_mtgmintcard;
    }

    @Override
    public String getStringToMatch() {
        return STRING_TO_MATCH;
    }

}
