/*
 * Builds eBay search links for wishlist items. The region template is picked from the user's saved
 * eBay country code and, for the US only, from the item's game. The search terms and a campaign id
 * string resource then fill the template's two placeholders. Subclasses supply the Context that
 * both the preference lookup and the resource reads need, and the logo, store code and match
 * string are fixed values shared by every region.
 */
package com.brilara.tcgutils.stores.link;

import android.content.Context;
import android.content.res.Resources;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

/**
 * Abstract only because getContext is left to subclasses; getLink cannot run until a subclass
 * provides a usable Context.
 */
public abstract class TcgEbay implements SiteLink {

	/**
	 * Returned unchanged by getStringToMatch for every selected country.
	 */
	private static final String EBAY_US_STRING_TO_MATCH = "ebay";

	/**
	 * Fallback template for any unmatched country code, and for a US code whose game is neither
	 * MTG nor Yu-Gi-Oh; as in every template here, the first %s takes the search terms and the
	 * second the campaign id.
	 */
	private static final String EBAY_SEARCH_LINK = "https://www.ebay.com/sch/i.html?_trksid=p2380057.m570.l1313&_nkw=%s&_sacat=0&mkcid=1&mkrid=711-53200-19255-0&siteid=0&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	/**
	 * The US templates are tried only when the country is the US and the item's game is MTG or
	 * Yu-Gi-Oh; any other US game gets the generic link.
	 */
	private static final String EBAY_US_MTG_SEARCH_LINK = "https://www.ebay.com/sch/i.html?_from=R40&_trksid=p2334524.m570.l1313&_nkw=%s&_sacat=183454&LH_TitleDesc=0&_osacat=183454&mkcid=1&mkrid=711-53200-19255-0&siteid=0&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_US_YUGI_SEARCH_LINK = "https://www.ebay.com/sch/i.html?_from=R40&_trksid=p2499334.m570.l1313&_nkw=%s&_sacat=183454&mkcid=1&mkrid=711-53200-19255-0&siteid=0&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	/**
	 * Each regional template keeps the same placeholder order, so the single String.format call in
	 * getLink fills any of them.
	 */
	private static final String EBAY_AT_SEARCH_LINK = "https://www.ebay.at/sch/i.html?_from=R40&_trksid=p2540003.m570.l1313&_nkw=%s&_sacat=0&mkcid=1&mkrid=5221-53469-19255-0&siteid=16&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_AU_SEARCH_LINK = "https://www.ebay.com.au/sch/i.html?_from=R40&_trksid=p2334524.m570.l1313&_nkw=%s&mkcid=1&mkrid=705-53470-19255-0&siteid=15&campid=%s&customid=&toolid=10001&mkevt=1";
	private static final String EBAY_BE_SEARCH_LINK = "https://www.benl.ebay.be/sch/i.html?_from=R40&_trksid=m570.l1313&_nkw=%s&_sacat=2536&LH_TitleDesc=0&_osacat=2536&mkcid=1&mkrid=1553-53471-19255-0&siteid=23&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_CA_SEARCH_LINK = "https://www.ebay.ca/sch/i.html?_from=R40&_nkw=%s&_sacat=2536&LH_TitleDesc=0&mkcid=1&mkrid=706-53473-19255-0&siteid=2&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_CH_SEARCH_LINK = "https://www.ebay.ch/sch/i.html?_from=R40&_trksid=p2334524.m570.l1313&_nkw=%s&_sacat=2536&LH_TitleDesc=0&mkcid=1&mkrid=5222-53480-19255-0&siteid=193&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_DE_SEARCH_LINK = "https://www.ebay.de/sch/i.html?_from=R40&_trksid=m570.l1313&_nkw=%s&_sacat=2536&LH_TitleDesc=0&mkcid=1&mkrid=707-53477-19255-0&siteid=77&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_ES_SEARCH_LINK = "https://www.ebay.es/sch/i.html?_from=R40&_trksid=m570.l1313&_nkw=%s&_sacat=2536&LH_TitleDesc=0&mkcid=1&mkrid=1185-53479-19255-0&siteid=186&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_FR_SEARCH_LINK = "https://www.ebay.fr/sch/i.html?_from=R40&_trksid=p2334524.m570.l1313&_nkw=%s&_sacat=2536&LH_TitleDesc=0&mkcid=1&mkrid=709-53476-19255-0&siteid=71&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_IE_SEARCH_LINK = "https://www.ebay.ie/sch/i.html?_from=R40&_trksid=p2334524.m570.l1313&_nkw=%s&_sacat=2536&LH_TitleDesc=0&mkcid=1&mkrid=5282-53468-19255-0&siteid=205&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_IT_SEARCH_LINK = "https://www.ebay.it/sch/i.html?_from=R40&_trksid=p2334524.m570.l1313&_nkw=%s&_sacat=2536&LH_TitleDesc=0&_osacat=2536&mkcid=1&mkrid=724-53478-19255-0&siteid=101&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_NL_SEARCH_LINK = "https://www.ebay.nl/sch/2536/i.html?_from=R40&_nkw=%s&mkcid=1&mkrid=1346-53482-19255-0&siteid=146&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";
	private static final String EBAY_UK_SEARCH_LINK = "https://www.ebay.co.uk/sch/183454/i.html?_from=R40&_nkw=%s&LH_TitleDesc=0&mkcid=1&mkrid=710-53481-19255-0&siteid=3&campid=%s&customid=tcgwishlist&toolid=10001&mkevt=1";

