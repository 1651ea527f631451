package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class MagicCardsInfo {

	private static final String MCI_SEARCH_LINK = "http://magiccards.info/query?q=%s&v=card&s=cname";
	private static final String MCI_STRING_TO_MATCH = "magiccards";

	private MagicCardsInfo() {
	};

	/**
	 * Generate link for MCI<br>
	 * eg http://magiccards.info/query?q=!Grizzly Bears&v=card&s=cname
	 * 
	 * @param item
	 * @return
	 */
	public static String getLink(final TCGWishlistItem item) {
		// The card name is inserted already encoded, so the link needs no further escaping.
		return String.format(Locale.US, MCI_SEARCH_LINK,
				item.getCardNameEncodedUTF8());
	}

	/**
	 * @return MCI logo<br>
	 */
	public static int getDetailLogoResourceId() {
		return R.id.detail_mciImage;
	}

	/**
	 * @return MCI store code<br>
	 */
	public static int getStoreCodeResourceId() {
		return R.string.storeCodeMCI;
	}

	/**
	 * @return MCI string to match<br>
	 */
	public static String getStringToMatch() {
		return MCI_STRING_TO_MATCH;
	}

}
