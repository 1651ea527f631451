/*
 * Builds a magiccards.info search URL for a card and supplies this link's logo, store code
 * resources and the "magiccards" match string.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class MagicCardsInfo implements SiteLink {
	private static final String MCI_STRING_TO_MATCH = "magiccards";
	private static final String MCI_SEARCH_LINK = "http://magiccards.info/query?q=%s&v=card&s=cname";
	
	@Override
	public String getLink(TCGWishlistItem item) {
		// The card name is inserted already URL-encoded, and Locale.US keeps the formatting
		// independent of the device locale.
		return String.format(Locale.US, MCI_SEARCH_LINK, item.getCardNameEncodedUTF8());
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_mciImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeMCI;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_magiccards;
	}

	@Override
	public String getStringToMatch() {
		return MCI_STRING_TO_MATCH;
	}

}
