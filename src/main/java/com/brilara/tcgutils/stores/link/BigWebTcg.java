/*
 * Supplies this store's detail view id, store code string, logo drawable and match string. The
 * class is abstract, so subclasses must provide the rest of SiteLink, including getLink.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.SiteLink;

public abstract class BigWebTcg implements SiteLink
{
    private static final String    STRING_TO_MATCH          = "bigweb";

    @Override
    public int getDetailLogoResourceId()
    {
        return R.id.detail_bigWebImage;
    }

    @Override
    public int getStoreCodeResourceId()
    {
        return R.string.storeCodeBigWeb;
    }


    @Override
    public int getDetailLogoDrawableId()
    {
        return R.drawable.ic_logo_bigweb;
    }

    @Override
    public String getStringToMatch()
    {
        return STRING_TO_MATCH;
    }

}
