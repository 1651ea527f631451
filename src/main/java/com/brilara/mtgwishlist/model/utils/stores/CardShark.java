/*
 * Fetches a card's regular and foil prices from the store's web API, once for paper and once for
 * online prices, and stores them with a product link on the WishlistItem. Each pass builds a query
 * URL with getPriceString and fetches it with getEntryListFromURL. If the set-specific query
 * yields nothing, the pass repeats the query with an empty set. handleList then uses the first
 * entry. An online flag routes every read and write to the item's online or paper fields. The
 * class also builds a fallback search link and a multi-card checkout URL.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import android.app.Activity;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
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

public class CardShark {
	
	private static final String STRING_TO_MATCH = "cardshark";
	private static final String API_KEY = "YOUR_CARDSHARK_API_KEY";
	private static final String PRICE_PICKUP_LINK = "http://www.cardshark.com/API/MTGFinder/Get-Price.aspx?apiKey="
			+ API_KEY + "&CardName=%s&CardSet=%s";
	private static final String PRICE_PICKUP_ONLINE_LINK = "http://www.cardshark.com/API/MTGFinder/Get-MTGO-Price.aspx?apiKey="
			+ API_KEY + "&CardName=%s&CardSet=%s";
	private static final String GENERIC_SEARCH_LINK = "http://www.cardshark.com/Search.aspx?qu=%s&apiKey="
			+ API_KEY;
	private static final String REF_KEY = "MTGFinder-buydeck";
	private static final String CHECKOUT_URL = "http://www.cardshark.com/Shopping-Assistant/Buy-Deck.aspx?ref="
			+ REF_KEY
			+ "&apiKey=" + API_KEY
			+ "&deck=%s";
	
	private CardShark () {}

	public static String getLink(TCGWishlistItem tcgItem) {
		WishlistItem item = (WishlistItem) tcgItem;
		String ret;
		final boolean online = MTGWishlistPreferenceUtils.isCardSharkOnline();
		// A user preference picks whether the stored online or paper link is returned.
		if (online) {
			ret = item.getCardSharkLinkOnline();
		} else {
			ret = item.getCardSharkLink();
		}
		if (ret == null || ret.length() == 0) {// no stored link: fall back
												// to the generic search URL
			String search = String.format(Locale.US, GENERIC_SEARCH_LINK,
					item.getCardNameEncodedUTF8());
			ret = search;
		}
		return ret;
	}

	public static int getDetailLogoResourceId() {
		return StoreMode.CARDSHARK.getDetailLogoResourceId();
	}
	
	public static int getStoreCodeResourceId() {
		return StoreMode.CARDSHARK.getStoreCodeResourceId();
	}

	public static String getStringToMatch() {
		return STRING_TO_MATCH;
	}

	private static String getPickupLink(boolean online) {
		if (online) {
			return PRICE_PICKUP_ONLINE_LINK;
		}
		return PRICE_PICKUP_LINK;
	}

	/**
	 * The paper pass runs before the online pass; each one catches its own errors, so a failure in
	 * one does not stop the other.
	 */
	public static void setStoreValues(WishlistItem item, ExpansionSetHolder exp) {
		setStoreValues(item, exp, false);
		setStoreValues(item, exp, true);
	}

	private static String getPriceString(WishlistItem item,
			ExpansionSetHolder exp, boolean online) {
		String ret = getPickupLink(online);
		// A null set leaves the CardSet parameter empty, which is the all-sets query used as a
		// fallback.
		if (exp == null) {
			ret = String.format(ret, URLUtils.getUTF8Url(item
					.getCardNameCardShark()), "");
		} else {
			ret = String.format(ret, URLUtils.getUTF8Url(item
					.getCardNameCardShark()), URLUtils.getUTF8Url(exp
					.getCardSharkName()));
		}
		return ret;
	}

	private static void setStoreValues(WishlistItem item,
			ExpansionSetHolder exp, boolean online) {
		String value = getPriceString(item, exp, online);
		try {// look in the given set
			List<CardSharkEntry> priceList = getEntryListFromURL(value);
			if (isEmptyList(priceList)) {// look for all sets
				value = getPriceString(item, null, online);
				priceList = getEntryListFromURL(value);
			}
			handleList(item, priceList, exp, online);
		} catch (IOException ioe) {
			LoggerMTGWishlist.debug("IOException filling CardShark: "
					+ ioe.getLocalizedMessage());
			item.resetCardSharkValues(-2);
		} catch (DeviceNotOnlineException e) {
			LoggerMTGWishlist.debug("Device Not Online while getting CardShark Prices");
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error getting CardShark Prices: " + e.getMessage(), e);
			item.resetCardSharkValues(-2);
		}
	}

	/**
	 * Returns true only for a null or empty list. The parse attempt on a single entry only logs a
	 * failure and never changes the result.
	 */
	private static boolean isEmptyList(List<CardSharkEntry> priceList) {
		boolean isNotValid = priceList == null || priceList.size() == 0;
		if (!isNotValid) {
			if (priceList.size() == 1) {
				// check that the prices parse
				CardSharkEntry entry = priceList.get(0);
				try {
					Double.parseDouble(entry.price);
					Double.parseDouble(entry.foilPrice);
				} catch (Exception e) {
					LoggerMTGWishlist
							.debug("Error getting validating Prices: "
									+ e.getMessage());
				}
			}
		}
		return isNotValid;
	}

	private static List<CardSharkEntry> getEntryListFromURL(String value)
			throws DeviceNotOnlineException, IOException {
		List<CardSharkEntry> ret = new ArrayList<CardSharkEntry>();
		// The online check runs before any request, so both passes of setStoreValues throw here
		// when there is no connection.
		if (!MTGURLHelper.isOnline()) {
			throw new DeviceNotOnlineException(
					"Device not online while getting cardshark list");
		}
		// A null or empty URL yields an empty list without a request.
		if (value != null && value.length() != 0) {

			LoggerMTGWishlist.debug("CardShark getting list from: " + value);

			Document doc = MTGURLHelper.getDocumentFromUrl(value);

			if (doc == null) {
				throw new IOException("Error getting cardshark URL");
			} else {

				Elements elements = doc.getElementsByTag("response");
				// Each response element becomes one entry. Only its price, foilprice and url child
				// elements are read, and fields that are absent keep the empty strings set by the
				// constructor.
				for (Element e : elements) {
					String txt;
					Element element;
					CardSharkEntry entry = new CardSharkEntry();
					List<Node> nodes = e.childNodes();
					for (Node node : nodes) {
						if (node instanceof Element) {
							element = (Element) node;
							txt = element.text();
							if (node.nodeName().equals("price")) {
								entry.price = txt;
							} else if (node.nodeName().equals("foilprice")) {
								entry.foilPrice = txt;
							} else if (node.nodeName().equals("url")) {
								entry.link = txt;
							}
						} else {
							// some other type of node:
							LoggerMTGWishlist.debug("CardShark node instance: "
									+ node.getClass().getName());
						}
					}
					ret.add(entry);
				}
			}
		}
		return ret;
	}

	private static void setCardSharkLink(WishlistItem item, String link,
			boolean online) {
		if (online) {
			item.setCardSharkLinkOnline(link);
		} else {
			item.setCardSharkLink(link);
		}
	}

	private static void setCardSharkPrice(WishlistItem item, double price,
			boolean online) {
		if (online) {
			item.setCardSharkPriceOnline(price);
		} else {
			item.setCardSharkPrice(price);
		}
	}

	private static void setCardSharkFoilPrice(WishlistItem item,
			double priceFoil, boolean online) {
		if (online) {
			item.setCardSharkFoilPriceOnline(priceFoil);
		} else {
			item.setCardSharkFoilPrice(priceFoil);
		}
	}

	public static double getCardSharkPrice(WishlistItem item, boolean online) {
		if (online) {
			return item.getCardSharkPriceOnline();
		} else {
			return item.getCardSharkPrice();
		}
	}

	public static double getCardSharkPriceFoil(WishlistItem item,
			boolean online) {
		if (online) {
			return item.getCardSharkFoilPriceOnline();
		} else {
			return item.getCardSharkFoilPrice();
		}
	}

	private static void handleList(WishlistItem item,
			List<CardSharkEntry> priceList, ExpansionSetHolder exp,
			boolean online) {
		// An empty result clears the link and sets both prices to -4.
		if (isEmptyList(priceList)) {
			setCardSharkLink(item, "", online);
			setCardSharkFoilPrice(item, -4, online);
			setCardSharkPrice(item, -4, online);
		} else {
			// Only the first entry is used, and a price that cannot be parsed stays at -2. For
			// example, price "1.50" with an empty foilprice gives price 1.5 and foil -2, and the
			// link is kept because one price is above 0.
			double priceRd = -2, priceFoilRd = -2;
			CardSharkEntry entry = priceList.get(0);
			try {
				priceFoilRd = Double.parseDouble(entry.foilPrice);
			} catch (Exception e) {
				LoggerMTGWishlist.debug(e);
			}
			try {
				priceRd = Double.parseDouble(entry.price);
			} catch (Exception e) {
				LoggerMTGWishlist.debug(e);
			}
			setCardSharkFoilPrice(item, priceFoilRd, online);
			setCardSharkPrice(item, priceRd, online);
			// The link is cleared when neither price is above 0.
			if (priceRd <= 0 && priceFoilRd <= 0) {
				setCardSharkLink(item, "", online);
			} else {
				setCardSharkLink(item, entry.link, online);
			}
		}
	}

	public static void checkOut(Activity activity, List<TCGWishlistItem> list) {
		String seperator = "|", input = "";
		// Each item adds "qty name|", so 4 of one card and 2 of another give "4 Lightning Bolt|2
		// Shock|" with a trailing separator. An empty list gives an empty deck parameter.
		for (TCGWishlistItem item : list) {
			input = input + item.getQty() + " " + item.getCardNameCardShark()
					+ seperator;
		}
		try {
			// If encoding fails, the unencoded string is put into the URL.
			input = URLEncoder.encode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LoggerMTGWishlist.error("TCGP Encoding Error: " + e.getMessage(), e);
		}
		String url = String.format(CHECKOUT_URL, input);
		MTGURLHelper.openLink(activity, url);
	}
	
	public static class CardSharkEntry {
		public String price;
		public String foilPrice;
		public String link;

		public CardSharkEntry() {
			price = "";
			foilPrice = "";
			link = "";
		}
	}
	
}
