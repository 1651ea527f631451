/*
 * Scrapes this store's search pages with jsoup and copies prices, conditions and product links
 * onto a WishlistItem. setStoreValues builds the search URL, getEntryListFromURL fetches it
 * through MTGURLHelper and turns it into AdventuresEntry objects with one AdventuresCondition per
 * price, and handleList keeps the entries whose card name and expansion set match the item.
 * Matches fill two condition/price slots each for foil and non-foil copies. getLink later reads
 * the stored links and falls back to a fresh search URL when none is set.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.ConstantsUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AdventuresOn {

	private static final String FROM_ID = "188366";
	/**
	 * Placeholders are product id, SID and FROM_ID, in the order getItemURL passes them.
	 */
	private static final String ITEM_URL = "http://www.adventureson.com/cgi-bin/shopping/ex_prodshow.cgi?prodid=%s&sid=%s&from=%s";
	private static final String SID = "xNxniZVlZr";
	/**
	 * Placeholders are the card name and FROM_ID.
	 */
	private static final String SEARCH_URL = "http://www.adventureson.com/cgi-bin/shopping/ex_search.cgi?cardsearch=%s&from=%s";
	public static final String ADVO_STRING_TO_MATCH = "adventureson";

	/**
	 * Typed as CharSequence so it can be passed to String.contains.
	 */
	private static final CharSequence NOT_AVAILABLE_STRING = "Sorry, Not Available";
	private static final String PRODUCT_VALUE = "product";
	private static final String CONDITION_STRING = "Condition";
	/**
	 * Prefix of the expansion-set link hrefs; on both page layouts these links supply the set
	 * names.
	 */
	private static final String EXPANSION_SET_LINK = "/cgi-bin/shopping/ex_subshow.cgi?sub_id=";
	private static final String CONDITION_SEPARATOR = ":";

	private static final String HREF_TAG = "href";
	private static final String SRC_TAG = "src";
	private static final String VALUE_TAG = "value";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String NOWRAP_ATTRIBUTE_TAG = "nowrap";
	private static final String TR_TAG = "tr";

	/**
	 * Private and unused; every member is static.
	 */
	private AdventuresOn(WishlistItem item) {
	}

	/**
	 * Every exception except DeviceNotOnlineException resets the store values with -2.0, and an
	 * empty result resets them with -4.0, the same value handleList uses when nothing matches.
	 * When offline, the item is only logged and keeps its previous values.
	 */
	public static void setStoreValues(WishlistItem item,
			ExpansionSetHolder expansionSet) {
		String url = getSearchLink(item);

		try {
			List<AdventuresEntry> list = getEntryListFromURL(url);
			if (list.size() == 0) {
				item.resetAdventuresOnValues(-4.0);
			} else {
				handleList(item, list, expansionSet);
			}
		} catch (IOException ioe) {
			LoggerMTGWishlist.debug("IOException filling ADVO: "
					+ ioe.getLocalizedMessage());
			item.resetAdventuresOnValues(-2.0);
		} catch (DeviceNotOnlineException e) {
			LoggerMTGWishlist
					.warning("Device Not Online while getting AdventuresON Prices");
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error getting AdventuresON Prices", e);
			item.resetAdventuresOnValues(-2.0);
		}
	}

	/**
	 * Clears all eight fields first, so a refresh that finds fewer conditions does not keep stale
	 * prices in slot 2 or in the other foil group.
	 */
	private static void resetItem(WishlistItem item) {
		item.setAdvoCondition1("");
		item.setAdvoCondition2("");
		item.setAdvoFoilCondition1("");
		item.setAdvoFoilCondition2("");

		item.setAdvoFoilLink("");
		item.setAdvoLink("");

		item.setAdvoPrice1(ConstantsUtils.PRICE_DEFAULT);
		item.setAdvoPrice2(ConstantsUtils.PRICE_DEFAULT);
		item.setAdvoFoilPrice1(ConstantsUtils.PRICE_DEFAULT);
		item.setAdvoFoilPrice2(ConstantsUtils.PRICE_DEFAULT);
	}

	private static void handleList(WishlistItem item,
			List<AdventuresEntry> list, ExpansionSetHolder expansionSetHolder) {
		boolean isFound = false;

		resetItem(item);

		// Lowercased once with Locale.ENGLISH, so matching does not depend on the device locale.
		String itemExpansionSet = expansionSetHolder.getBbDescription()
				.toLowerCase(Locale.ENGLISH);
		String expansionSet;
		AdventuresEntry tempEntry;

		for (Iterator<AdventuresEntry> it = list.iterator(); it.hasNext();) {
			tempEntry = it.next();

			// Double cards also match on the left-side name, which is the name getSearchLink
			// searches with.
			if (tempEntry.cardName.equalsIgnoreCase(item.getCardName())
					|| (item.isDoubleCard() && tempEntry.cardName
							.equalsIgnoreCase(item.getCardNameTwoFaceLeftSide()))) {

				expansionSet = tempEntry.expansionSet.toLowerCase(Locale.ENGLISH);

				// Matching is by containment: a store set "Zendikar Foil" lowercases to "zendikar
				// foil", contains "zendikar" and matches, so foil and non-foil listings of one set
				// both match.
				if (expansionSetMatches(expansionSet, expansionSetHolder,
						itemExpansionSet)) {
					isFound = true;
					LoggerMTGWishlist.debug("ADVO Found " + expansionSet
							+ " for " + itemExpansionSet);

					int i = 0;
					// Foil is detected only by "foil" in the store's set name. A later matching
					// entry of the same kind overwrites the link and slot 1.
					boolean foil = expansionSet.contains("foil");

					String itemURL = getItemURL(item, tempEntry.itemId);

					if (foil) {
						item.setAdvoFoilLink(itemURL);
					} else {
						item.setAdvoLink(itemURL);
					}
					if (tempEntry.condition.size() > 0) {
						for (AdventuresCondition conditionEntry : tempEntry.condition) {
							// Only the first condition goes to slot 1; each later one overwrites
							// slot 2, so slot 2 keeps the last valid price. The counter advances
							// even when setFields drops an invalid price, so a bad first price
							// leaves slot 1 empty.
							setFields(item, conditionEntry, foil, i++ == 0);
						}
					} else {
						// With no conditions, slot 1 gets an empty condition and -3.0 directly,
						// skipping the price > 0 filter.
						setFields(item, "", -3.0,
								foil, true);
					}
				} else {
					LoggerMTGWishlist.debug("ADVO Ignoring " + expansionSet
							+ " for " + itemExpansionSet);
				}
			} else {
				LoggerMTGWishlist.debug("ADVO Ignoring " + tempEntry.cardName);
			}
		}
		// Runs only when no entry matched, overriding the defaults written by resetItem.
		if (!isFound) {
			item.resetAdventuresOnValues(-4.0);
		}
	}

	/**
	 * The price text comes from getPrice; "" or text that does not parse leaves PRICE_NOT_FOUND,
	 * and only values above 0.0 are stored. The "-3.0" written for unavailable items is therefore
	 * dropped here.
	 */
	private static void setFields(WishlistItem item,
			AdventuresCondition conditionEntry, boolean foil, boolean first) {
		double price = ConstantsUtils.PRICE_NOT_FOUND;
		try {
			price = Double.parseDouble(conditionEntry.price);
		} catch (NumberFormatException nfe) {
			LoggerMTGWishlist.warning("NumberFormatException error on AdventuresOn: "
					+ conditionEntry.price);
		}

		if (price > 0.0) {
			setFields(item, conditionEntry.condition, price, foil, first);
		}
	}

	private static void setFields(WishlistItem item, String condition,
			double price, boolean foil, boolean first) {
		if (first) {
			if (foil) {
				item.setAdvoFoilCondition1(condition);
				item.setAdvoFoilPrice1(price);
			} else {
				item.setAdvoCondition1(condition);
				item.setAdvoPrice1(price);
			}
		} else {
			if (foil) {
				item.setAdvoFoilCondition2(condition);
				item.setAdvoFoilPrice2(price);
			} else {
				item.setAdvoCondition2(condition);
				item.setAdvoPrice2(price);
			}
		}
	}

	/**
	 * A null store set never matches; otherwise the item's lowercased set description must be a
	 * substring of the store's lowercased set name.
	 */
	private static boolean expansionSetMatches(String expansionSetAdvoLower,
			ExpansionSetHolder expansionSetHolder, String expansionSetLower) {

		return expansionSetAdvoLower != null ? expansionSetAdvoLower
				.contains(expansionSetLower) : false;
	}

	/**
	 * A null document from MTGURLHelper yields an empty list, which setStoreValues treats like no
	 * results.
	 */
	private static List<AdventuresEntry> getEntryListFromURL(String url)
			throws DeviceNotOnlineException, IOException {
		List<AdventuresEntry> entries = new LinkedList<AdventuresEntry>();
		Elements purchElements;
		Elements elements;
		AdventuresCondition conditionEntry;

		Element parentCardItem;
		Element nameElement;

		LoggerMTGWishlist.debug("Getting entry list for: " + url);

		Document doc = MTGURLHelper.getDocumentFromUrl(url);

		if (doc != null) {
			// The buy-button image decides which page layout is parsed.
			purchElements = doc.getElementsByAttributeValueStarting(SRC_TAG,
					"/pix/basic/buy_off.gif");

			// Page with a buy button: parsed as a single entry
			if (purchElements.size() > 0) {
				parentCardItem = purchElements.get(0);
				// Three parents up is the element searched for the product inputs and the nowrap
				// price cells.
				parentCardItem = getNFather(parentCardItem, 3);
				AdventuresEntry entry = new AdventuresEntry();

				Elements products = parentCardItem.getElementsByAttributeValue(
						NAME_ATTRIBUTE, PRODUCT_VALUE);
				// All products share one entry: each loop pass overwrites itemId, so the last
				// product's id is used, and appends more conditions.
				for (Element product : products) {
					entry.itemId = product.attr(VALUE_TAG);

					// Price
					String priceString = getNFather(product, 1).text();
					conditionEntry = new AdventuresCondition();
					// Unavailable items get the string "-3.0", which setFields later discards
					// because it is not above 0.0.
					if (priceString.contains(NOT_AVAILABLE_STRING) == false) {
						conditionEntry.price = getPrice(priceString);
					} else {
						conditionEntry.price = Double
								.toString(-3.0);
					}

					// Expansion set
					elements = doc.getElementsByAttributeValueStarting(
							HREF_TAG, EXPANSION_SET_LINK);
					if (elements.size() > 0) {
						nameElement = elements.get(0);
						entry.expansionSet = nameElement.text();

						// The set link's parent text holds "Name (Set)"; getNameFromSingleCard
						// keeps the part before " (".
						entry.cardName = getNameFromSingleCard(getNFather(
								nameElement, 1).text());

						entry.condition.add(conditionEntry);
					}

					Elements prices = parentCardItem
							.getElementsByAttribute(NOWRAP_ATTRIBUTE_TAG);
					for (Element price : prices) {
						conditionEntry = new AdventuresCondition();
						conditionEntry.price = getPrice(price.text());

						// On this layout, the condition text is five parents above the price cell.
						Element conditionParent = getNFather(price, 5);
						setCondition(conditionParent, conditionEntry);
						entry.condition.add(conditionEntry);
					}
				}

				entries.add(entry);
			} else {
				// One entry per expansion set link
				elements = doc.getElementsByAttributeValueStarting(HREF_TAG,
						EXPANSION_SET_LINK);
				// List layout: each set link becomes one entry, built from the element three
				// parents above it.
				for (Element element : elements) {
					AdventuresEntry entry = new AdventuresEntry();

					entry.expansionSet = element.text();
					parentCardItem = getNFather(element, 3);

					// Product ID
					entry.itemId = getProductId(parentCardItem);

					Elements cardItemLink = parentCardItem
							.getElementsByAttributeValueStarting(HREF_TAG,
									"/cgi-bin/shopping/ex_prodshow.cgi?prodid");

					// The last link with non-empty text wins as the card name.
					for (Element name : cardItemLink) {
						if (name.text().length() > 0) {
							entry.cardName = name.text();
						}
					}

					Elements prices = parentCardItem
							.getElementsByAttribute(NOWRAP_ATTRIBUTE_TAG);
					for (Element price : prices) {
						LoggerMTGWishlist.debug("Price: " + getPrice(price.text()));
						conditionEntry = new AdventuresCondition();
						conditionEntry.price = getPrice(price.text());

						// Six parents up is expected to be the table row; if it is not a tr, the
						// price is still added but its condition stays "".
						Element conditionParent = getNFather(price, 6);
						if (conditionParent.tagName().equalsIgnoreCase(TR_TAG)) {
							setCondition(conditionParent, conditionEntry);
						} else {
							LoggerMTGWishlist.debug(conditionParent.tagName());
						}
						entry.condition.add(conditionEntry);
					}

					entries.add(entry);
				}

			}
		}
		return entries;
	}

	/**
	 * Returns the first non-empty "value" of a product input, or "" if none exists; getItemURL
	 * then falls back to the search link.
	 */
	private static String getProductId(Element element) {
		Elements productId = element.getElementsByAttributeValue(NAME_ATTRIBUTE,
				PRODUCT_VALUE);
		String productString = "";
		for (Element product : productId) {
			LoggerMTGWishlist.debug("ProductId: " + product.attr(VALUE_TAG));
			productString = product.attr(VALUE_TAG);
			if (productString.length() > 0) {
				break;
			}
		}
		return productString;
	}

	/**
	 * Climbs fatherNum parents. If a null parent is met before the last step, the resulting
	 * exception is caught and the starting element is returned instead.
	 */
	private static Element getNFather(Element element, int fatherNum) {
		Element tempElem = element;
		try {
			for (int i = 0; i < fatherNum; i++) {
				tempElem = tempElem.parent();
			}
			element = tempElem;
		} catch (Exception e) {
			LoggerMTGWishlist.debug("Error getting fathers", e);
		}

		return element;
	}

	/**
	 * Uses the first element whose own text contains "Condition" and parses to a non-empty
	 * condition; otherwise conditionEntry keeps "".
	 */
	private static void setCondition(Element conditionParent,
			AdventuresCondition conditionEntry) {
		Elements conditions = conditionParent
				.getElementsContainingOwnText(CONDITION_STRING);
		for (Element condition : conditions) {
			LoggerMTGWishlist
					.debug("ADVO condition: " + getCondition(condition.text()));
			String cond = getCondition(condition.text());
			if (cond.length() > 0) {
				conditionEntry.condition = cond;
				break;
			}
		}
	}

	/**
	 * With "$", the text between it and the next space (or the end) is returned, e.g. "$1.25 each" gives
	 * "1.25". Without "$" and without a dot the leading number is read as cents, e.g. "5 cents"
	 * gives "0.05". Anything else, including a dotted price without "$", gives "".
	 */
	private static String getPrice(String priceString) {
		int index;
		String endString = " ";
		String stringToSearch = "$";

		if (priceString != null && priceString.length() > 0) {
			try {

				if ((index = priceString.indexOf(stringToSearch)) >= 0) {
					int start = index + stringToSearch.length();
					int end = priceString.indexOf(endString, start);
					return priceString.substring(start,
							end >= 0 ? end : priceString.length());
				} else if (priceString.contains(".") == false) {
					// A dot-less text with no space, e.g. "5", makes substring(0, -1) throw; the
					// catch below turns it into "". "12 cents" gives "0.12".
					String cents = priceString.substring(0,
							priceString.indexOf(endString));

					if (cents.length() == 1)
						cents = "0" + cents;

					return "0." + cents;
				}
			} catch (IndexOutOfBoundsException iobe) {
				LoggerMTGWishlist.warning("price err" + priceString);
			}
		}
		return "";
	}

	/**
	 * Returns the trimmed text after the first ":" up to the next ".", e.g. "Condition: Near
	 * Mint." gives "Near Mint". Without a colon the index is -1 + 1 = 0, so parsing starts at the
	 * beginning.
	 */
	private static String getCondition(String conditionString) {
		if (conditionString != null && conditionString.length() > 0) {
			try {
				int startIndex = conditionString.indexOf(CONDITION_SEPARATOR)
						+ CONDITION_SEPARATOR.length();
				int endIndex = conditionString.indexOf(".", startIndex);
				if (endIndex < 0) {
					endIndex = conditionString.length();
				}
				return conditionString.substring(startIndex, endIndex).trim();
			} catch (IndexOutOfBoundsException iobe) {
				LoggerMTGWishlist.warning("condition " + conditionString);
			}
		}
		return "";
	}

	/**
	 * E.g. "Shock (Tenth Edition)" gives "Shock". Text without " (" makes substring throw, and the
	 * exception reaches the general catch in setStoreValues.
	 */
	private static String getNameFromSingleCard(String cardWithExpansionSet) {
		String returnString = cardWithExpansionSet;
		if (cardWithExpansionSet != null && cardWithExpansionSet.length() > 0) {
			returnString = cardWithExpansionSet.substring(0,
					cardWithExpansionSet.indexOf(" ("));
		}
		return returnString;
	}

	public static String getSearchLink(WishlistItem item) {
		String s;
		// Double cards search by the URL-encoded left-side name; if encoding fails,
		// getCardNameAdventuresOn is used unchanged.
		if (item.isDoubleCard()) {
			String name = item.getCardNameAdventuresOn();
			try {
				name = URLEncoder.encode(item.getCardNameTwoFaceLeftSide(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				LoggerMTGWishlist.error(
						"Error encoding Card Name for URL in UTF-8", e);
			}
			s = String.format(Locale.US, SEARCH_URL, name, FROM_ID);
		} else {
			s = String.format(Locale.US, SEARCH_URL, item
					.getCardNameAdventuresOn(), FROM_ID);
		}
		return s;
	}

	/**
	 * A missing or empty product id falls back to the search URL, so the stored link is never
	 * empty.
	 */
	private static String getItemURL(WishlistItem item, String productId) {
		return productId != null && productId.length() > 0 ? String.format(
				Locale.US, ITEM_URL, productId, SID, FROM_ID)
				: getSearchLink(item);
	}

	/**
	 * The argument must actually be a WishlistItem, or the cast throws. For a foil item the stored
	 * foil link is preferred; otherwise the non-foil link is used, and an empty result falls back
	 * to a search.
	 */
	public static String getLink(TCGWishlistItem tcgItem) {
		WishlistItem item = (WishlistItem) tcgItem;
		String link;

		if (item.isFoil() && item.getAdvoFoilLink() != null
				&& item.getAdvoFoilLink().length() > 0) {
			link = item.getAdvoFoilLink();
		} else {
			link = item.getAdvoLink();
		}

		if (link == null || link.length() <= 0)
			link = getSearchLink(item);

		return link;

	}

	public static int getDetailLogoResourceId() {
		return StoreMode.ADVO.getDetailLogoResourceId();
	}

	public static int getStoreCodeResourceId() {
		return StoreMode.ADVO.getStoreCodeResourceId();
	}

	/**
	 * One price with its optional condition; price stays a string until setFields parses it.
	 */
	public static class AdventuresCondition {
		public String condition;
		public String price;

		public AdventuresCondition() {
			condition = "";
			price = "";
		}

		/**
		 * Produces "Near Mint: 1.25", or just "1.25" when the condition is empty.
		 */
		@Override
		public String toString() {
			String s = "";

			if (condition.length() > 0) {
				s += condition + ": ";
			}
			s += price;
			return s;
		}
	}

	/**
	 * One parsed listing; condition holds its prices in page order, the order handleList uses to
	 * assign slots.
	 */
	public static class AdventuresEntry {

		public String cardName;
		public String itemId;
		public String expansionSet;
		public List<AdventuresCondition> condition;

		public AdventuresEntry() {
			cardName = "";
			expansionSet = "";
			itemId = "";
			condition = new LinkedList<AdventuresCondition>();
		}

		@Override
		public String toString() {
			String returnString = cardName;
			returnString += " [" + expansionSet + "]: " + itemId + "\n";

			for (AdventuresCondition cond : condition) {
				returnString += "\t*" + cond.toString() + "\n";
			}

			return returnString;
		}
	}
}
