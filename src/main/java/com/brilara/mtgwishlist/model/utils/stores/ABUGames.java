/*
 * Static helpers for the ABU Games store: a search URL built from the card's UTF-8-encoded name,
 * the logo and store-code resource ids, and the substring used to recognise this store.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class ABUGames {

	private ABUGames() {
	}

	private static final String ABU_SEARCH_LINK = "http://www.abugames.com/shop.cgi?command=search&log=1&cardname=%s";
	private static final String ABU_STRING_TO_MATCH = "abugames";


	/**
	 * The name is already URL-encoded by getCardNameEncodedUTF8, so it is inserted into the search
	 * template unchanged.
	 */
	public static String getLink(TCGWishlistItem item) {
		return String.format(Locale.US, ABU_SEARCH_LINK,
				item.getCardNameEncodedUTF8());

	}

	public static int getDetailLogoResourceId() {
		return R.id.detail_abuImage;
	}

	public static int getStoreCodeResourceId() {
		return R.string.storeCodeABU;
	}

	public static String getStringToMatch() {
		return ABU_STRING_TO_MATCH;
	}
}
