/*
 * Supplies everything the app needs for one online card store: the logo and store-code resource
 * ids, a search link built from the card name, and lookups against the store's category and
 * product-id web services, parsed with Jsoup. initExpansionSetDatabase loads expansion-set
 * category ids in bulk, but only when isExpansionSetLoadNeeded allows it. It writes them into the
 * card database and records a timestamp under "SHARED_PREF_BB_CATEGORIES_TAG" in the default
 * SharedPreferences. getProductId resolves a wishlist item to a product id and stores it on the
 * item; checkOut later reads those ids to build a single add-to-cart link. All members are static
 * and the class cannot be instantiated.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BlackBorder {

	/**
	 * Zero marks an unknown id: getCategoryId and getProductId return 0 when nothing is found, and
	 * checkOut leaves out items whose product id is 0.
	 */
	public static final int BLACK_BORDER_DEFAULT_PROD_ID = 0;
	
	public static final int BLACK_BORDER_DEFAULT_CATEGORY_ID = 0;
	
	/**
	 * getLink appends the card name to this prefix as it is, with no encoding here.
	 */
	public static final String BLACK_BORDER_CGI_URL_FINDER = "http://www.blackborder.com/cgi-bin/customscripts/chrome/mtgfinder_lite.cgi?from=188366&cname=";

	private static final String ATTR_PRODID = "prodid";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_TITLE = "title";
	private static final String TAG_SUBCATEGORY = "subcategory";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_ID = "id";
	
	private static final String BLACK_BORDER_FROM = "188366";
	
	/**
	 * getProductId fills %d with the category id, and still sends 0 when no category could be
	 * found.
	 */
	private static final String BLACK_BORDER_GET_PRODUCT_ID_URL = "http://www.adventureson.com/cgi-bin/customscripts/api-basic/getprodids.cgi?sub=%d&from=" + BLACK_BORDER_FROM;
	
	private static final String BLACK_BORDER_CATEGORIES_URL = "http://www.adventureson.com/cgi-bin/customscripts/api-basic/getsubids.cgi?catids=1&from=" + BLACK_BORDER_FROM;

	/**
	 * checkOut fills %s with "prodid_<id>=<qty>&" pairs, so the from parameter always follows an
	 * ampersand; for example, ids 12 (qty 2) and 40 (qty 1) give
	 * "prodid_12=2&prodid_40=1&from=...".
	 */
	private static final String CHECKOUT_URL = "http://www.blackborder.com/cgi-bin/shopping/addtocart_mu.cgi?%sfrom=" + BLACK_BORDER_FROM;
	
	private static final String BLACK_BORDER_STRING_TO_MATCH="blackborder";
	
	public static final String JUDGMENT_WRONG_STRING = "Judgement";

	public static final String JUDGMENT_RIGHT_STRING = "Judgment";
	
	/**
	 * Private so that the class is used only through its static members.
	 */
	private BlackBorder() {
	}
	
	public static int getDetailLogoResourceId() {
		return R.id.detail_bbImage;
	}

	public static int getStoreCodeResourceId() {
		return R.string.storeCodeBlackBorder;
	}
	
	/**
	 * The cast means only WishlistItem instances may be passed; any other TCGWishlistItem throws
	 * ClassCastException.
	 */
	public static String getLink(TCGWishlistItem tcgItem) {
		WishlistItem item = (WishlistItem) tcgItem;
		return BLACK_BORDER_CGI_URL_FINDER + item.getCardNameBlackBorder();
	}
	
	public static String getStringToMatch() {
		return BLACK_BORDER_STRING_TO_MATCH;
	}
	
	/**
	 * Returns true only when the ActivityUtils cache check allows a load, the saved timestamp is 0
	 * or older than 30 days, the database version is at least 6, and the expansion-set list is
	 * non-empty; any exception while reading that list yields false.
	 */
	public static boolean isExpansionSetLoadNeeded() {
		boolean returnValue;
		// Checking cache preference
		if (!ActivityUtils.isBlackBorderLoadNeeded(MTGWishlist.getAppContext())) {
			// No need to load again
			returnValue = false;
		} else {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MTGWishlist.getAppContext());
			long lastDate = sp.getLong("SHARED_PREF_BB_CATEGORIES_TAG", 0);
			long sysDate = new Date().getTime();
			LoggerMTGWishlist.debug("Timestamps: " + lastDate + "-" + sysDate + ":" + (lastDate - sysDate));
			// 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE, so the L suffixes are
			// needed to keep the product in long arithmetic.
			if ((lastDate == 0) || ((sysDate - lastDate) > (30L * 24L * 60L * 60L * 1000L))) {
				// Never loaded or last load older than a month
				returnValue = true;
			} else {
				returnValue = false;
			}
		}
		
		// A stale cache still yields false when the database is older than version 6 or holds no
		// expansion sets.
		if (returnValue) {
			WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
			if (ds.getVersion() < 6) {
				return false;
			}
			try {
				List<ExpansionSetHolder> expansionSets = ds.getExpansionSetsList();
				if (expansionSets.size() == 0) {
					return false;
				}
			} catch (Exception e) {
				LoggerMTGWishlist.debug("Error getting expansion sets: " + e.getMessage(), e);
				return false;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Downloads the subcategory list and passes each name and numeric id to updateExpansionSetBB,
	 * counting the entries for which the update touched no rows.
	 */
	public static void initExpansionSetDatabase() {
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		try {
			LoggerMTGWishlist.debug("Getting entry list for: " + BLACK_BORDER_CATEGORIES_URL);
			Document document = MTGURLHelper.getDocumentFromUrl(BLACK_BORDER_CATEGORIES_URL);
			Elements entries = document.getElementsByTag(TAG_SUBCATEGORY);
			int setsWithoutUpdate = 0;
			int result = 0;
			for (Element entry : entries) {
				String name = entry.attr(ATTR_NAME);
				String id = entry.attr(ATTR_ID);
				LoggerMTGWishlist.debug(String.format("Name: %s, id: %s", name, id));
				// A non-numeric id makes Integer.valueOf throw, which ends the whole loop in the
				// generic catch without saving the timestamp.
				result = ds.updateExpansionSetBB(name, Integer.valueOf(id));
				if (result == 0) {
					LoggerMTGWishlist.debug(String.format("0 updates for: %s, id: %s", name, id));
					setsWithoutUpdate++;
				}
			}
			LoggerMTGWishlist.debug("Sets without update: " + setsWithoutUpdate);
			// The timestamp is saved only if at least one entry updated something; 10 entries with
			// 10 zero results, or an empty list (0 < 0 is false), store nothing, so the next check
			// asks for a load again.
			if (setsWithoutUpdate < entries.size()) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MTGWishlist.getAppContext());
				sp.edit().putLong("SHARED_PREF_BB_CATEGORIES_TAG", new Date().getTime()).commit();
			}
		} catch (IOException e) {
			LoggerMTGWishlist.debug("Error loading BlackBorder data" + e.getMessage());
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error loading BlackBorder data", e);
		}
	}
	
	/**
	 * Fallback used when the database holds no category id: it fetches the full category document
	 * again and takes the id of the first element whose name attribute equals the set's
	 * description for this item. It returns 0 when the description is empty, nothing matches, or
	 * any error occurs.
	 */
	private static int getCategoryId(ExpansionSetHolder expansionHolder, WishlistItem item) {
		int categoryId = 0;
		try {
			Document document = MTGURLHelper.getDocumentFromUrl(BLACK_BORDER_CATEGORIES_URL);
			String bbDescription = expansionHolder.getBbDescription(item);
			if ((bbDescription == null) || (bbDescription.length() == 0)) {
				LoggerMTGWishlist.warning("Empty Expansion Set for : " + expansionHolder.getExpansionName());
			} else {
				Elements elements = document.getElementsByAttributeValue(ATTR_NAME, expansionHolder.getBbDescription(item));
				for (Element element : elements) {
					String categoryString = element.attr(ATTR_ID);
					LoggerMTGWishlist.debug("CategoryId found: " + categoryString);
					categoryId = Integer.valueOf(categoryString);
					break;
				}
			}
		} catch (IOException ioe) {
			LoggerMTGWishlist.debug("IOException getting CategoryId for " + expansionHolder.getExpansionName() + " " + ioe.getLocalizedMessage());
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error getting CategoryId for " + expansionHolder.getExpansionName(), e);
		}
		return categoryId;
	}
	
	/**
	 * Picks the foil category only when both the set has foil and the item is foil, falling back
	 * to a live category lookup when the stored id is 0. It then scans the product list for a
	 * title equal to the card name, ignoring case. It returns 0 on null input, no match, or any
	 * failure.
	 */
	public static int getProductId(WishlistItem item, ExpansionSetHolder expansionHolder) {
		try {
			LoggerMTGWishlist.debug("Getting entry list for: " + BLACK_BORDER_GET_PRODUCT_ID_URL);
			// Null inputs return 0 before any network call.
			if ((item == null) || (expansionHolder == null)) {
				return 0;
			}

			int categoryId = 0;
			// A foil item in a set without foil uses the regular category id.
			if (expansionHolder.hasFoil() && item.isFoil()) {
				categoryId = expansionHolder.getBbCategoryIdFoil();
			} else {
				categoryId = expansionHolder.getBbCategoryId();
			}
			
			if (categoryId == 0) {
				LoggerMTGWishlist.debug("Empty categoryId");
				categoryId = getCategoryId(expansionHolder, item);
				LoggerMTGWishlist.debug("CategoryId found: " + categoryId);
			}
			
			String fullUrl = String.format(BLACK_BORDER_GET_PRODUCT_ID_URL, categoryId);
			Document document = MTGURLHelper.getDocumentFromUrl(fullUrl);
			
			Elements entries = document.getElementsByTag(TAG_PRODUCT);
			for (Element entry : entries) {
				Elements elements = entry.getElementsByTag(TAG_TITLE);
				for (Element element : elements) {
					String title = element.text();
					// The first product with any title equal to the card name, ignoring case,
					// wins.
					if ((title != null) && item.getCardName().equalsIgnoreCase(title)) {
						int productId = Integer.valueOf(entry.attr(ATTR_PRODID));
						LoggerMTGWishlist.debug("prodid: " + productId);
						// Storing the id on the item is what lets checkOut include it later.
						item.setBbProductId(productId);
						return productId;
					}
				}
			}
			LoggerMTGWishlist.debug("ProdId not found for " + item.getCardName());
		} catch (DeviceNotOnlineException e) {
			LoggerMTGWishlist.debug("Device not online getting Product Id for " + item.getCardName());
		} catch (IOException e) {
			LoggerMTGWishlist.debug("Error loading BlackBorder data" + e.getMessage());
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error loading BlackBorder data", e);
		}
		return 0;
	}
	
	/**
	 * Builds one cart link from the stored product ids; for example, items with ids 12 (qty 2) and
	 * 0 produce only "prodid_12=2&". If no item has an id, the link carries only the from
	 * parameter.
	 */
	public static void checkOut(Activity activity, List<TCGWishlistItem> itemList) {
		String allProductsString = "";
		String productString = "prodid_%d=%d&";
		List<TCGWishlistItem> nonCheckOutItems = new ArrayList<TCGWishlistItem>();
		for (TCGWishlistItem tcgWishlistItem : itemList) {
			WishlistItem item = (WishlistItem) tcgWishlistItem;
			int productId = item.getBbProductId();
			if (productId != 0) {
				allProductsString += String.format(productString, productId, item.getQty());
			} else {
				nonCheckOutItems.add(item);
			}
		}

		MTGURLHelper.openLink(activity, String.format(CHECKOUT_URL, allProductsString));
	}

	/**
	 * Scrapes the store's home page: inside the element with id "block-bbcart-0", each h3 in a
	 * block whose class contains "bbcart_prod_block_prod" becomes a new WishlistItem named by its
	 * text. If that container is absent, Jsoup returns null and the resulting exception is caught,
	 * so the list comes back empty or partly filled.
	 */
	public static List<WishlistItem> getTopCardList() {
		List<WishlistItem> cardList = new ArrayList<WishlistItem>();
		try {
			String url = "http://www.blackborder.com/";
			Document document = MTGURLHelper.getDocumentFromUrl(url);
			Element container = document.getElementById("block-bbcart-0");
			Elements divElements = container.getElementsByAttributeValueContaining("class", "bbcart_prod_block_prod");
			LoggerMTGWishlist.debug("SellerList size: " + divElements.size());
	    for (Element element : divElements) {
	      Elements h3Elements = element.getElementsByTag("h3");
	      for (Element element2 : h3Elements) {
	        WishlistItem item = new WishlistItem(element2.text());
  	      cardList.add(item);
	      }
	    }
		} catch (DeviceNotOnlineException e) {
		  LoggerMTGWishlist.debug("Device offline");
		} catch (Exception e) {
		  LoggerMTGWishlist.debug("Error getting topSellerList: " + e.getMessage(), e);
		}
		
		return cardList;
	}

  public static String getTopListPreferenceKey() {
    return "KEY_BB_TOP_LIST";
  }
} // BlackBorder
