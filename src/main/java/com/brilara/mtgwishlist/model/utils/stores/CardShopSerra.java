/*
 * Builds the store's search URL by inserting the card's UTF-8 encoded name into a query template,
 * and supplies the store's logo and code resource ids and its matching string.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class CardShopSerra {
	private static final String CARD_SHOP_SERRA_SEARCH_LINK = "http://cardshop-serra.com/products/list.php?mode=search&name=%s&search.x=0&search.y=0";
	private static final String CARD_SHOP_SERRA_STRING_TO_MATCH = "cardshop-serra";
	
	private CardShopSerra(){}

	public static String getLink(TCGWishlistItem item) {

		// Locale.US keeps the formatting independent of the device locale.
		String value = String.format(Locale.US, CARD_SHOP_SERRA_SEARCH_LINK,
				item.getCardNameEncodedUTF8());
		return value;
	}

	public static int getDetailLogoResourceId() {
		return R.id.detail_cardShopSerraImage;
	}

	public static int getStoreCodeResourceId() {
		return R.string.storeCodeCardShopSerra;
	}

	public static String getStringToMatch() {
		return CARD_SHOP_SERRA_STRING_TO_MATCH;
	}

}
