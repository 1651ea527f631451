/*
 * Builds a Magic Evolution search URL from a card's UTF-8 encoded name and returns this store's
 * detail logo view id, store-code string resource and marker text; every member is static and the
 * constructor is private, so the class is never instantiated.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class MagicEvolution {

	/**
	 * The single %s takes the encoded card name, and the results come back sorted by name in
	 * ascending order.
	 */
	private static final String MAGIC_EVOLUTION_LINK = "http://magicevolution.com/buscar?search_query=%s&submit_search=&orderby=name&orderway=asc";

	private static final String MAGIC_EVOLUTION_STRING_TO_MATCH = "magicevolution";

	private static final String SHORT_BY = "name";

	private MagicEvolution() {
	};

	/**
	 * Generate link for Magic Evolution<br>
	 * eg http://magicevolution.com/buscar?search_query=the+gathering&submit_search=&orderby=name&orderway=asc
	 * @param item
	 * @return
	 */
	public static String getLink(final TCGWishlistItem item) {
		// Formatting with Locale.US keeps the URL independent of the device's locale settings.
		return String.format(Locale.US, MAGIC_EVOLUTION_LINK,
				item.getCardNameEncodedUTF8(), SHORT_BY);
	}

	/**
	 * @return Magic Evolution logo<br>
	 */
	public static int getDetailLogoResourceId() {
		return R.id.detail_evolutionImage;
	}

	/**
	 * @return Magic Evolution store code<br>
	 */
	public static int getStoreCodeResourceId() {
		return R.string.storeCodeEvolution;
	}

	public static String getStringToMatch() {
		return MAGIC_EVOLUTION_STRING_TO_MATCH;
	}

}
