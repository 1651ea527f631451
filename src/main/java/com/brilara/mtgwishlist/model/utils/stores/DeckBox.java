/*
 * Imports a card list from deckbox.org set pages, turning each table row into a WishlistItem with
 * quantity, name, value, expansion, condition, language and foil or signed flags. The public
 * getCardlistFromPage walks numbered pages up to a limit that depends on free mode, and stops at
 * the first page that yields no cards. The private per-page overload parses the HTML table by
 * column position and passes the details cell to importDetails. The remaining static methods
 * supply the store's link, resource ids and match string.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.CardCondition;
import com.brilara.mtgwishlist.model.Language;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DeckBox {

	/**
	 * Page limits returned by getMaxPages: MAX_FREE_PAGES in free mode, MAX_PAGES otherwise.
	 */
	public static final int MAX_FREE_PAGES = 300;
	private static final int MAX_PAGES = 5000;
	
	public static final int CARDS_PER_PAGE = 30;
	
	private static final String DECKBOX_LINK = "http://deckbox.org/";
	private static final String DECKBOX_LIST_LINK = "http://deckbox.org/sets/%s?p=%d";
	private static final String DECKBOX_STRING_TO_MATCH = "deckbox";
	
	
	private static final String DATA_TITLE_EXPANSION_SET_UNKNOWN = "[unknown edition]";
	private static final String DATA_TITLE_SIGNED = "Signed";
	private static final String DATA_TITLE_FOIL = "Foil";

	
	public static final String CONDITION_MINT = "Mint";
	public static final String CONDITION_NM = "Near Mint";
	public static final String CONDITION_PLAYED = "Played";
	public static final String CONDITION_GOOD = "Good (Lightly Played)";
	public static final String CONDITION_POOR = "Heavily Played";

	private static final String CLASS_LANGUAGE_STARTING = "flag";
	
	private static final String CLASS_CONDITION_STARTING = "s_star";

	private static final String EXPANSION_SET_SEPARATOR = "_";
	
	private static final String IMAGE_SRC_EXPANSION_STARTING = "/images/mtg/editions/";
	private static final String IMAGE_SRC_STARTING = "/images/";
	private static final String TABLE_ID = "set_cards_table_details";

	private static final String DEFAULT_ITEM_NAME = "DEFAULT_ITEM_NAME";
	
	private static final int COLUMN_INDEX_CARD_NAME = 1;
	private static final int COLUMN_INDEX_DETAILS = 2;
	private static final int COLUMN_INDEX_CARD_QTY = 0;

	
	private DeckBox() {}
	
	
	/**
	 * Always returns the site root, whatever the item is.
	 */
	public static String getLink(TCGWishlistItem item) {
		return String.format(Locale.US, DECKBOX_LINK);
	}

	
	public static int getDetailLogoResourceId() {
		return R.id.detail_deckboxImage;
	}
	
	
	public static int getStoreCodeResourceId() {
		return R.string.storeCodeDeckBox;
	}
	

	public static String getStringToMatch() {
		return DECKBOX_STRING_TO_MATCH;
	}
	
	
	/**
	 * Pages are numbered from 1. A page that yields no cards ends the import, including a page
	 * whose fetch or parse failed, since the per-page method then returns an empty list.
	 */
	public static List<WishlistItem> getCardlistFromPage(String idList) throws DeviceNotOnlineException {
		List<WishlistItem> cardList = new ArrayList<WishlistItem>();		
		final int maxPages = getMaxPages();
		for (int i=1; i<=maxPages; i++) {
			final List<WishlistItem> importedList = getCardlistFromPage(idList, i);
			if (importedList.size()==0)
				break;
			cardList.addAll(importedList);
		}
		
		return cardList;
	}
	
	
	/**
	 * Only the explicit online check up front throws DeviceNotOnlineException to the caller. Every
	 * exception inside the try, including a DeviceNotOnlineException raised there, is logged and
	 * the cards parsed so far are returned. A page without the details table fails at
	 * elements.get(0) and returns an empty list.
	 */
	private static List<WishlistItem> getCardlistFromPage(String idList, int page) throws DeviceNotOnlineException {
		List<WishlistItem> cardList = new ArrayList<WishlistItem>();
		String url = String.format(Locale.US, DECKBOX_LIST_LINK, idList, page);
		
		if (!MTGURLHelper.isOnline()) {
			throw new DeviceNotOnlineException();
		}
		Document doc;
		try {
			doc = MTGURLHelper.getDocumentFromUrl(url);
		
			Elements elements = doc.getElementsByAttributeValueContaining("id", TABLE_ID);
			Element div = elements.get(0);
			Element div2 = div.child(0);
			Elements rows = div2.children();
			for (Element row: rows) {
				// Rows without an id attribute are not card rows and are skipped.
				if (TextUtils.isEmptyTrim(row.attr("id"))) {
					LoggerMTGWishlist.debug("Deckbox Skipping element " + row.nodeName());
					continue;
				}
				
				LoggerMTGWishlist.debug("Deckbox element " + row.nodeName() + " " + row.attr("id"));
				Elements columns = row.children();
				int columnIndex = 0;
				WishlistItem item = new WishlistItem(DEFAULT_ITEM_NAME);
				item.setInsertionDate(new Date().getTime());
				
				// Columns are read by position: 0 holds the quantity, 1 the name and 2 the details
				// cell. Any further columns are ignored.
				for (Element columnElement : columns) {
					switch (columnIndex) {
					case COLUMN_INDEX_CARD_QTY:
						LoggerMTGWishlist.debug("Deckbox Qty: " + columnElement.text());
						item.setQty(columnElement.text());
						break;
					case COLUMN_INDEX_CARD_NAME:
						LoggerMTGWishlist.debug("Deckbox Card name: " + columnElement.text());
						item.setCardName(getNameFromWebName(columnElement.text()));
						break;
					case COLUMN_INDEX_DETAILS:
						LoggerMTGWishlist.debug("Deckbox Card details: " + columnElement.text());
						importDetails(columnElement, item);
						break;
					}
					
					columnIndex++;
				}
				
				// An item is kept only when the name column replaced the placeholder name. An
				// empty name cell sets "" and is therefore still kept.
				if (!DEFAULT_ITEM_NAME.equals(item.getCardName()))
					cardList.add(item);
			}
		} catch (DeviceNotOnlineException e) {
			LoggerMTGWishlist.debug("ImportDeckbox Device not online");
		} catch (IndexOutOfBoundsException e) {
			LoggerMTGWishlist.debug("ImportDeckbox IndexOutOfBoundsException error " + e.getMessage());
		} catch (IOException e) {
			LoggerMTGWishlist.debug("ImportDeckbox IOException error " + e.getMessage());
		} catch (Exception e) {
			LoggerMTGWishlist.warning("ImportDeckbox Error gettingCardlistFromPage " + e.getMessage(), e);
		}

		return cardList;
	}
	
	
	/**
	 * Converts the site's card name format. For example, "Fire // Ice" becomes "Fire/Ice", and a
	 * leading "Ae" becomes "AE", so "Aether Vial" becomes "AEther Vial". Blank input gives "".
	 */
	protected static String getNameFromWebName(String name) {
		String cardName;
		if (TextUtils.isEmptyTrim(name)) {
			cardName = "";						
		}
		else {
			cardName = name.replaceAll(" // ", "/");
			if (cardName.startsWith("Ae")) {
				cardName = cardName.replaceFirst("Ae", "AE");
			}
		}
		
		return cardName;
	}
	
	
	/**
	 * The cell text minus "$" is the value. When a custom currency is on, it is converted from USD
	 * and rounded to two decimals: 1.234 gives round(123.4) = 123, so 1.23. If the conversion
	 * fails, the USD string is kept.
	 */
	private static void importDetails(Element columnElement, WishlistItem item) {
		try {
			String value = columnElement.text().replace("$", "");
			if (TCGCurrency.isCustomCurrencyNeeded()) {
				try {
					Double doubleValue = Double.valueOf(value);
					value = Double.valueOf(Math.round(Double.valueOf(TCGCurrency.getConvertedCurrency(MTGWishlist.getAppContext(),
							doubleValue, TCGCurrency.USD, TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext()))) * 100.0) / 100.0).toString();
				} catch (Exception e) {
					LoggerMTGWishlist.debug("Error getting custom currency", e);
				}
			}
			LoggerMTGWishlist.debug("Deckbox Value: " + value);
			item.setValue(value);

			Elements srcs = columnElement.getElementsByAttributeValueStarting("src", IMAGE_SRC_STARTING);
			for (Element src : srcs) {
				String imageURL = src.attr("src");
				// For an edition image, the part of the file name before the first underscore
				// becomes the expansion. For example, "/images/mtg/editions/m10_c.png" gives
				// "m10". A file name that starts with an underscore or has none is ignored.
				if (imageURL.startsWith(IMAGE_SRC_EXPANSION_STARTING)) {
					imageURL = src.attr("src").replaceAll(IMAGE_SRC_EXPANSION_STARTING, "");
					if (!TextUtils.isEmpty(imageURL) && imageURL.indexOf(EXPANSION_SET_SEPARATOR) > 0) {
						imageURL = imageURL.substring(0, imageURL
								.indexOf(EXPANSION_SET_SEPARATOR));
						LoggerMTGWishlist.debug("Deckbox ExpansionSet: " + imageURL);
						item.setExpansion(imageURL);
					}
				} else if (!TextUtils.isEmpty(imageURL)) {
					// For other images, the data-title is read by class: "s_star" means condition
					// and "flag" means language. Otherwise a data-title of "Foil" or "Signed" sets
					// that flag.
					String dataTitle = src.attr("data-title");
					if (!TextUtils.isEmptyTrim(dataTitle)) {
						String classAttr = src.attr("class");
						if (classAttr.contains(CLASS_CONDITION_STARTING)) {
							imageURL = dataTitle;
							item.setCondition(CardCondition.getConditionFromDeckboxValue(imageURL));
						} else if (classAttr.contains(CLASS_LANGUAGE_STARTING)) {
							imageURL = dataTitle;
							item.setLanguage(Language.getLanguageFromDeckBox(imageURL));
						} else if (src.attr("data-title").equalsIgnoreCase(DATA_TITLE_FOIL))
							item.setFoil(true);
						else if (src.attr("data-title").equalsIgnoreCase(DATA_TITLE_SIGNED))
							item.setSigned(true);
					}
				}
			}
		} catch (Exception e) {
			LoggerMTGWishlist.debug("Error importing details: " + e.getMessage(), e);
		}
	}


	/**
	 * In free mode, imports stop after MAX_FREE_PAGES pages, about 9000 cards at CARDS_PER_PAGE
	 * cards each.
	 */
	public static int getMaxPages() {
		return MTGWishlist.isFreeMode() ? MAX_FREE_PAGES : MAX_PAGES;
	}
}
