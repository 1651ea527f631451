/*
 * Provides the BlackBorder store integration: it builds card search links, maps expansion sets to
 * store category ids from an XML feed stored in the local database, looks up a card's product id
 * in its category's product feed, builds a cart URL from stored product ids, and scrapes card
 * names from the store's home page. isExpansionSetLoadNeeded gates initExpansionSetDatabase, and
 * both use the same categories timestamp preference. getProductId stores each found id on the
 * item, and checkOut later reads it. The feed-reading methods log failures and return defaults (0
 * or an empty list) instead of throwing.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BlackBorder {
	
	public static final String JUDGMENT_RIGHT_STRING = "Judgment";
	public static final String JUDGMENT_WRONG_STRING = "Judgement";
	
	/**
	 * Zero works as the "unknown" category id: getProductId treats a stored 0 as not fetched yet,
	 * and getCategoryId returns it whenever no id can be found.
	 */
	public static final int BLACK_BORDER_DEFAULT_CATEGORY_ID = 0;
	public static final int BLACK_BORDER_DEFAULT_PROD_ID = 0;
	
	private static final String BLACK_BORDER_CATEGORIES_URL = "http://www.adventureson.com/cgi-bin/customscripts/api-basic/getsubids.cgi?catids=1&from=188366";
	
	/**
	 * The %d receives the category id chosen in getProductId.
	 */
	private static final String BLACK_BORDER_GET_PRODUCT_ID_URL = "http://www.adventureson.com/cgi-bin/customscripts/api-basic/getprodids.cgi?sub=%d&from=188366";
	public static final String BLACK_BORDER_CGI_URL_FINDER = "http://www.blackborder.com/cgi-bin/customscripts/chrome/mtgfinder_lite.cgi?from=188366&cname=";
	private static final String BLACK_BORDER_FROM = "188366";
	
	private static final String BLACK_BORDER_STRING_TO_MATCH = "blackborder";
	
	/**
	 * The %s receives the concatenated "prodid_<id>=<qty>&" pairs, so the last pair's ampersand
	 * joins them to the from parameter.
	 */
	private static final String CHECKOUT_URL = "http://www.blackborder.com/cgi-bin/shopping/addtocart_mu.cgi?%sfrom=" + BLACK_BORDER_FROM;
	
	// XML tag names
    private static final String TAG_SUBCATEGORY = "subcategory";
    private static final String TAG_PRODUCT = "product";
    
    /*
     * XML tag attributes
     */    
    private static final String ATTR_NAME = "name";
    private static final String ATTR_PRODID = "prodid";
    private static final String ATTR_ID = "id";
    private static final String TAG_TITLE = "title";
	
	private BlackBorder(){}
	
	public static int getDetailLogoResourceId()
	{
		return R.id.detail_bbImage;
	}
	
	public static int getStoreCodeResourceId()
	{
		return R.string.storeCodeBlackBorder;
	}
	
	public static String getStringToMatch()
	{
		return BLACK_BORDER_STRING_TO_MATCH;
	}
	
	/**
	 * The cast means any TCGWishlistItem that is not a WishlistItem throws ClassCastException; the
	 * store-specific name is appended with no encoding done here.
	 */
	public static String getLink(TCGWishlistItem wishlistItem)
	{
		WishlistItem wi = (WishlistItem)wishlistItem;
		return BlackBorder.BLACK_BORDER_CGI_URL_FINDER + wi.getCardNameBlackBorder();
	}
	
	/**
	 * Returns true only when ActivityUtils asks for a load, the saved timestamp is missing or
	 * older than the window, the database version is at least 6, and the expansion set list is not
	 * empty; an exception while reading the list also means no load.
	 */
	public static boolean isExpansionSetLoadNeeded()
	{
		boolean isExpansionSetLoadNeeded = ActivityUtils.isBlackBorderLoadNeeded(MTGWishlist.getAppContext());
		
		if (isExpansionSetLoadNeeded)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MTGWishlist.getAppContext());
			// The same key is written by initExpansionSetDatabase; 0 means it was never saved.
			long lastDate = sp.getLong("SHARED_PREF_BB_CATEGORIES_TAG", 0);
			long sysDate = (new Date()).getTime();
			LoggerMTGWishlist.debug("Timestamps: " + lastDate + "-" + sysDate + ":" + (lastDate - sysDate));
			
			// Categories loaded within the last 30 days need no reload
			if (lastDate != 0 && ((sysDate - lastDate) <= 2592000000L))
			{
				isExpansionSetLoadNeeded = false;
			}
		}
		
		if (isExpansionSetLoadNeeded)
		{
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			if (dataSource.getVersion() < 6)
			{
				isExpansionSetLoadNeeded = false;
			}
			else
			{
				try
				{
					if (dataSource.getExpansionSetsList().size() == 0)
					{
						isExpansionSetLoadNeeded = false;
					}
				}
				catch(Exception e)
				{
					LoggerMTGWishlist.debug("Error getting expansion sets: " + e.getMessage(), e);
					isExpansionSetLoadNeeded = false;
				}
			}
		}
		
		return isExpansionSetLoadNeeded;
	}
	
	/**
	 * Each subcategory's name and id are written to the matching stored set. A non-numeric id
	 * makes Integer.valueOf throw NumberFormatException, and the generic handler catches it, which
	 * ends the loop and skips saving the timestamp.
	 */
	public static void initExpansionSetDatabase()
	{
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
		try 
		{
			LoggerMTGWishlist.debug("Getting entry list for: " + BLACK_BORDER_CATEGORIES_URL);
			
			// call and parse the category feed document xml
			Document doc = MTGURLHelper.getDocumentFromUrl(BLACK_BORDER_CATEGORIES_URL);
			
			Elements element = doc.getElementsByTag(TAG_SUBCATEGORY);
			int count = 0, updateCount = 0;
			
			for(Element e : element) {
				String name = e.attr(ATTR_NAME);
				String id = e.attr(ATTR_ID);
				
				LoggerMTGWishlist.debug(String.format("Name: %s, id: %s", name, id));
				
				updateCount = dataSource.updateExpansionSetBB(name, Integer.valueOf(id));
				
				if (updateCount == 0)
				{
					LoggerMTGWishlist.debug(String.format("0 updates for: %s, id: %s", name, id));
					count++;
				}
			}
			
			// For example, 10 subcategories with 3 unmatched gives 3 < 10, so the timestamp is
			// saved; an empty feed gives 0 < 0, so nothing is saved and the next check asks for a
			// load again.
			LoggerMTGWishlist.debug("Sets without update: " + count);
			
			// The timestamp is saved when at least one subcategory matched a stored set,
			// whichever row it was.
			if (count < element.size())
			{
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MTGWishlist.getAppContext());
				sp.edit().putLong("SHARED_PREF_BB_CATEGORIES_TAG", (new Date()).getTime()).commit();
			}
		}
		catch(IOException e)
		{
			LoggerMTGWishlist.debug("Error loading BlackBorder data" + e.getMessage());
		}
		catch (Exception e) {
			LoggerMTGWishlist.warning("Error loading BlackBorder data",  e);
		}
	}
	
	/**
	 * Fetches the whole category feed again and returns the id of the first element whose name
	 * attribute equals the set's BlackBorder description. It returns 0 when the description is
	 * empty, nothing matches, or fetching or parsing fails. The feed is fetched even before the
	 * description is checked.
	 */
	private static int getCategoryId(ExpansionSetHolder expansionSet, WishlistItem wishlistItem)
	{
		int categoryId = BLACK_BORDER_DEFAULT_CATEGORY_ID;
		try
		{
			// call and parse the category feed document xml
			Document doc = MTGURLHelper.getDocumentFromUrl(BLACK_BORDER_CATEGORIES_URL);
			
			String expDescription = expansionSet.getBbDescription(wishlistItem);
			if (expDescription == null || expDescription.length() == 0)
			{
				LoggerMTGWishlist.warning("Empty Expansion Set for : " + expansionSet.getExpansionName());
			}
			else
			{
				Elements element = doc.getElementsByAttributeValue(ATTR_NAME, expansionSet.getBbDescription(wishlistItem));
				for(Element e : element) {
					String id = e.attr(ATTR_ID);
					LoggerMTGWishlist.debug("CategoryId found: " + id);
					categoryId = Integer.valueOf(id);
					break;
				}
			}
		}
		catch (IOException ioe)
		{
			LoggerMTGWishlist.debug("IOException getting CategoryId for " + expansionSet.getExpansionName() + " " + ioe.getLocalizedMessage());
		}
		catch (Exception e) {
			LoggerMTGWishlist.warning("Error getting CategoryId for " + expansionSet.getExpansionName(),  e);
		}
		return categoryId;
	}
	
	/**
	 * Uses the foil category only when both the set and the item are foil, and resolves a stored 0
	 * through a live getCategoryId call. If that still yields 0, the product feed is requested
	 * with 0 anyway. Returns 0 for null input, no match, offline or any other error.
	 */
	public static int getProductId(WishlistItem wishlistItem, ExpansionSetHolder expansionSet)
	{
		try 
		{
			LoggerMTGWishlist.debug("Getting entry list for: " + BLACK_BORDER_GET_PRODUCT_ID_URL);
			
			if (wishlistItem == null || expansionSet == null)
			{
				return 0;
			}
			
			int categoryId;
			
			if (expansionSet.hasFoil() && wishlistItem.isFoil())
			{
				categoryId = expansionSet.getBbCategoryIdFoil();
			}
			else
			{
				categoryId = expansionSet.getBbCategoryId();
			}
			
			if (categoryId == BlackBorder.BLACK_BORDER_DEFAULT_CATEGORY_ID)
			{
				// We didn't fetch the category id so try to fetch it now.
				LoggerMTGWishlist.debug("Empty categoryId");
				categoryId = getCategoryId(expansionSet, wishlistItem);
				LoggerMTGWishlist.debug("CategoryId found: " + categoryId);
			}
			
			Document doc = MTGURLHelper.getDocumentFromUrl(String.format(BLACK_BORDER_GET_PRODUCT_ID_URL, categoryId));
			
			Elements element = doc.getElementsByTag(TAG_PRODUCT);
			for(Element e : element) {
				Elements titleElements = e.getElementsByTag(TAG_TITLE);
				for (Element title : titleElements)
				{
					String cardName = title.text();
					// The comparison ignores case, and the first match in feed order returns at
					// once, so later products with the same title are never read.
					if (cardName != null && wishlistItem.getCardName().equalsIgnoreCase(cardName))
					{
						// We have found the card.  Let's get the id.
						int prodId = Integer.valueOf(e.attr(ATTR_PRODID));
						LoggerMTGWishlist.debug("prodid: " + prodId);
						
						// Set the ProductId on the card for later use.
						wishlistItem.setBbProductId(prodId);
						
						return prodId;
					}
				}
			}
			LoggerMTGWishlist.debug("ProdId not found for " + wishlistItem.getCardName());
		} 
		catch (DeviceNotOnlineException de)
		{
			LoggerMTGWishlist.debug("Device not online getting Product Id for " + wishlistItem.getCardName());
		}
		catch(IOException e)
		{
			LoggerMTGWishlist.debug("Error loading BlackBorder data" + e.getMessage());
		}
		catch (Exception e) {
			LoggerMTGWishlist.warning("Error loading BlackBorder data",  e);
		}
		
		return 0;
	}

	/**
	 * Items whose product id is 0 are left out of the URL. For example, ids 123 with quantity 2
	 * and 456 with quantity 1 give "prodid_123=2&prodid_456=1&" just before the from parameter; an
	 * empty list leaves only that parameter.
	 */
	public static void checkOut(Activity activity, List<TCGWishlistItem> wishlistItemList)
	{
		String blackBorderProductList = "";
	    String prodIdStringFormat = "prodid_%d=%d&";
		
	    List<TCGWishlistItem> wishlistItemListCheckout = new ArrayList<TCGWishlistItem>();
        for (TCGWishlistItem wlItem : wishlistItemList)
        {
        	WishlistItem wishlistItem = (WishlistItem)wlItem;
        	
        	int bbProdId = wishlistItem.getBbProductId();
        	
        	if (bbProdId == 0)
        	{
        		wishlistItemListCheckout.add(wlItem);
        	}
        	else
        	{
        		blackBorderProductList += String.format(prodIdStringFormat, bbProdId, wlItem.getQty());
        	}
        }
        
	    // Construct URL
	    String checkoutURL = String.format(CHECKOUT_URL, blackBorderProductList);
	    
	    MTGURLHelper.openLink(activity, checkoutURL);
	}
	
	/**
	 * Reads the store's home page and takes the element with id "block-bbcart-0". Within it, every
	 * descendant whose class contains "bbcart_prod_block_prod" is searched, and the text of each
	 * h3 becomes a new item. If that block is missing, the null element causes an exception that
	 * the generic handler catches, so the method returns an empty list rather than null.
	 */
	public static List<WishlistItem> getTopCardList()
	{		
		List<WishlistItem> cardList = new ArrayList<WishlistItem>();
		
		String url = "http://www.blackborder.com/";
		
		try{
			Document doc = MTGURLHelper.getDocumentFromUrl(url);
			
			Element idElement = doc.getElementById("block-bbcart-0");
			
			Elements divElements = idElement.getElementsByAttributeValueContaining("class", "bbcart_prod_block_prod");
			LoggerMTGWishlist.debug("SellerList size: " + divElements.size());
			
			for (Element element : divElements)
			{
				Elements h3Elements = element.getElementsByTag("h3");
				
				for (Element h3Element : h3Elements)
				{
					WishlistItem wishlistItem = new WishlistItem(h3Element.text());
					cardList.add(wishlistItem);
				}
			}
		}
		catch (DeviceNotOnlineException e)
		{
			LoggerMTGWishlist.debug("Device offline");
		}
		catch (Exception e)
		{
			LoggerMTGWishlist.debug("Error getting topSellerList: " + e.getMessage(), e);
		}
		
		return cardList;
	}
	
	public static String getTopListPreferenceKey()
	{
		return "KEY_BB_TOP_LIST";
	}
}
