/*
 * Gives this store's view id, store code string, logo drawable and match string. As an abstract
 * class, it leaves getLink to subclasses.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.SiteLink;

public abstract class TcgChannelFireball implements SiteLink
{
    /**
     * Protected so subclasses can use it; the %s is the product title inside a JSON filter in the
     * query string.
     */
    protected static final String CHF_URL              = "https://channelfireball.com/magic_the_gathering/search?filter={\"product\":{\"title\":\"%s\"}}";
    private static final String CHF_STRING_TO_MATCH    = "channelfireball.com";

    @Override
    public int getDetailLogoResourceId()
    {
        return R.id.detail_chfImage;
    }

    @Override
    public int getStoreCodeResourceId()
    {
        return R.string.storeCodeCHF;
    }


    @Override
    public int getDetailLogoDrawableId()
    {
        return R.drawable.ic_logo_channelfireball;
    }

    @Override
    public String getStringToMatch()
    {
        return CHF_STRING_TO_MATCH;
    }
}
