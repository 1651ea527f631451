/*
 * Supplies store resources and builds a search link whose template is kept in the string resource
 * amazon_url rather than in code. The class is abstract, so subclasses provide the Context used to
 * read that resource.
 */
package com.brilara.tcgutils.stores.link;

import android.content.Context;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

public abstract class TcgAmazon implements SiteLink
{
    @Override
    public int getDetailLogoResourceId()
    {
        return R.id.detail_AmazonImage;
    }

    @Override
    public int getStoreCodeResourceId()
    {
        return R.string.storeCodeAmazon;
    }

    @Override
    public String getLink(TCGWishlistItem wishlistItem)
    {
        // getContext must return a non-null Context here, or the getString call throws.
        Context context = getContext();
        return context.getString(R.string.amazon_url,
                wishlistItem.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoDrawableId()
    {
        return R.drawable.ic_logo_amazon;
    }

    @Override
    public String getStringToMatch()
    {
        return "amazon";
    }
    
    public abstract Context getContext();

}
