/*
 * Builds plain-text share messages for wishlist entries, either one detailed card (getShareItem)
 * or a compact list (getListAsString, built from getShareRowList rows). Almost every section is
 * gated by a boolean in the default SharedPreferences, with its default taken from a matching bool
 * resource, so the output follows the user's share settings. The per-store helpers append a title
 * line, a price line formatted by FormatTypeUtils for that StoreMode and, if links are enabled,
 * the store link, all into the caller's StringBuilder. The list variant sums each entry's
 * preferred price times its quantity and prepends an optional header showing that total.
 */
package com.brilara.mtgwishlist.lib.model.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.CardHolder;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.io.URLUtils;

import java.util.List;

public class ShareUtils {

	/**
	 * Joins a label to its value, as in "Notes: text".
	 */
	private static final String PARAMETER_SEPARATOR = ": ";
	/**
	 * Joins several label/value pairs that share one line.
	 */
	private static final String PRICE_SEPARATOR = " | ";
	/**
	 * Appended after each store block in list rows except Cardplace, which comes last. The next
	 * store title therefore starts on a new line indented by two tabs.
	 */
	private static final String STORE_DELIMITER = "\n\t\t";

	private ShareUtils() {
		// Throwing here makes even reflective instantiation fail.
		throw new AssertionError();
	}
	
