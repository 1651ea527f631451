/*
 * Builds the MTGMintCard search link for a card and returns its logo view id, store code string id
 * and match key through static methods.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class MTGMintCard {
    private static final String SEARCH_LINK
            = "http://www.mtgmintcard.com/mtg_search_result.php?groups_id=1&keywords=%s&&mode=";
    private static final String CHINISE_SEARCH_LINK
            = "http://www.mtgmintcard.com/mtgc_search_result.php?keywords=%s&&mode=";
    private static final String STRING_TO_MATCH = "mtgmintcard";

    private MTGMintCard() {
    }

    /**
     * The UTF-8 encoded card name fills the keywords slot of SEARCH_LINK; the other query values
     * stay fixed.
     */
    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_MTGMintCard;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeMTGMintCard;
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
