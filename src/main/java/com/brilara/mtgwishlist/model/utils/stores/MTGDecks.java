/*
 * Supplies the MTGDecks deck-search link for a card along with its logo view id, store code string
 * id and match key, through static methods only.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class MTGDecks {
    private static final String MTG_DECKS_SEARCH = "http://www.mtgdecks.net/decks/index/cards:%s";
    private static final String MTG_DECKS_DECKS_STRING_TO_MATCH = "mtgdecks";

    private MTGDecks() {
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_MTGDecksImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeMTGDecks;
    }

    /**
     * The encoded card name fills the single cards: slot in the search path.
     */
    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, MTG_DECKS_SEARCH, item.getCardNameEncodedUTF8());
    }

    public static String getStringToMatch() {
        return MTG_DECKS_DECKS_STRING_TO_MATCH;
    }
}
