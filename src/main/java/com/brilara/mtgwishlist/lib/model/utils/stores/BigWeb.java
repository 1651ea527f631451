/*
 * Builds the Big Web card search link and adds a locale parameter chosen from the app's language
 * resources.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.stores.link.BigWebTcg;
import com.brilara.utils.TextUtils;

import java.util.Locale;

public class BigWeb extends BigWebTcg {
	
	private static final String SEARCH_LINK = "https://mtg.bigweb.co.jp/cards/filter?big_keyword=%s";
    
	@Override
	public String getLink(TCGWishlistItem card) {
		String language = MTGWishlist.getAppContext().getString(R.string.locale);
		String languageJa = MTGWishlist.getAppContext().getString(R.string.locale_ja);
		String link = String.format(Locale.US, SEARCH_LINK, card.getCardNameEncodedUTF8());
		// Only an exact match with the locale_ja resource gives locale=jp; an empty locale or any
		// other value falls back to locale=en.
		if (!TextUtils.isEmpty(language) && language.equals(languageJa))
			link = link + "&locale=jp";
		else
			link = link + "&locale=en";
		return link;
	}
	
}
