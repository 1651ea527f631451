/*
 * Builds a search link on this store's https page from a wishlist item. It also exposes the
 * store's view id, store code string, logo drawable and match string.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class MTGMetropolis implements SiteLink
{
	/**
	 * The encoded card name is passed as the letra parameter; an encoded name Opt yields a link
	 * ending in show_category_search_magic.asp?letra=Opt.
	 */
	private static final String	MTGMETROPOLIS_SEARCH_LINK		= "https://www.mtgmetropolis.com/metropolistienda/show_category_search_magic.asp?letra=%s";
	private static final String	MTGMETROPOLIS_STRING_TO_MATCH	= "mtgmetropolis";

	@Override
	public String getLink(TCGWishlistItem wishlistItem)
	{
		return String.format(Locale.US, MTGMETROPOLIS_SEARCH_LINK,
				wishlistItem.getCardNameEncodedUTF8());
	}

	@Override
	public int getDetailLogoResourceId()
	{
		return R.id.detail_metropolisImage;
	}

	@Override
	public int getStoreCodeResourceId()
	{
		return R.string.storeCodeMetropolis;
	}


	@Override
	public int getDetailLogoDrawableId()
	{
		return R.drawable.ic_logo_mtgmetropolis;
	}

	@Override
	public String getStringToMatch()
	{
		return MTGMETROPOLIS_STRING_TO_MATCH;
	}

}
