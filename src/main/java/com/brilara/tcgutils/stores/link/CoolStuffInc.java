/*
 * Turns a wishlist item into a name search link on this store's site. It also reports the view id,
 * store code string, logo drawable and match string for the store.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class CoolStuffInc implements SiteLink
{
    /**
     * Only q varies; the search always asks for page 1 with 25 results per page, so an encoded
     * name Opt gives a link ending in &q=Opt.
     */
    private static final String    CSI_SEARCH_LINK                 = "http://www.coolstuffinc.com/main_search.php?pa=searchOnName&page=1&resultsPerPage=25&q=%s";

    private static final String    CSI_STRING_TO_MATCH             = "coolstuffinc";
    
    @Override
    public String getLink(TCGWishlistItem wishlistItem)
    {
        return String.format(Locale.US, CSI_SEARCH_LINK,
                wishlistItem.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoResourceId()
    {
        return R.id.detail_csiImage;
    }

    @Override
    public int getStoreCodeResourceId()
    {
        return R.string.storeCodeCSI;
    }


    @Override
    public int getDetailLogoDrawableId()
    {
        return R.drawable.ic_logo_coolstuffinc;
    }

    @Override
    public String getStringToMatch()
    {
        return CSI_STRING_TO_MATCH;
    }

}
