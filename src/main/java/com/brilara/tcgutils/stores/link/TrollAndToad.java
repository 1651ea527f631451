/*
 * Builds Troll and Toad search links for wishlist items and supplies that store's match string and
 * resource ids. Unlike the other store classes, it implements only SiteLink and needs no Context.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class TrollAndToad implements SiteLink {
    private static final String TAT_STRING_TO_MATCH = "trollandtoad";
    private static final String TAT_SEARCH_LINK = "https://www.trollandtoad.com/magic-the-gathering/1041?search-words=%s";

    @Override
    public String getLink(TCGWishlistItem item) {
        // Locale.US keeps the output the same on any device locale; the value from
        // getCardNameEncodedUTF8 is inserted unchanged.
        return String.format(Locale.US,
                TAT_SEARCH_LINK,
                item.getCardNameEncodedUTF8());
    }

    @Override
    public String getStringToMatch() {
        return TAT_STRING_TO_MATCH;
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_trollAndToadImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeTAT;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_trollandtoad;
    }
}
