/*
 * Holds the CardHaus store constants and builds its product search link from a card's encoded
 * name; the static helpers share no state, and the private constructor blocks instances.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class CardHaus
{
	private static final String CARD_HAUS_STRING_TO_MATCH = "cardhaus";

	private static final String CARD_HAUS_SEARCH_LINK = "http://www.cardhaus.com/products/search?query=%s&x=0&y=0";

	private static final String CARD_HAUS_BUYLIST_SEARCH_LINK = "http://www.cardhaus.com/buylist/search?query=%s&x=0&y=0";
	
	
	private CardHaus()
	{	
	}
	
	public static int getStoreCodeResourceId()
	{
		return R.string.storeCodeCardHaus;
	}
	
	public static int getDetailLogoResourceId()
	{
		return R.id.detail_cardhausImage;
	}

	public static String getStringToMatch()
	{
		return CARD_HAUS_STRING_TO_MATCH;
	}

	/**
	 * The encoded name fills the query placeholder, and Locale.US keeps the formatting independent
	 * of the device locale.
	 */
	public static String getLink(TCGWishlistItem wishlistItem)
	{
		return String.format(Locale.US, CARD_HAUS_SEARCH_LINK, wishlistItem.getCardNameEncodedUTF8());
	}

}