	/**
	 * Builds one compact list entry. The first line is "qty name [expansion] (foil)", and each
	 * optional part is an empty string when its preference is off. For example, 2 foil copies from
	 * set X give "2 Name [X] (Foil)". Notes, language, custom value and store blocks follow, each
	 * gated by its own preference.
	 */
	public static String getShareRowList(Context context, WishlistItem item) {
		StringBuilder sb = new StringBuilder();
		Resources res = context.getResources();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean shareLinks = sharedPref.getBoolean(context.getString(R.string.key_preference_share_store_link), res.getBoolean(R.bool.default_preference_share_store_link));
		// The foil suffix needs both the share-foil preference and item.isFoil(). A foil item is
		// unmarked when the preference is off.
		String foil = sharedPref.getBoolean(context.getString(R.string.key_preference_share_foil), res.getBoolean(R.bool.default_preference_share_foil)) && item.isFoil() ? 
							" (" + context.getString(R.string.label_foil) + ")" : "";
		String qty = sharedPref.getBoolean(context.getString(R.string.key_preference_share_qty), res.getBoolean(R.bool.default_preference_share_qty)) ? 
							item.getQty() + " " : "";
		String expansion = sharedPref.getBoolean(context.getString(R.string.key_preference_share_expansion), res.getBoolean(R.bool.default_preference_share_expansion)) ? 
							" [" + item.getExpansion() + "]" : "";
		sb.append(qty + item.getCardName() + expansion + foil + "\n");
		
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_notes), res.getBoolean(R.bool.default_preference_share_notes))) {
			// Detail lines are indented by one tab so they read as children of the card line.
			sb.append("\t" + context.getString(R.string.label_notes) + PARAMETER_SEPARATOR + item.getNotes() + "\n");
		}

		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_language), res.getBoolean(R.bool.default_preference_share_language))) {
			sb.append("\t" + context.getString(R.string.label_language) + PARAMETER_SEPARATOR + res.getString(item.getLanguage().getStringId()) + "\n");
		}

		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_custom), res.getBoolean(R.bool.default_preference_share_custom))) {
			// This line has no leading tab but ends with "\n\t", so the first store block that
			// follows starts indented.
			sb.append(context.getString(R.string.label_value) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(item, StoreMode.CUSTOM) + "\n\t");
		}

		// Stores are written in this order: TCGP, CardShark, MKM, CHF, Cardplace. getShareItem
		// writes MKM before CardShark.
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_tcgp), res.getBoolean(R.bool.default_preference_share_tcgp))) {
			shareTCGP(context, item, sb, shareLinks);
			sb.append(STORE_DELIMITER);
		}
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_cardshark), res.getBoolean(R.bool.default_preference_share_cardshark))) {
			shareCardShark(context, item, sb, shareLinks);
			sb.append(STORE_DELIMITER);
		}
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_mkm), res.getBoolean(R.bool.default_preference_share_mkm))) {
			shareMKM(context, item, sb, shareLinks);
			sb.append(STORE_DELIMITER);
		}
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_chf), res.getBoolean(R.bool.default_preference_share_chf))) {
			shareCHF(context, item, sb, shareLinks);
			sb.append(STORE_DELIMITER);
		}
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_cardplace), res.getBoolean(R.bool.default_preference_share_cardplace))) {
			// Cardplace is last and gets no delimiter, so the row ends with that block's own
			// newline.
			shareCardplace(context, item, sb, shareLinks);
		}
		
		return sb.toString();
	}

	
	/**
	 * Builds the detailed share text for a single card. It covers card data, flags, insertion
	 * date, the selected store blocks separated by shareSeparator, and the footer. showShopHelper
	 * adds condition, altered and signed information.
	 */
	public static String getShareItem(Context context, WishlistItem item, CardHolder cardHolder, ExpansionSetHolder expansionSet, boolean showShopHelper) {
		StringBuilder sb = new StringBuilder();

		Resources res = context.getResources();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing card holder is replaced by an empty one so the getters below can still be
		// called, and the type, color and text lines are still written.
		if(cardHolder == null) {
			cardHolder = new CardHolder();
		}

		if(expansionSet == null) {
			// Without a set holder, the item's own expansion string is used as the set name.
			expansionSet = new ExpansionSetHolder();
			expansionSet.setExpansionName(item.getExpansion());
		}

		boolean shareLinks = sharedPref.getBoolean(context.getString(R.string.key_preference_share_store_link), res.getBoolean(R.bool.default_preference_share_store_link));

		sb.append(context.getString(R.string.label_cardName) + PARAMETER_SEPARATOR + item.getCardName() + "\n");
		
		// Cost shares a line with the type, joined by PRICE_SEPARATOR instead of a newline, and is
		// omitted when null.
		if(cardHolder.getCost() != null) {
			sb.append(context.getString(R.string.label_cost) + PARAMETER_SEPARATOR + cardHolder.getCost() + PRICE_SEPARATOR);
		}

		sb.append(context.getString(R.string.label_type) + PARAMETER_SEPARATOR + cardHolder.getType() + "\n");
		sb.append(context.getString(R.string.label_color) + PARAMETER_SEPARATOR + cardHolder.getColor() + PRICE_SEPARATOR + context.getString(R.string.label_expansion_set) + PARAMETER_SEPARATOR + expansionSet.getExpansionName() + "\n");

		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_custom), res.getBoolean(R.bool.default_preference_share_custom))) {
			// The custom-value preference also controls whether rarity is shown, since both share
			// this line.
			sb.append(context.getString(R.string.label_rarity) + PARAMETER_SEPARATOR + item.getRarity() + PRICE_SEPARATOR + context.getString(R.string.label_value) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(item, StoreMode.CUSTOM) + "\n");
		}

		sb.append(context.getString(R.string.label_text) + PARAMETER_SEPARATOR + cardHolder.getText() + "\n");
		String pt = cardHolder.getPt();
		if(pt != null) {
			sb.append(context.getString(R.string.label_pt) + PARAMETER_SEPARATOR + pt + "\n");
		}
		
		//Condition, altered and signed are only shown when showShopHelper is set
		if(showShopHelper) {
			sb.append(context.getString(R.string.label_condition) + PARAMETER_SEPARATOR + context.getString(item.getCondition().getStringId()) + "\n");
		}

		// Foil is listed regardless of showShopHelper.
		if(item.isFoil()) {
			sb.append(context.getString(R.string.label_foil) + PRICE_SEPARATOR);
		}
		if(item.isAltered() && showShopHelper) {
			sb.append(context.getString(R.string.label_altered) + PRICE_SEPARATOR);
		}
		if(item.isSigned() && showShopHelper) {
			sb.append(context.getString(R.string.label_signed));
		}

		// Ends the flags line even when no flag was appended, which leaves an empty line.
		sb.append("\n");

		// label_insertion_date is a format string that receives the item's date text as its
		// argument.
		sb.append(context.getString(R.string.label_insertion_date, item.getInsertionDateString()));
		sb.append("\n");

		sb.append(context.getString(R.string.shareSeparator));
		sb.append("\n");

		// Each enabled store except Cardplace is followed by shareSeparator. After Cardplace, only
		// the newline before the footer separates it.
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_tcgp), res.getBoolean(R.bool.default_preference_share_tcgp))) {
			shareTCGP(context, item, sb, shareLinks);
			sb.append(context.getString(R.string.shareSeparator));
		}
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_mkm), res.getBoolean(R.bool.default_preference_share_mkm))) {
			shareMKM(context, item, sb, shareLinks);
			sb.append(context.getString(R.string.shareSeparator));
		}
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_cardshark), res.getBoolean(R.bool.default_preference_share_cardshark))) {
			shareCardShark(context, item, sb, shareLinks);
			sb.append(context.getString(R.string.shareSeparator));
		}
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_chf), res.getBoolean(R.bool.default_preference_share_chf))) {
			shareCHF(context, item, sb, shareLinks);
			sb.append(context.getString(R.string.shareSeparator));
		}
		if(sharedPref.getBoolean(context.getString(R.string.key_preference_share_cardplace), res.getBoolean(R.bool.default_preference_share_cardplace))) {
			shareCardplace(context, item, sb, shareLinks);
		}

		// The footer is always appended and is not controlled by any preference.
		sb.append("\n").append(getShareFooter(context));

		return sb.toString();
	}

	/**
	 * Appends TCGP low, average, high and average-foil prices on a single line. It returns the
	 * same builder it received, and the callers ignore the return value.
	 */
	private static StringBuilder shareTCGP(Context context, WishlistItem item, StringBuilder sb, boolean shareLinks) {
		sb.append(context.getString(R.string.storetitleTCGP) + PARAMETER_SEPARATOR + "\n");
		sb.append(context.getString(R.string.label_tcgplowprice) + PARAMETER_SEPARATOR +
				FormatTypeUtils.getValueWithCurrency(item.getTcgpLowPrice(), StoreMode.TCGP) + PRICE_SEPARATOR +
				context.getString(R.string.label_tcgpavgprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(item.getTcgpAvgPrice(), StoreMode.TCGP) + PRICE_SEPARATOR +
				context.getString(R.string.label_tcgphighprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(item.getTcgpHighPrice(), StoreMode.TCGP) + PRICE_SEPARATOR + 
				context.getString(R.string.label_foil) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(item.getTCGPAvgFoilPrice(), StoreMode.TCGP) + "\n");

		if(shareLinks) {
			sb.append(StoreMode.TCGP.getLink(item) + "\n");
		}
		
		return sb;
	}

	/**
	 * Appends MKM estimated, low, low-foil and estimated-foil prices, all formatted in MKM's
	 * currency.
	 */
	private static StringBuilder shareMKM(Context context, WishlistItem item, StringBuilder sb, boolean shareLinks) {
		sb.append(context.getString(R.string.storeTitleMKM) + PARAMETER_SEPARATOR + "\n");
		sb.append(context.getString(R.string.label_mkmestimatedprice) + PARAMETER_SEPARATOR +
				FormatTypeUtils.getValueWithCurrency(item.getMkmEstimatedPrice(), StoreMode.MKM) + PRICE_SEPARATOR + 
				context.getString(R.string.label_mkmlowprice) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getMkmLowPrice(), StoreMode.MKM) + PRICE_SEPARATOR + 
				context.getString(R.string.label_mkmLowPriceFoil) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getMkmLowFoilPrice(), StoreMode.MKM) + PRICE_SEPARATOR + 
				context.getString(R.string.label_mkmEstimatedPriceFoil) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getMkmEstimatedFoilPrice(), StoreMode.MKM) + "\n");

		if(shareLinks) {
			sb.append(StoreMode.MKM.getLink(item) + "\n");
		}
		
		return sb;
	}

	private static StringBuilder shareCardShark(Context context, WishlistItem item, StringBuilder sb, boolean shareLinks) {
		// This title comes from StoreMode.CARDSHARK rather than a string resource.
		sb.append(StoreMode.CARDSHARK.getStoreTitle() + PARAMETER_SEPARATOR + "\n");
		// Store prices and online prices go on two separate lines, and each line ends with
		// PRICE_SEPARATOR before its newline.
		sb.append(context.getString(R.string.label_bbprice) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getCardSharkPrice(), StoreMode.CARDSHARK) + PRICE_SEPARATOR + 
				context.getString(R.string.label_foil) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getCardSharkFoilPrice(), StoreMode.CARDSHARK) + PRICE_SEPARATOR + "\n");
		sb.append(context.getString(R.string.label_csPriceOnline) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getCardSharkPriceOnline(), StoreMode.CARDSHARK) + PRICE_SEPARATOR + 
				context.getString(R.string.label_foil_online) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getCardSharkFoilPriceOnline(), StoreMode.CARDSHARK) + PRICE_SEPARATOR + "\n");

		
		if(shareLinks) {
			sb.append(StoreMode.CARDSHARK.getLink(item) + "\n");
		}

		return sb;
	}

	private static StringBuilder shareCHF(Context context, WishlistItem item, StringBuilder sb, boolean shareLinks) {
		sb.append(context.getString(R.string.storeTitleCHF) + PARAMETER_SEPARATOR + "\n");
		// Each CHF label is a format string filled with the condition reported for that price, so
		// every price is shown next to its condition.
		sb.append(context.getString(R.string.label_chfPriceCondition, item.getChfNormalCheapCondition()) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getChfNormalCheapPrice(), StoreMode.CHF) + PRICE_SEPARATOR + 
				context.getString(R.string.label_chfPriceCondition, item.getChfNormalExpensiveCondition()) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getChfNormalExpensivePrice(), StoreMode.CHF) + PRICE_SEPARATOR + 
				context.getString(R.string.label_chfFoilPriceCondition, item.getChfFoilCheapCondition()) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getChfFoilCheapPrice(), StoreMode.CHF) + PRICE_SEPARATOR + 
				context.getString(R.string.label_chfFoilPriceCondition, item.getChfFoilExpensiveCondition()) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getChfFoilExpensivePrice(), StoreMode.CHF) + "\n");

		if(shareLinks) {
			sb.append(StoreMode.CHF.getLink(item) + "\n");
		}

		return sb;
	}

	private static StringBuilder shareCardplace(Context context, WishlistItem item, StringBuilder sb, boolean shareLinks) {
		sb.append(context.getString(R.string.storeTitleCardPlaceRu) + PARAMETER_SEPARATOR + "\n");
		// The foil label is formatted with the foil price value as its argument, and that value is
		// then printed again after the separator.
		sb.append(context.getString(R.string.label_advPrice) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getCardplacePrice1(), StoreMode.CARDPLACERU) + PRICE_SEPARATOR + 
				context.getString(R.string.label_advFoilPrice, item.getCardplaceFoil1()) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getCardplaceFoil1(), StoreMode.CARDPLACERU) + PRICE_SEPARATOR + "\n");

		if(shareLinks) {
			sb.append(StoreMode.CARDPLACERU.getLink(item) + "\n");
		}

		return sb;
	}

	private static StringBuilder shareCardKingdom(Context context, WishlistItem item, StringBuilder sb, boolean shareLinks) {
		sb.append(context.getString(R.string.storeTitleCardKingdom) + PARAMETER_SEPARATOR + "\n");
		sb.append(context.getString(R.string.label_cardkingdom_buy) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getCardplacePrice1(), StoreMode.CARDKINGDOM) + PRICE_SEPARATOR + 
				context.getString(R.string.label_advFoilPrice, item.getCardplaceFoil1()) + PARAMETER_SEPARATOR + 
				FormatTypeUtils.getValueWithCurrency(item.getCardplaceFoil1(), StoreMode.CARDKINGDOM) + PRICE_SEPARATOR + "\n");

		if(shareLinks) {
			sb.append(StoreMode.CARDKINGDOM.getLink(item) + "\n");
		}

		return sb;
	}

	/**
	 * Builds the fixed footer in this order: separator, app name with version, webstore link, blog
	 * link, separator, social links, and a final separator with no trailing newline.
	 */
	private static String getShareFooter(Context context) {
		String shareSeparator = context.getString(R.string.shareSeparator);
		String appName = context.getString(R.string.app_name) + " " + MTGWishlist.getApplicationVersion();
		String webstore = context.getString(R.string.webstore_name) + " | " + URLUtils.getWebstoreLink(context, false) + "\n";
		String blog = context.getString(R.string.url_label_blog) + " | " + context.getString(R.string.url_brilara) + "\n";
		String middleSeparator = context.getString(R.string.shareSeparator);
		String facebook = context.getString(R.string.url_label_facebook) + " | " + context.getString(R.string.url_facebook) + "\n";
		String googleplus = context.getString(R.string.url_label_google_plus) + " | " + context.getString(R.string.url_google_plus) + "\n";
		String tumblr = context.getString(R.string.url_label_tumblr) + " | " + context.getString(R.string.url_tumblr) + "\n";
		String twitter = context.getString(R.string.url_label_twitter) + " | " + context.getString(R.string.url_twitter) + "\n";
		String rss = context.getString(R.string.url_label_rss) + " | " + context.getString(R.string.url_rss) + "\n";
		String separator = context.getString(R.string.shareSeparator);

		return "\n" + shareSeparator + "\n" +
				appName + "\n" + 
				webstore +
				blog +

				middleSeparator +
				facebook +
				googleplus +
				tumblr +
				twitter +
				rss +
				separator;
	}

	/**
	 * Returns an empty string when the header preference is off. Otherwise it returns the card
	 * count, the total price in the currency of the store chosen for sorting, and a closing
	 * separator.
	 */
	private static String getShareHeader(Context context, double totalValue, int totalCards) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		boolean shareHeader = sharedPref.getBoolean(context.getString(R.string.key_preference_share_header), res.getBoolean(R.bool.default_preference_share_header));
		String header = "";
		StringBuilder sb = new StringBuilder(header);
		if(shareHeader) {
			StoreMode storeMode = StoreMode.getByLabel(sharedPref.getString(context.getString(R.string.key_preference_store_to_sort), context.getString(R.string.default_preference_store_to_sort)));
			sb.append("\n");

			// The store name is put in parentheses only when it is non-empty. For example, "Total
			// price (MKM): value" versus "Total price: value".
			String storeTitle = storeMode.getStoreTitle().length() > 0 ? " (" + storeMode.getStoreTitle() + ")" : "";
			sb.append(context.getString(R.string.shareTotalAmount, totalCards)+"\n");
			sb.append(context.getString(R.string.shareTotalPrice) + storeTitle + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(totalValue, storeMode)); 
			sb.append("\n");
			sb.append(context.getString(R.string.shareSeparator));
		}

		return sb.toString();
	}

	/**
	 * Every list element is cast to WishlistItem, so other TCGWishlistItem subclasses would fail
	 * with a ClassCastException.
	 */
	public static String getListAsString(List<TCGWishlistItem> list, Context context) {
		StringBuilder sb = new StringBuilder();

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		double totalPrice = 0;

		for(TCGWishlistItem tcgItem : list) {
			WishlistItem item = (WishlistItem)tcgItem;
			sb.append(getShareRowList(context, item));
			double price = FormatTypeUtils.getPreferredPrice(item, sharedPref, context);
			// Only positive prices count toward the total, so missing or zero prices add nothing.
			// For example, prices 2.5 with quantity 3 and 0 with quantity 5 give a total of 7.5.
			if(price > 0) {
				totalPrice += price * tcgItem.getQty();
			}
		}

		// The header's card count is the number of list entries, not the sum of quantities. The
		// header is built after the loop because it needs the final total.
		return getShareHeader(context, totalPrice, list.size()) + sb.toString();
	}
}
