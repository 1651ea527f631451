/*
 * Holds the Card Kingdom store constants and builds its catalog search link from a card's encoded
 * name; the class has only static members and a private constructor.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class CardKingdom {
	
	private static final String CARD_KINGDOM_STRING_TO_MATCH = "cardkingdom";

	private static final String CARD_KINGDOM_SEARCH_LINK = "http://www.cardkingdom.com/catalog/view?search=basic&filter[name]=%s";
	
	private CardKingdom()
	{	
	}
	
	public static int getStoreCodeResourceId()
	{
		return R.string.storeCodeCK;
	}
	
	public static int getDetailLogoResourceId()
	{
		return R.id.detail_CKImage;
	}

	public static String getStringToMatch()
	{
		return CARD_KINGDOM_STRING_TO_MATCH;
	}

	/**
	 * The encoded card name fills the name filter's placeholder, formatted with Locale.US so the
	 * device locale cannot change the output.
	 */
	public static String getLink(TCGWishlistItem wishlistItem)
	{
		return String.format(Locale.US, CARD_KINGDOM_SEARCH_LINK, wishlistItem.getCardNameEncodedUTF8());
	}

}
