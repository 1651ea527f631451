/*
 * Brings Cardmarket data into wishlist items in three ways: paging a user's stock through
 * MKMWishlistClient into the local database, scraping a user's offers page or the home page's
 * weekly top list with jsoup, and filling price fields through the API client in setValues. When
 * scraping, each table row whose class contains ROW_VALUE becomes a WishlistItem that starts with
 * the DEFAULT_ITEM_NAME sentinel. Its cells are handed by position to the importCard helpers,
 * which read most values from the onmouseover attribute of img or span tags. Cells are handled
 * left to right, and several helpers adjust fields set by earlier cells, so reordering the switch
 * cases changes the results.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.CardHolder;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.Rarity;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.io.ImportService;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.lib.model.utils.stores.clients.MKMWishlistClient;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.exception.ElementNotFound;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.tcgutils.stores.link.TcgMagicCardMarket;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MagicCardMarket extends TcgMagicCardMarket {
	/**
	 * Placeholder name for a freshly built row item; rows whose name cell never replaced it are
	 * dropped, so it must never match a real card name.
	 */
	public static final String DEFAULT_ITEM_NAME = "DEFAULT_ITEM_NAME";
	protected static final String TAG = MagicCardMarket.class.getName();
	
	public static final String CONDITION_API_MINT = "MT"; // Mint condition

	/**
	 * Returns the number of items written, counting every item on every fetched page, including
	 * items with no matching card in the local catalogue.
	 */
	public static int importUserList(String user, String token, long wishlistId, ImportService importService, String notificationTag) throws DeviceNotOnlineException, MagicCardMarketMissingCredentials, InvalidURLExcepton {
		int importedItem = 0;
		WishlistCardsDataSource instance = WishlistCardsDataSource.getInstance(false);
		MKMWishlistClient wishlistClient = new MKMWishlistClient(user, token);
		
		Context context = MTGWishlist.getAppContext();
		
		int limit = context.getResources().getInteger(R.integer.mkm_cards_per_page);
		
		int magicCardMarketQtyWishlist = MagicCardMarketAPI.getCountCards(context, MTGWishlist.isFreeMode());
		// Offsets advance by the page size from 1, e.g. a count of 250 with a limit of 100
		// requests offsets 1, 101 and 201; an empty page ends the loop early.
		for (int i = 1; i <= magicCardMarketQtyWishlist; i += limit) {
			List<WishlistItem> items = wishlistClient.getSellsStock(i);
			if (items.size() == 0) break;	// empty page, finish
			
			LoggerMTGWishlist.debug("ImportedItem (page) userId: " + user);
			for (WishlistItem item : items) {
				item.setWishlistId(wishlistId);
				
				// Looks the card up by name in the local catalogue, and only the first match
				// copies its values into the item; with no match the item is stored as fetched.
				List<CardHolder> cardHolders = instance.getCardHolderListFromAllCards(item.getCardName());
				if (cardHolders.size() > 0) {
					cardHolders.get(0).setWishlistItemValues(item);
				}
				
				LoggerMTGWishlist.debug("ImportedItem: " + item.getDescribedItem());
				instance.insertOrUpdateWishlistItem(item, false);
				importedItem ++;
			}
			
			if (importService != null)
				importService.sendNotification(notificationTag, context.getString(R.string.imported_cards, importedItem));
			
			// Checked after each page is stored, so pages already saved stay in the database when
			// the device goes offline mid-import.
			if (!MTGURLHelper.isOnline()) throw new DeviceNotOnlineException();
		}
		
		return importedItem;
	}

	/**
	 * Throws only when the device is offline before the request; parse and network errors inside
	 * are logged and the rows parsed so far are returned.
	 */
	public List<WishlistItem> getCardlistFromPage(String user, int pageNumber) throws DeviceNotOnlineException {
		List<WishlistItem> cardList = new ArrayList<WishlistItem>();
		String url = String.format("https://www.cardmarket.com/en/%s/Users/%s/Offers/Singles&resultsPage=%s&referrer=BrilaRa", TcgGames.getDefaultGame(getContext()).getMkmLinkText(), user, Integer.toString(pageNumber)); 
		if (MTGURLHelper.isOnline()) {
			  try {
				Document doc = MTGURLHelper.getDocumentFromUrl(url);
				// Data rows are found by a class containing ROW_VALUE rather than by table
				// position.
				Elements elements = doc.getElementsByAttributeValueContaining("class", ROW_VALUE);
				for (Element element : elements) {
					Elements elementTable = element.children();
					WishlistItem item = new WishlistItem(DEFAULT_ITEM_NAME);
					item.setInsertionDate(new Date().getTime());
					
					// Each column of the row holds one field of the card
					int elementCount = 0;
					for (Element el : elementTable) {
						// Cells 0 and 1 are skipped. Because expansion (3) runs before rarity (4),
						// a "time shifted" rarity overrides the expansion set from cell 3; special
						// (7) runs before quantity (10) so a Playset multiplier is applied first;
						// comments (8) are placed in front of any notes the expansion cell added.
						switch (elementCount) {
						case 2: // card name
							importCardName(el, item);
							break;
						case 3: // expansion
							importCardExpansionSet(el, item);
							break;
						case 4: // rarity 
							importCardRarity(el, item);
							break;
						case 5: // language
							importCardLanguage(el, item);
							break;
						case 6: // condition
							importCardCondition(el, item);
							break;
						case 7: // special (Foil, Alt...)
							importCardSpecial(el, item);
							break;
						case 8: // comments
							importCardComments(el, item);
							break;
						case 9: // price unit
							importCardPrice(el, item);
							break;
						case 10: // quantity
							importCardQuantity(el, item);
							break;
						}
						elementCount++;
					}
					
					// A row without an <a> link in its name cell keeps the sentinel and is left
					// out.
					if (!DEFAULT_ITEM_NAME.equals(item.getCardName()))
						cardList.add(item);
				}
		  	} catch (DeviceNotOnlineException e) {
		  		LoggerMTGWishlist.debug("ImportMkm Device not online");
		  	} catch (IOException e) {
		  		LoggerMTGWishlist.debug("ImportMkm IOException error " + e.getMessage());
		  	} catch (Exception e) {
				LoggerMTGWishlist.warning("ImportMkm Error gettingCardlistFromPage " + e.getMessage(), e);
			}
		} else {
			throw new DeviceNotOnlineException();
		}

		return cardList;
	}
	
	/**
	 * Flags accumulate across all icons in the cell. Playset multiplies the current quantity by 4,
	 * which importCardQuantity later multiplies again by the listed count.
	 */
	private void importCardSpecial(Element element, WishlistItem item) {
		Elements items = getElementsWithWrappedFunction("img", element);
		for (Element i : items) {
			String special = getWrappedValue(getWrappingAttributeValue(i));
			if ("Foil".equalsIgnoreCase(special)) {
				item.setFoil(true);
			} else if ("Playset".equalsIgnoreCase(special)) {
				item.setQty(item.getQty()*4);
			} else if ("Signed".equalsIgnoreCase(special)) {
				item.setSigned(true);
			} else if("Altered".equalsIgnoreCase(special)) {
				item.setAltered(true);
			}
		}		
	}

	/**
	 * Sets the rarity.
	 * @param item
	 *            the item
	 * @param mkmRarity
	 *            the rarity
	 */
	public static void setRarity(WishlistItem item, String mkmRarity) {
		Rarity rarity = Rarity.getRarityFromMKMCode(mkmRarity);
		// An unrecognised code (EMPTY) replaces the rarity only when the item has none yet, so it
		// never erases a known rarity.
		if (Rarity.EMPTY != rarity || item.getRarity() == null) {
			/** Exceptional case **/
			if ("time shifted".equalsIgnoreCase(mkmRarity)){
				item.setExpansion("TSB");
				item.setRarity(Rarity.RARE);
			} else {
				item.setRarity(rarity);
			}
		}		
	}
	
	private void importCardRarity(Element element, WishlistItem item) {
		Elements items = getElementsWithWrappedFunction("img", element);
		for (Element i : items) {
			String mkmRarity = getWrappedValue(getWrappingAttributeValue(i));
			setRarity(item, mkmRarity);
		}		
	}

	/**
	 * With div children only the last div's text is kept; otherwise the cell's whole text is used.
	 */
	private void importCardPrice(Element element, WishlistItem item) {
		String price = "";
		Elements elements = element.select("div");
		if (elements.size() > 0) {
			for (Element e : elements) {
				price = getPriceWithoutPPU(e.text());
			}
		} else {
			price = element.text().trim();
		}
		// The decimal comma becomes a point before parsing, e.g. "1,50" becomes "1.50" and is read
		// as 1.5.
		price = removeCurrency(price).replaceAll(",", ".");
		
		double doubleValue = TCGFormatTypeUtils.setDoubleField(price);
		
		if (TCGCurrency.isCustomCurrencyNeeded()) {
			TCGCurrency mCurrency = TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext());
			try {
				// If conversion fails, the warning is logged and the unconverted Cardmarket value
				// is stored.
				doubleValue = TCGCurrency.getConvertedCurrencyUsingCustom(MTGWishlist.getAppContext(), doubleValue, StoreMode.MKM.getCurrency(), mCurrency);
			} catch (TCGWishlistException e) {
				LoggerMTGWishlist.warning("Error converting Currencies: " + e.getMessage(), e);
			} 
		}
		
		item.setValue(doubleValue);
	}
	
	private static void importCardComments(Element element, WishlistItem item) {
		String comments = element.text();
		String currentNotes = item.getNotes();
		// Earlier notes, such as those added by the expansion cell, are kept after the row's
		// comment, e.g. "Mint" plus "Black Border" gives "Mint Black Border".
		if (currentNotes.length() > 0) comments = comments + " " + currentNotes;
		item.setNotes(comments.trim());
	}
	
	private static void importCardQuantity(Element element, WishlistItem item) {
		try {
			// A non-numeric cell is logged and leaves the quantity unchanged.
			int quantity = Integer.valueOf(element.text());
			int ownedQuantity = item.getQty();
			// A quantity already set (e.g. 4 after Playset) is multiplied by the listed count, so
			// 4 and a count of 2 give 8; a quantity of 0 or less is replaced by the count.
			if (ownedQuantity > 0) quantity = quantity * ownedQuantity;
			item.setQty(quantity);
		} catch (Exception ex) {
			LoggerMTGWishlist.debug("Error getting quantity", ex);
		}
	}
	
	private static void importCardCondition(Element element, WishlistItem item) {
		Elements items = getElementsWithWrappedFunction("img", element);
		for (Element i : items) {
			LoggerMTGWishlist.debug("importMKM tagName: " + i.tagName());
			String mkmCondition = getWrappedValue(getWrappingAttributeValue(i));
			// With several matching icons, the last one sets the condition.
			CardCondition condition = CardCondition.getConditionFromMKMValue(mkmCondition);
			LoggerMTGWishlist.debug("importMKM condition: " + condition);
			item.setCondition(condition);
		}
	}
	
	private static void importCardLanguage(Element element, WishlistItem item) {
		Elements items = getElementsWithWrappedFunction("span", element);
		for (Element i : items) {
			String languageCode = getWrappedValue(getWrappingAttributeValue(i));
			try {
				// Codes that Language rejects are logged and leave the language unchanged.
				Language language = Language.getLanguageFromCode(languageCode);
				item.setLanguage(language);
			} catch (Exception e) {
				LoggerMTGWishlist.debug("Error setting language: " + languageCode);
			}
		}
	}
	
	private static void importCardName(Element element, WishlistItem item){
		// Only <a> children set the name; if there are several, the last one wins.
		for (Element cardName : element.children()) {
			// only <a> element contains item name
			if ("a".equalsIgnoreCase(cardName.tagName())) {
				// Split cards need to be "/" on WishlistItem so it is easier to manage here
				String itemName = cardName.text().replaceAll(" // ", "/");
				// Some cards have different name
				if (itemName.toLowerCase(Locale.US).contains("æ")) {
					// The whole name is lowercased before the swap, e.g. "Æther Vial" becomes
					// "AEther vial".
					itemName = itemName.toLowerCase(Locale.US).replace("æ", "AE");
				}
				// Remove Version from name
				if (itemName.toLowerCase(Locale.US).contains("(version")) {
					// Everything from "(version" on is cut, e.g. "Forest (Version 2)" becomes
					// "Forest".
					itemName = itemName.substring(0, itemName.toLowerCase(Locale.US).indexOf("(version")).trim();
				}
				
				item.setCardName(itemName);
			}
		}
	}
	
	/**
	 * Class substring that marks data rows in the scraped tables.
	 */
	private static final String ROW_VALUE = "row_";
	
	/**
	 * Applies the same renaming as importCardName and also strips backslashes; getWrappedValue
	 * runs every attribute value through it.
	 */
	public static String unescapeMKMString(String itemName){
		// Some cards have different name
		if (itemName.toLowerCase(Locale.US).contains("æ")) {
			itemName = itemName.toLowerCase(Locale.US).replace("æ", "AE");
		}
		
		// Split cards need to be "/" on WishlistItem so it is easier to manage this way
		itemName = itemName.replaceAll(" // ", "/");
		// Some cards have different name
		if (itemName.toLowerCase(Locale.US).contains("æ")) {
			itemName = itemName.toLowerCase(Locale.US).replace("æ", "AE");
		}
		// Remove Version from name
		if (itemName.toLowerCase(Locale.US).contains("(version")) {
			itemName = itemName.substring(0, itemName.toLowerCase(Locale.US).indexOf("(version")).trim();
		}
		
		itemName = itemName.replaceAll("\\\\", ""); // Fix for name's like D\'avenant".
		
		return itemName;
	}
	
	/**
	 * Folds several Cardmarket edition names into the local set name, prefixing a note, then
	 * resolves the code. Lookup errors, such as an unknown name, are logged and leave the
	 * expansion unchanged.
	 */
	public static void setWishlistItemExpansion(String expansionSet, WishlistItem item){
		if ("Fourth Edition: Black Bordered".equalsIgnoreCase(expansionSet)) {
			
			// Update value to Fourth Edition and update notes
			expansionSet = "Fourth Edition";
			item.setNotes(("Black Border " + item.getNotes()).trim());
			
		} else if ("Release Promos".equalsIgnoreCase(expansionSet)) {
			
			// Update value to Prerelease
			expansionSet = "Prerelease Promos";
			
		} else if ("Foreign White Bordered".equalsIgnoreCase(expansionSet)) {
			// Update value to Fourth Edition and update notes
			expansionSet = "Fourth Edition";
			item.setNotes(("Foreign White Bordered " + item.getNotes()).trim());
			
		} else if ("Foreign Black Bordered".equalsIgnoreCase(expansionSet)){
			// Update value to Fourth Edition and update notes
			expansionSet = "Fourth Edition";
			item.setNotes(("Foreign Black Bordered " + item.getNotes()).trim());
		}
		
		// These two names are mapped directly to codes instead of being looked up in the database.
		if (expansionSet.equalsIgnoreCase("Time Spiral")) {
			item.setExpansion("TSP");
		} else if (expansionSet.equalsIgnoreCase("Time Spiral Remastered: Extras")) {
			item.setExpansion("TSR");
		}else {
			try {
				WishlistCardsDataSource instanceInternational = WishlistCardsDataSource.getInstance(false);
				String expansionCode = instanceInternational.getExpansionFromMKMCode(expansionSet).getExpansionCode();
				item.setExpansion(expansionCode);
			} catch (Exception e) {
				LoggerMTGWishlist.warning("Error setting expansion: " + e.getMessage(), e);
			}
		}
	}
	
	private static void importCardExpansionSet(Element element, WishlistItem item) {
		Elements items = getElementsWithWrappedFunction("span", element);
		for (Element i  : items) {
			String expansionSet = getWrappedValue(getWrappingAttributeValue(i));
			setWishlistItemExpansion(expansionSet, item);
		}
	}
	
	/**
	 * Null or empty input returns "". Otherwise it keeps the text from index 12 up to two
	 * characters before the end, so a 20-character value yields characters 12 to 17; the value
	 * needs at least 14 characters for substring to succeed.
	 */
	private static String getWrappedValue(String nameWrappedOnFunction) {
		if (nameWrappedOnFunction == null || nameWrappedOnFunction.length() == 0) return "";
		String nameWrap = nameWrappedOnFunction.substring(12, nameWrappedOnFunction.length() - 2); // strip the wrapping function call around the value
		return unescapeMKMString(nameWrap);
	}
	
	private static String getWrappingAttributeValue(Element el) {
		// jsoup returns an empty string when the attribute is absent, and getWrappedValue turns
		// that into "".
		return el.attr("onmouseover");
	}
	
	private static Elements getElementsWithWrappedFunction(String elName, Element element) {
		// Builds a selector such as "img[onmouseover]", matching only tags that carry the
		// attribute the values are read from.
		return element.select(elName + String.format("[%s]", "onmouseover"));
	}

	/**
	 * Never throws; any failure is logged and the items collected so far are returned.
	 */
	public List<WishlistItem> getTopCardList() {
		List<WishlistItem> cardList = new ArrayList<WishlistItem>();
		String url = String.format("https://www.cardmarket.com/en/%s?referrer=BrilaRa", TcgGames.getDefaultGame(getContext()).getMkmLinkText());
		try {
			Document doc = MTGURLHelper.getDocumentFromUrl(url);
			Elements elements = doc.getElementsByTag("table");
			for (Element element : elements) {
				Elements topTag = element.getElementsContainingText("Weekly TOP-ITEMS");
				// Only tables whose text contains "Weekly TOP-ITEMS" are read; every other table
				// is skipped.
				if (topTag.size() == 0) continue;
				Elements rows = element.getElementsByAttributeValueContaining("class", ROW_VALUE);
				for (Element row : rows) {
					Elements elementTable = row.children();
					WishlistItem item = new WishlistItem(DEFAULT_ITEM_NAME);
					item.setInsertionDate(new Date().getTime());
					// Each column of the row holds one field of the card
					int elementCount = 0;
					for (Element el : elementTable) {
						// Here the layout differs from the offers page: cell 1 is the expansion,
						// cell 2 the name and cell 3 the price.
						switch (elementCount) {
							case 1:
								importCardExpansionSet(el, item);
								break;
							case 2:
								importCardName(el, item);
							break;
							case 3:
								importCardPrice(el, item);
						}
						elementCount++;
					}
					if (!DEFAULT_ITEM_NAME.equals(item.getCardName()))
						cardList.add(item);
				}
			}
		} catch (DeviceNotOnlineException e) {
			LoggerMTGWishlist.debug("Device offline");
		} catch (Exception e) {
			LoggerMTGWishlist.debug(e);
		}
		return cardList;
	}

	@Override
	protected Context getContext() {
		return MTGWishlist.getAppContext();
	}

	public static String getTopListPreferenceKey() {
		return "KEY_MKM_TOP_LIST";
	}

	/**
	 * Real API
	 */
	@Override
	public void setValues(TCGWishlistItem item, TCGExpansionSetHolder holder) {
		// The casts fail unless the item is a WishlistItem and the holder an ExpansionSetHolder.
		final WishlistItem iItem = (WishlistItem) item; 
		ExpansionSetHolder iHolder = (ExpansionSetHolder) holder;

		// TSR cards numbered 290 and above are listed on MKM under the Extras set
		if (iHolder.getNewCode().equals("TSR")) {
			// Only catalogue entries in the TSR set count, and empty card numbers are skipped.
			WishlistCardsDataSource instance = WishlistCardsDataSource.getInstance(false);
			List<CardHolder> cardHolderList = instance.getCardHolderListFromAllCards(item.getCardName());
			// A letter suffix is dropped before parsing, so "12a" is read as 12; other non-numeric
			// values are skipped.
			boolean findExtra = cardHolderList.stream().filter(d -> d.getExpansionSet().equals(iHolder.getNewCode())).map(i -> i.getCardNumber()).filter(t -> !TextUtils.isEmpty(t)).map(t -> t.replaceAll("\\D+$", "")).filter(t -> t.matches("\\d+")).map(s -> Integer.valueOf(s)).anyMatch(n -> (n.compareTo(ConstantsUtils.MTGExpansions.TIMESPIRAL_REMASTERED_OLD_FORMAT_START_NUMBER_INCLUSIVE) >= 0));
			// Changing the holder's Cardmarket name makes the client query the Extras set instead.
			if (findExtra) {
				iHolder.setMkmName("Time Spiral Remastered: Extras");
			}
		}
		
		MKMWishlistClient client;
		try {
			// Credentials come from the stored access key and secret. Lookup and credential errors
			// are only logged, so the item keeps its previous values.
			client = new MKMWishlistClient(TCGWishlistPreferenceUtils.getMkmAccessKey(MTGWishlist.getAppContext()), TCGWishlistPreferenceUtils.getMkmAccessSecret(MTGWishlist.getAppContext()));
			client.getWishlistItemFromItem(iItem, iHolder);
		} catch (ElementNotFound e) {
			UtilsLogger.debug(TAG, "MKM not found element: " + e.getMessage(), e);
		} catch (MagicCardMarketMissingCredentials e) {
			UtilsLogger.debug(TAG, "MKM missing credentials: " + e.getMessage(), e);
		} catch (InvalidURLExcepton e) {
			UtilsLogger.debug(TAG, "MKM invalid URL: " + e.getMessage(), e);
		}
	}

	@Override
	public double getPreferredValue(TCGWishlistItem item, boolean lowest) {
		WishlistItem iItem = (WishlistItem) item;
		double mkmGetPreferredValue = 0d;
		if (iItem.isFoil()) {
			// Prefered value is low foil price
			mkmGetPreferredValue = lowest ? iItem.getMkmLowFoilPrice() : iItem.getMkmEstimatedFoilPrice();
		}
		// A foil with no positive foil price falls back to the normal price, e.g. a foil with low
		// foil price 0 and low price 1.2 returns 1.2 when lowest is true.
		if (!iItem.isFoil() || mkmGetPreferredValue <= 0) mkmGetPreferredValue = lowest ? iItem.getMkmLowPrice() : iItem.getMkmEstimatedPrice();
		return mkmGetPreferredValue;
	}

    @Override
    public void updateActualWishlistView(View currentView, TCGWishlistItem item) {
        WishlistItem iItem = (WishlistItem) item;

        TextView detail_mkmLowExPriceTitle = (TextView) currentView.findViewById(R.id.detail_mkmLowExPriceTitle);
        detail_mkmLowExPriceTitle.setText(FormatTypeUtils.getValueWithCurrency(iItem.getMkmLowExPrice(), StoreMode.MKM));

        TextView detail_mkmLowPriceTitle = (TextView) currentView.findViewById(R.id.detail_mkmLowPriceTitle);
        detail_mkmLowPriceTitle.setText(FormatTypeUtils.getValueWithCurrency(iItem.getMkmLowPrice(), StoreMode.MKM));

        TextView detail_mkmestimatedpriceTitle = (TextView) currentView.findViewById(R.id.detail_mkmestimatedpriceTitle);
        detail_mkmestimatedpriceTitle.setText(FormatTypeUtils.getValueWithCurrency(iItem.getMkmEstimatedPrice(), StoreMode.MKM));

        TextView detail_mkmLowPriceFoilTitle = (TextView) currentView.findViewById(R.id.detail_mkmLowPriceFoilTitle);
        View detail_mkmLowPriceFoilRow = currentView.findViewById(R.id.detail_mkmLowFoilPriceRow);
        // The foil rows are passed with their price to FragmentUtils instead of having their text
        // set directly, unlike the other rows.
        FragmentUtils.setViewVisibilityBasedOnValue(detail_mkmLowPriceFoilTitle, detail_mkmLowPriceFoilRow, iItem.getMkmLowFoilPrice(), StoreMode.MKM);

        TextView detail_mkmEstimatedFoilPriceTitle = (TextView) currentView.findViewById(R.id.detail_mkmEstimatedFoilPriceTitle);
        View detail_mkmEstimatedFoilPriceRow = currentView.findViewById(R.id.detail_mkmEstimatedFoilPriceRow);
        FragmentUtils.setViewVisibilityBasedOnValue(detail_mkmEstimatedFoilPriceTitle, detail_mkmEstimatedFoilPriceRow, iItem.getMkmEstimatedFoilPrice(), StoreMode.MKM);

        TextView detail_mkmSellTitle = (TextView) currentView.findViewById(R.id.detail_mkmSellTitle);
        detail_mkmSellTitle.setText(FormatTypeUtils.getValueWithCurrency(iItem.getMkmSellPrice(), StoreMode.MKM));

        TextView detail_mkmAvgTitle = (TextView) currentView.findViewById(R.id.detail_mkmAvgTitle);
        detail_mkmAvgTitle.setText(FormatTypeUtils.getValueWithCurrency(iItem.getMkmAvgPrice(), StoreMode.MKM));
    }

}
