/*
 * Supplies the link, logo, store code and match string that SiteLink asks for, so a card can open
 * this store's product search by name; no prices are fetched.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class CardShopSerra implements SiteLink {

	private static final String CARD_SHOP_SERRA_STRING_TO_MATCH = "cardshop-serra";
	
	private static final String CARD_SHOP_SERRA_SEARCH_LINK = "https://cardshop-serra.com/mtg/products/list?name=%s";

	/**
	 * Inserts the item's encoded name into the search URL; Locale.US keeps the formatting
	 * independent of the device locale.
	 */
	@Override
	public String getLink(TCGWishlistItem item) {
		return String.format(Locale.US, CARD_SHOP_SERRA_SEARCH_LINK, item.getCardNameEncodedUTF8());
	}
	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_cardShopSerraImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeCardShopSerra;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_cardshop_serra;
	}
	@Override
	public String getStringToMatch() {
		return CARD_SHOP_SERRA_STRING_TO_MATCH;
	}
}