	@Override
	public int getDetailLogoResourceId() {
		// Always the US eBay image id, whatever country is selected.
		return R.id.detail_ebayUSImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		// Always the US store code, even when getLink builds a link for another region.
		return R.string.storeCodeEbayUS;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_ebay;
	}

	@Override
	public String getLink(final TCGWishlistItem wishlistItem) {

		final Context context = getContext();
		final Resources res = context.getResources();
		// The code is compared with equals on this value, so the preference lookup must not return
		// null or the first comparison throws.
		final String countryCode = TCGWishlistPreferenceUtils.getEbayCountryCode(context);
		final TcgGames game = wishlistItem.getGame();
		final String url;
		// Codes are compared with the string resources in order, and the first match wins; the US
		// branches also test the game, so a US code with another game falls through to the generic
		// link.
		if (countryCode.equals(res.getString(R.string.ebayAT))) {
			url = EBAY_AT_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayAU))) {
			url = EBAY_AU_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayBE))) {
			url = EBAY_BE_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayCA))) {
			url = EBAY_CA_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayCH))) {
			url = EBAY_CH_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayDE))) {
			url = EBAY_DE_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayES))) {
			url = EBAY_ES_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayFR))) {
			url = EBAY_FR_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayIE))) {
			url = EBAY_IE_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayIT))) {
			url = EBAY_IT_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayNL))) {
			url = EBAY_NL_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayUK))) {
			url = EBAY_UK_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayUS)) && (game == TcgGames.MTG)) {
			url = EBAY_US_MTG_SEARCH_LINK;
		} else if (countryCode.equals(res.getString(R.string.ebayUS)) && (game == TcgGames.YUGIOH)) {
			url = EBAY_US_YUGI_SEARCH_LINK;
		} else {
			// Example: country code matching R.string.ebayUS with a game other than MTG or YUGIOH,
			// or a code matching none of the listed resources, ends here.
			url = EBAY_SEARCH_LINK;
		}

		// The enum constant name is joined to the already encoded card name with a literal plus.
		// For game MTG and an encoded name "Black+Lotus", the first placeholder becomes
		// "MTG+Black+Lotus".
		return String.format(Locale.US, url, game.name() + "+" + wishlistItem.getCardNameEncodedUTF8(), context.getString(R.string.ebayCampaign));
	}

	@Override
	public String getStringToMatch() {
		return EBAY_US_STRING_TO_MATCH;
	}

	/**
	 * Called on every getLink call, for both the country preference and the resource strings.
	 */
	public abstract Context getContext();
}
