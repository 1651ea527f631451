/*
 * Chooses a Shuffle and Cut URL by the item's game: MTG and YUGIOH get game-specific search
 * templates filled with the encoded card name, and any other game gets the bare site address. The
 * class also exposes the detail logo view id, store code string id and match key.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class ShuffleAndCut {
    private static final String STRING_TO_MATCH = "shuffleandcut";

    private ShuffleAndCut() {
    }

    /**
     * Has no %s, so String.format ignores the card name argument and returns this address
     * unchanged.
     */
    private static final String URL_DEFAULT = "http://www.shuffleandcut.com";

    private static final String SEARCH_LINK_MTG = "http://www.shuffleandcut.com/content?page=game&game=1&sale=&search=%s";

    private static final String SEARCH_LINK_YUGIOH = "http://www.shuffleandcut.com/content?page=game&game=3&sale=&search=%s";

    public static String getLink(TCGWishlistItem item) {
        // Every switch branch overwrites this value; the default label sits first, but Java
        // matches case labels regardless of where they appear.
        String url = URL_DEFAULT;
        TcgGames game = item.getGame();

        switch (game) {
            default:
                // Not the greatest fallback since it has nothing searched
                url = URL_DEFAULT;
                break;
            case MTG:
                url = SEARCH_LINK_MTG;
                break;
            case YUGIOH:
                url = SEARCH_LINK_YUGIOH;
                break;
        }

        return String.format(Locale.US, url, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_shuffleAndCutImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeShuffleAndCut;
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
