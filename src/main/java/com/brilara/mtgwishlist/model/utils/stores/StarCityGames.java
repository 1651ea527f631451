/*
 * Builds a store search URL from a wishlist item's store-specific card name and reads that store's
 * search-results page as a Jsoup document. getSCGEntries fetches the page and walks rows whose
 * class begins with the body-row prefix. For each cell whose class holds the results prefix, it
 * logs the cell's class and text when the class matches the name, category, condition, stock or
 * price column. SCGEntry and SCGConditionEntry describe a card with per-condition price and stock,
 * starting from empty strings, false and zero.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StarCityGames {

  private static final String SCG_STRING_TO_MATCH = "starcitygames";

  private static final String SEARCH_URL = "http://sales.starcitygames.com/search.php?substring=%s";

  private static final String SEARCH_RESULTS = "search_results_";
  /**
   * Column suffixes are appended to the shared prefix, so the name cell is matched by the class
   * fragment "search_results_1" and the price cell by "search_results_9".
   */
  private static final String SEARCH_RESULTS_NAME = SEARCH_RESULTS + "1";
  private static final String SEARCH_RESULTS_CATEGORY = SEARCH_RESULTS + "2";
  private static final String SEARCH_RESULTS_CONDITION = SEARCH_RESULTS + "7";
  private static final String SEARCH_RESULTS_STOCK = SEARCH_RESULTS + "8";
  private static final String SEARCH_RESULTS_PRICE = SEARCH_RESULTS + "9";

  private static final String TAG_CLASS = "class";

  private static final String DECK_BODY_ROW_START_CLASS = "deckdbbody";

  public static String getStringToMatch() {
    return SCG_STRING_TO_MATCH;
  }

  public static void setSCGPrices(WishlistItem item) {
    StarCityGames.getLink(item);
  }

  private static List<SCGEntry> getSCGEntries(String url) {
    List<SCGEntry> returnList = new ArrayList<SCGEntry>();

    try {

      Document doc = MTGURLHelper.getDocumentFromUrl(url);
      // A prefix match on the class value also selects rows whose class is longer than
      // "deckdbbody" or carries extra classes after it.
      Elements rows = doc.getElementsByAttributeValueStarting(TAG_CLASS, DECK_BODY_ROW_START_CLASS);
      for (Element row : rows) {
        // A contains-match picks every cell whose class attribute includes "search_results_"
        // anywhere, even alongside other classes.
        Elements tds = row.getElementsByAttributeValueContaining(TAG_CLASS, SEARCH_RESULTS);
        for (Element td : tds) {
          String tagValue = td.attr(TAG_CLASS);
          // Checks run in order and the first matching suffix wins, so each cell is logged at most
          // once.
          if (tagValue.contains(SEARCH_RESULTS_NAME)) {
            LoggerMTGWishlist.debug(tagValue + ": " + td.text());
          } else if (tagValue.contains(SEARCH_RESULTS_CATEGORY)) {
            LoggerMTGWishlist.debug(tagValue + ": " + td.text());
          } else if (tagValue.contains(SEARCH_RESULTS_CONDITION)) {
            LoggerMTGWishlist.debug(tagValue + ": " + td.text());
          } else if (tagValue.contains(SEARCH_RESULTS_STOCK)) {
            LoggerMTGWishlist.debug(tagValue + ": " + td.text());
          } else if (tagValue.contains(SEARCH_RESULTS_PRICE)) {
            LoggerMTGWishlist.debug(tagValue + ": " + td.text());
          }
        }
      }

    } catch (IOException ex) {
      LoggerMTGWishlist.debug("Error loading SCG data" + ex.getMessage());
    } catch (DeviceNotOnlineException ex) {
      LoggerMTGWishlist.warning("Device Not Online while getting SCG Prices");
    } catch (Exception ex) {
      LoggerMTGWishlist.warning("Error getting SCG Prices", ex);
    }

    return returnList;
  }

  protected static class SCGEntry {
    String name;
    String category;
    String link;
    boolean foil;
    List<SCGConditionEntry> conditionList;

    SCGEntry() {
      name = "";
      category = "";
      link = "";
      foil = false;
      conditionList = new ArrayList<SCGConditionEntry>();
    }

  }

  protected static class SCGConditionEntry {
    String condition;
    String price;
    int stock;

    SCGConditionEntry() {
      condition = "";
      price = "";
      stock = 0;
    }

  }

  public static String getLink(TCGWishlistItem tcgItem) {
    // The cast requires a WishlistItem, because getCardNameSCG exists only there. Any other
    // TCGWishlistItem throws ClassCastException.
    WishlistItem wishlistItem = (WishlistItem) tcgItem;
    return String.format(Locale.US, SEARCH_URL, wishlistItem.getCardNameSCG());
  }

  public static int getDetailLogoResourceId() {
    return R.id.detail_scgImage;
  }

  public static int getStoreCodeResourceId() {
    return R.string.storeCodeSCG;
  }

}
