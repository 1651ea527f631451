/*
 * Looks up a card's paper and online prices at this store and exposes them through the
 * TCGStoreMode contract. setValues runs setStoreValues once per slot. Each run builds a price URL,
 * parses the XML reply into CardSharkEntry objects and lets handleList copy the first entry onto
 * the WishlistItem. The online flag picks which of the item's paired setters and getters are used.
 * The user preference read by getLink and getPreferredValue picks which stored slot is shown.
 * checkout and getLink only build browser URLs and make no request.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.listener.OpenURLOnClickListener;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.io.URLUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public final class CardShark implements TCGStoreMode {

	private static final String REF = "MTGFinder";
	/**
	 * Separate referrer used only by the buy-deck checkout URL, so whole-wishlist purchases carry
	 * a different ref value than single-card searches.
	 */
	private static final String REF_BUYDECK = REF + "-buydeck";
	private static final String API_KEY = "YOUR_CARDSHARK_API_KEY";

	/**
	 * Fallback for getLink when no product link is stored; its one %s takes the item's encoded
	 * name.
	 */
	private static final String GENERIC_SEARCH_LINK = "https://www.cardshark.com/Search.aspx?qu=%s&ref=" + REF + "&apiKey=" + API_KEY;

	/**
	 * Both price templates take the card name first and the set name second; getPickupLink chooses
	 * between them.
	 */
	private static final String PRICE_PICKUP_LINK = "https://www.cardshark.com/API/MTGFinder/Get-Price.aspx?apiKey=" + API_KEY + "&CardName=%s&CardSet=%s";
	private static final String PRICE_PICKUP_ONLINE_LINK = "https://www.cardshark.com/API/MTGFinder/Get-MTGO-Price.aspx?apiKey=" + API_KEY + "&CardName=%s&CardSet=%s";

	private static final String CHECKOUT_URL = "https://www.cardshark.com/Shopping-Assistant/Buy-Deck.aspx?ref=" + REF_BUYDECK + "&apiKey=" + API_KEY + "&deck=%s";

	/**
	 * A null expansionSet puts an empty string in the CardSet parameter, which is how
	 * setStoreValues builds its retry without a set.
	 */
	private static String getPriceString(WishlistItem wlEntry, ExpansionSetHolder expansionSet, boolean online) {
		String priceURL = getPickupLink(online);

		String cardNameEncoded = URLUtils.getUTF8Url(wlEntry.getCardNameCardShark());
		if(expansionSet == null) {
			priceURL = String.format(priceURL, cardNameEncoded, "");
		} else {
			priceURL = String.format(priceURL, cardNameEncoded, 
					URLUtils.getUTF8Url(expansionSet.getCardSharkName()));
		}
		return priceURL;
	}

	/**
	 * The first request is scoped to the expansion set; if isEmptyList judges the reply empty, a
	 * second request drops the set, and with a null expansionSet that retry repeats the same URL.
	 * IOException and any other exception reset the item's values to ERROR_GETTING_PRICE, while
	 * DeviceNotOnlineException only logs and leaves earlier values in place.
	 */
	private static void setStoreValues(WishlistItem wlEntry, ExpansionSetHolder expansionSet, boolean online) {
		String priceURL = getPriceString(wlEntry, expansionSet, online);

		try{
			List<CardSharkEntry> list = getEntryListFromURL(priceURL);
			if(isEmptyList(list)) {
				//Nothing found for this expansion set, retry without it
				priceURL = getPriceString(wlEntry, null, online);
				list = getEntryListFromURL(priceURL);
			}
			handleList(wlEntry, list, expansionSet, online);

		}catch (IOException e) {
			LoggerMTGWishlist.debug("IOException filling CardShark: " + e.getLocalizedMessage());
			wlEntry.resetCardSharkValues(ConstantsUtils.Prices.ERROR_GETTING_PRICE);
		} catch (DeviceNotOnlineException e) {
			LoggerMTGWishlist.debug("Device Not Online while getting CardShark Prices");
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error getting CardShark Prices: " + e.getMessage(), e);
			wlEntry.resetCardSharkValues(ConstantsUtils.Prices.ERROR_GETTING_PRICE);
		}
	}

	/**
	 * Empty means null, no entries, or exactly one entry whose price and foil price both parse to
	 * zero, e.g. "0" and "0.00". If either field fails to parse, including the default empty
	 * string, the list counts as non-empty. A list with two or more entries is never empty.
	 */
	private static boolean isEmptyList(List<CardSharkEntry> list) {
		boolean isEmpty = list == null || list.size() == 0;
		if(!isEmpty) {
			if(list.size() == 1) {
				CardSharkEntry entry = list.get(0);
				try {
					double price = Double.parseDouble(entry.price);
					double foilPrice = Double.parseDouble(entry.foilPrice);
					if(price == 0 && foilPrice == 0) {
						isEmpty = true;
					}
				} catch (Exception e) {
					LoggerMTGWishlist.debug("Error getting validating Prices: " + e.getMessage());
				}
			}
		}
		return isEmpty;
	}

	/**
	 * Each <response> element becomes one CardSharkEntry filled from its price, foilprice and url
	 * child elements. A child that is absent leaves its field at the empty default.
	 */
	private static List<CardSharkEntry> getEntryListFromURL(String priceURL) throws DeviceNotOnlineException, IOException {
		List<CardSharkEntry> list = new ArrayList<CardSharkEntry>();
		// Checked before the URL, so an offline device throws even when the URL is empty.
		if(!MTGURLHelper.isOnline()) {
			throw new DeviceNotOnlineException("Device not online while getting cardshark list");
		}
		if(priceURL == null || priceURL.length() == 0) {
			return list;
		}
		LoggerMTGWishlist.debug("CardShark getting list from: " + priceURL);
		
		Document doc = MTGURLHelper.getDocumentFromUrl(priceURL);

		// A null document is turned into an IOException so setStoreValues records
		// ERROR_GETTING_PRICE.
		if(doc == null) {
			throw new IOException("Error getting cardshark URL");
		}
		Elements allEntries = doc.getElementsByTag("response");

		for (Element entryElement : allEntries) {
			CardSharkEntry entry = new CardSharkEntry();
			for (Node node : entryElement.childNodes()) {
				if(node instanceof Element){
					Element element = (Element)node;
					String text = element.text();
					if(node.nodeName().equals("price")){
						entry.price = text;
					} else if(node.nodeName().equals("foilprice")) {
						entry.foilPrice = text;
					} else if(node.nodeName().equals("url")) {
						entry.link = text;
					}
				} else {
					LoggerMTGWishlist.debug("CardShark node instance: " + node.getClass().getName());
				}
			}
			list.add(entry);
		}
		return list;
	}

	/**
	 * The online flag routes to the online or paper field; the price and foil price setters below
	 * use the same split.
	 */
	private static void setCardSharkLink(WishlistItem listEntry, String value, boolean online) {
		if(online) {
			listEntry.setCardSharkLinkOnline(value);
		} else {
			listEntry.setCardSharkLink(value);
		}
	}

	private static void setCardSharkPrice(WishlistItem listEntry, double value, boolean online) {
		if(online) {
			listEntry.setCardSharkPriceOnline(value);
		} else {
			listEntry.setCardSharkPrice(value);
		}
	}
	private static void setCardSharkFoilPrice(WishlistItem listEntry, double value, boolean online) {
		if(online) {
			listEntry.setCardSharkFoilPriceOnline(value);
		} else {
			listEntry.setCardSharkFoilPrice(value);
		}
	}

	public static double getCardSharkPrice(WishlistItem listEntry, boolean online) {
		if(online) {
			return listEntry.getCardSharkPriceOnline();
		}
		return listEntry.getCardSharkPrice();
	}

	public static double getCardSharkPriceFoil(WishlistItem listEntry, boolean online) {
		if(online) {
			return listEntry.getCardSharkFoilPriceOnline();
		}
		return listEntry.getCardSharkFoilPrice();
	}

	/**
	 * Only the first entry is used. An empty list stores CARD_NOT_FOUND for both prices with an
	 * empty link. Otherwise each price parses on its own and falls back to ERROR_GETTING_PRICE, so
	 * one bad field does not discard the other.
	 */
	private static void handleList(WishlistItem wlEntry, List<CardSharkEntry> list, ExpansionSetHolder expansionSet, boolean online) {
		if(isEmptyList(list)){
			setCardSharkLink(wlEntry, "", online);
			setCardSharkFoilPrice(wlEntry, ConstantsUtils.Prices.CARD_NOT_FOUND, online);
			setCardSharkPrice(wlEntry, ConstantsUtils.Prices.CARD_NOT_FOUND, online);
		}else{
			CardSharkEntry entry = list.get(0);
			double foilPrice = ConstantsUtils.Prices.ERROR_GETTING_PRICE;
			double price = ConstantsUtils.Prices.ERROR_GETTING_PRICE;
			try {
				foilPrice = Double.parseDouble(entry.foilPrice);
			} catch (Exception e) {
				LoggerMTGWishlist.debug(e);
			}
			try {
				price = Double.parseDouble(entry.price);
			} catch (Exception e) {
				LoggerMTGWishlist.debug(e);
			}

			setCardSharkFoilPrice(wlEntry, foilPrice, online);
			setCardSharkPrice(wlEntry, price, online);
			// With neither price above zero the link is blanked, which makes getLink fall back to
			// the generic search URL.
			if(price <= 0 && foilPrice <= 0) {
				setCardSharkLink(wlEntry, "", online);
			} else {
				setCardSharkLink(wlEntry, entry.link, online);
			}
		}
	}


	/**
	 * Raw strings from one <response> element. Fields default to "" so an absent tag gives a value
	 * that Double.parseDouble rejects, sending handleList to its error fallback.
	 */
	public static class CardSharkEntry {
		public String price = "";
		public String foilPrice = "";
		public String link = "";
	}




	/**
	 * Each item adds "qty name|", e.g. 2 Forest and 1 Island give "2 Forest|1 Island|". The string
	 * is then URL-encoded and formatted into CHECKOUT_URL. If encoding throws, the raw string is
	 * used; an empty wishlist sends an empty deck parameter.
	 */
	@Override
	public void checkout(Activity activity, List<TCGWishlistItem> wishlist) {
		String deckString = "";
		for (TCGWishlistItem tcgWishlistItem : wishlist) {
			deckString +=tcgWishlistItem.getQty() + " " + tcgWishlistItem.getCardNameCardShark() + "|";
		}
		try {
			deckString = URLEncoder.encode(deckString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LoggerMTGWishlist.error("TCGP Encoding Error: " + e.getMessage(), e);
		}
		MTGURLHelper.openLink(activity, String.format(CHECKOUT_URL, deckString));
	}
	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_CardSharkImage;
	}
	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeCardShark;
	}
	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_cardshark;
	}
	/**
	 * The CardShark preference, not an argument, picks the online or paper link. A null or empty
	 * link falls back to a name search.
	 */
	@Override
	public String getLink(TCGWishlistItem item) {
		WishlistItem wishlistItem = (WishlistItem)item;
		String link = null; 
		if(MTGWishlistPreferenceUtils.isCardSharkOnline()) {
			link = wishlistItem.getCardSharkLinkOnline();
		} else {
			link = wishlistItem.getCardSharkLink();
		}
		if(link == null || link.length() == 0) {
			link = String.format(Locale.US, GENERIC_SEARCH_LINK, wishlistItem.getCardNameEncodedUTF8());
		}
		return link;
	}
	@Override
	public String getLinkWithAnalytics(TCGWishlistItem item) {
		return URLUtils.getLinkWithAnalytics(MTGWishlist.getAppContext(), getLink(item));
	}
	@Override
	public int getSeparatorPortraitResId() {
		return R.id.detailSeparatorPortraitCardShark;
	}
	/**
	 * Paper is fetched first and online second, each with its own possible retry, so one call can
	 * issue up to four requests.
	 */
	@Override
	public void setValues(TCGWishlistItem item, TCGExpansionSetHolder holder) {
		WishlistItem wishlistItem = (WishlistItem)item;
		ExpansionSetHolder storeHolder = (ExpansionSetHolder)(holder);
		setStoreValues(wishlistItem, storeHolder, false);
		setStoreValues(wishlistItem, storeHolder, true);
	}
	@Override
	public void resetValue(TCGWishlistItem item, Double errorCode) {
		WishlistItem wishlistItem = (WishlistItem)item;
		wishlistItem.resetCardSharkValues(errorCode);
	}
	@Override
	public String getLabel() {
		return "cardshark";
	}
	@Override
	public int getPreferenceKeyShowResId() {
		return R.string.key_preference_show_cardshark;
	}
	@Override
	public int getLinearLayoutId() {
		return R.id.detailShowViewCardShark;
	}
	/**
	 * The preference picks the slot. A foil item gets its foil price only when that is above zero,
	 * e.g. foil 0 and regular 2.5 return 2.5.
	 */
	@Override
	public double getPreferredValue(TCGWishlistItem item, boolean showMTGO) {
		WishlistItem wishlistItem = (WishlistItem)item;
		boolean online = MTGWishlistPreferenceUtils.isCardSharkOnline();
		if(wishlistItem.isFoil() && getCardSharkPriceFoil(wishlistItem, online) > 0) {
			return getCardSharkPriceFoil(wishlistItem, online);
		}
		return getCardSharkPrice(wishlistItem, online);

	}
	@Override
	public String getStringToMatch() {
		return "cardshark";
	}
	/**
	 * Fills all four price views whatever the preference is, and hides the foil rows according to
	 * their values. The logo click listener is set only when the view's context is an Activity,
	 * because the listener is built from one.
	 */
	@Override
	public void updateActualWishlistView(View view, TCGWishlistItem item) {
		WishlistItem wishlistItem = (WishlistItem)item;
		TextView cardShark = (TextView)view.findViewById(R.id.detail_CardSharkPriceTitle);
		cardShark.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getCardSharkPrice(), StoreMode.CARDSHARK));
		TextView cardShardOnline = (TextView)view.findViewById(R.id.detail_CardSharkPriceOnlineTitle);
		cardShardOnline.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getCardSharkPriceOnline(), StoreMode.CARDSHARK));

		TextView cardSharkFoil = (TextView)view.findViewById(R.id.detail_CardSharkPriceFoilTitle);
		cardSharkFoil.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getCardSharkFoilPrice(), StoreMode.CARDSHARK));
		TextView cardShardFoilOnline = (TextView)view.findViewById(R.id.detail_CardSharkPriceFoilOnlineTitle);
		cardShardFoilOnline.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getCardSharkFoilPriceOnline(), StoreMode.CARDSHARK));

		FragmentUtils.setViewVisibilityBasedOnValue((TextView)view.findViewById(R.id.detail_CardSharkPriceFoilTitle), 
				view.findViewById(R.id.detail_CardSharkPriceFoilRow), wishlistItem.getCardSharkFoilPrice(), StoreMode.CARDSHARK);
		FragmentUtils.setViewVisibilityBasedOnValue((TextView)view.findViewById(R.id.detail_CardSharkPriceFoilOnlineTitle), 
				view.findViewById(R.id.detail_CardSharkPriceFoilOnlineRow), wishlistItem.getCardSharkFoilPriceOnline(), StoreMode.CARDSHARK);

		if(view.getContext() instanceof Activity) {
			OpenURLOnClickListener listener = new OpenURLOnClickListener((Activity)view.getContext(), StoreMode.CARDSHARK.getLinkWithAnalytics(wishlistItem));
			view.findViewById(R.id.detail_CardSharkImage).setOnClickListener(listener);
		}
	}

	/**
	 * true selects the MTGO price endpoint, false the paper one.
	 */
	private static String getPickupLink(boolean mtgo) {
		return mtgo ? PRICE_PICKUP_ONLINE_LINK: PRICE_PICKUP_LINK; 
	}

}
