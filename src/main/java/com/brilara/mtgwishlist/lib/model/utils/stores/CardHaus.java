/*
 * Supplies one store's logo and store-code resource ids, its match string, and a product-search
 * link built from the item's UTF-8-encoded card name; the class holds only static members and
 * cannot be instantiated.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class CardHaus {

	private static final String CARD_HAUS_STRING_TO_MATCH = "cardhaus";

	private static final String CARD_HAUS_SEARCH_LINK = "http://www.cardhaus.com/products/search?query=%s&x=0&y=0";
	private static final String CARD_HAUS_BUYLIST_SEARCH_LINK = "http://www.cardhaus.com/buylist/search?query=%s&x=0&y=0";
	
	private CardHaus() {
	}
	
	public static String getLink(TCGWishlistItem item) {
		// The card name arrives already encoded from getCardNameEncodedUTF8, and Locale.US keeps
		// the formatting independent of the device locale.
		return String.format(Locale.US, CARD_HAUS_SEARCH_LINK, item.getCardNameEncodedUTF8());
  }

	public static int getDetailLogoResourceId() {
		return R.id.detail_cardhausImage;
	}

	public static int getStoreCodeResourceId() {
		return R.string.storeCodeCardHaus;
	}

	public static String getStringToMatch() {
		return CARD_HAUS_STRING_TO_MATCH;
	}
} // CardHaus
