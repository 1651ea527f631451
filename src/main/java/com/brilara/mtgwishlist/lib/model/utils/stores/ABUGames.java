/*
 * Defines the ABU Games store link: a search URL built from the card's UTF-8 encoded name, plus
 * the store's logo view id, logo drawable, store code resource and the "abugames" match string.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class ABUGames implements SiteLink {
	
	private final static String ABU_SEARCH_LINK = "https://abugames.com/magic-the-gathering/singles?search=%s";
	private final static String ABU_STRING_TO_MATCH = "abugames";

	@Override
	public String getLink(TCGWishlistItem card) {
		// The encoded name is inserted as is after search=, and Locale.US keeps the formatting
		// independent of the device locale.
		return String.format(Locale.US, ABU_SEARCH_LINK, card.getCardNameEncodedUTF8());
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_abuImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeABU;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_abugames;
	}

	@Override
	public String getStringToMatch() {
		return ABU_STRING_TO_MATCH;
	}
	
	
}
