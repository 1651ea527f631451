/*
 * Provides the MTGOTraders SiteLink: a store search link built from the UTF-8 encoded card name,
 * plus the match string, logo and store code resources.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

/**
 * Class storing method for MTGOTraders SiteLink creation
 */
public final class MTGOTraders implements SiteLink {
    /**
     * Only the q parameter varies; x=0 and y=0 are fixed parts of every link.
     */
    private static final String MTGO_TRADERS_LINK = "http://www.mtgotraders.com/store/search.php?q=%s&x=0&y=0";
    private static final String MTGO_TRADERS_STRING_TO_MATCH = "mtgotraders";

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_mtgotradersImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeMTGOTraders;
    }

    @Override
    public String getLink(TCGWishlistItem item) {
        // The cast throws ClassCastException for any TCGWishlistItem that is not a WishlistItem;
        // only the encoded card name is read from it.
        WishlistItem wishlistItem = (WishlistItem)item;
       return String.format(Locale.US, MTGO_TRADERS_LINK, wishlistItem.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_mtgo_traders;
    }

    @Override
    public String getStringToMatch() {
        return MTGO_TRADERS_STRING_TO_MATCH;
    }

}
