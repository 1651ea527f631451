/*
 * Supplies the ManaLeak entry of the card detail through SiteLink: a logo view id and drawable, a
 * store code string, a match key and a search link. getLink inserts the item's UTF-8 encoded card
 * name into the single %s of SEARCH_LINK, and every other query parameter stays fixed.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

/**
 * Store used to link from WishlistItem detail
 */
public final class ManaLeak implements SiteLink {
    private static final String STRING_TO_MATCH = "manaleak";
    private static final String SEARCH_LINK = "http://www.manaleak.com/store/advanced_search_result.php?search_in_description=1&inc_subcat=1&sort=3d&keywords=%s&x=72&y=11&exact_title=1&categories_id=&rarities_id=&colours_id=";

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_manaLeakImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeManaLeak;
    }

    @Override
    public String getLink(TCGWishlistItem cardModel) {
        // Example: a card whose encoded name is "Shock" yields SEARCH_LINK with keywords=Shock and
        // the rest unchanged.
        return String.format(Locale.US, SEARCH_LINK, cardModel.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_manaleak;
    }

    @Override
    public String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
