/*
 * Builds a search URL for a wishlist item by placing its UTF-8 encoded card name into a fixed
 * query template. It also returns the view id, store code string, logo drawable and match string
 * used for this store.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class CapeFearGames implements SiteLink
{
    /**
     * The %s takes the encoded name, and x and y are always 0; for an encoded name Opt, the result
     * ends in query=Opt&x=0&y=0.
     */
    private static final String    CAPE_FEAR_GAMES_SEARCH_LINK = "http://www.capefeargames.com/products/search?query=%s&x=0&y=0";

    private static final String    CAPE_FEAR_GAMES_STRING_TO_MATCH = "capefeargames";

    @Override
    public String getLink(TCGWishlistItem wishlistItem)
    {
        return String.format(Locale.US, CAPE_FEAR_GAMES_SEARCH_LINK,
                wishlistItem.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoResourceId()
    {
        return R.id.detail_capefearImage;
    }

    @Override
    public int getStoreCodeResourceId()
    {
        return R.string.storeCodeCapeFear;
    }


    @Override
    public int getDetailLogoDrawableId()
    {
        return R.drawable.ic_logo_capfeargames;
    }

    @Override
    public String getStringToMatch()
    {
        return CAPE_FEAR_GAMES_STRING_TO_MATCH;
    }

}
