/*
 * Makes a product search link for a wishlist item from a fixed template. It also returns this
 * store's view id, store code string, logo drawable and match string.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class FaceToFaceGames implements SiteLink
{
	private static final String	FACE2FACE_SEARCH_LINK		= "http://www.facetofacegames.com/products/search?query=%s";

	private static final String	FACE2FACE_STRING_TO_MATCH	= "facetofacegames";

	/**
	 * The encoded card name fills the query parameter with a fixed Locale.US; for an encoded name
	 * Opt, the link ends in search?query=Opt.
	 */
	@Override
	public String getLink(TCGWishlistItem wishlistItem)
	{
		return String.format(Locale.US, FACE2FACE_SEARCH_LINK,
				wishlistItem.getCardNameEncodedUTF8());
	}

	@Override
	public int getDetailLogoResourceId()
	{
		return R.id.detail_faceToFaceImage;
	}

	@Override
	public int getStoreCodeResourceId()
	{
		return R.string.storeCodeFaceToFace;
	}


	@Override
	public int getDetailLogoDrawableId()
	{
		return R.drawable.ic_logo_facetoface;
	}

	@Override
	public String getStringToMatch()
	{
		return FACE2FACE_STRING_TO_MATCH;
	}

}
