/*
 * Builds links for a card store and reads its top-sellers page. getLink prefers the item's stored
 * link and otherwise formats a generic product search from the card name and the TCGP_PK partner
 * value. checkOutTCGP joins quantities and names into one URL-encoded list and opens a checkout
 * URL through MTGURLHelper. getTopCardList scrapes the store page into WishlistItems with prices
 * and converts them to a custom currency when one is set.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import android.app.Activity;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TCGPlayer {

  private static final String TOP_SELLERS = "http://magic.tcgplayer.com/?partner=TCGP_PARTNER_KEY";
  private static final String CHECKOUT_LINK = "http://store.tcgplayer.com/list/selectproductmagic.aspx?partner=%s&c=%s";
  private static final String GENERIC_TCGP_SEARCH_LINK = "http://store.tcgplayer.com/magic/product/show?productname=%s&partner=%s";

  private static final String CHECKOUT_SEPARATOR = "||";

  private static final String TCGP_DECKS_STRING_TO_MATCH = "tcgplayer";

  public static final String TCGP_PK = "TCGP_PARTNER_KEY";

  private TCGPlayer() {
  }

  public static int getDetailLogoResourceId() {
    return R.id.detail_tcgpImage;
  }

  public static int getStoreCodeResourceId() {
    return R.string.storeCodeTCGP;
  }

  public static String getLink(TCGWishlistItem tcgItem) {
    // The cast needs a WishlistItem, since getTcgpLink lives there. Any other TCGWishlistItem
    // throws ClassCastException.
    WishlistItem item = (WishlistItem) tcgItem;
    String link = item.getTcgpLink();
    // A null or empty stored link falls back to the search link, with the TCGPlayer-style card
    // name as productname and TCGP_PK as partner.
    if ((link == null) || (link.length() == 0)) {
      link = String.format(GENERIC_TCGP_SEARCH_LINK, item.getCardNameTCGPlayer(), TCGPlayer.TCGP_PK);
    }
    return link;
  }

  public static void checkOutTCGP(Activity act, List<TCGWishlistItem> cardList) {
    String cards = "";

    for (TCGWishlistItem element : cardList) {
      // Each card adds "qty name||". For example, qty 4 with name "Lightning%20Bolt" adds "4
      // Lightning Bolt||". The separator stays after the last card, and an empty list leaves cards
      // as "".
      cards += element.getQty() + " " + element.getCardNameTCGPlayer().replaceAll("%20", " ") + CHECKOUT_SEPARATOR;
    }

    try {
      // The whole list, spaces and "||" included, is encoded in one pass. If the encoding fails,
      // the error is logged and the unencoded text is used in the link.
      cards = URLEncoder.encode(cards, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      LoggerMTGWishlist.error("TCGP Encoding Error: " + e.getMessage(), e);
    }

    // The partner value fills the first placeholder and the encoded card list fills the second.
    String checkoutLink = String.format(CHECKOUT_LINK, TCGP_PK, cards);

    MTGURLHelper.openLink(act, checkoutLink);
  }

  public static String getStringToMatch() {
    return TCGP_DECKS_STRING_TO_MATCH;
  }

  public static List<WishlistItem> getTopCardList() {
    List<WishlistItem> cardList = new ArrayList<WishlistItem>();

    try {
      String url = TOP_SELLERS;
      Document doc = MTGURLHelper.getDocumentFromUrl(url);
      // If the page has no element with id "store", divElement is null. The resulting exception is
      // caught below, and an empty list is returned.
      Element divElement = doc.getElementById("store");
      Elements tables = divElement.getElementsByTag("td");
      for (Element element : tables) {
        // Only cells whose own text or descendants contain the heading are used. Every anchor
        // inside such a cell is then read as a seller entry.
        Elements links = element.getElementsContainingText("TOP 10 SELLERS");
        if (links.size() != 0) {
          links = element.getElementsByTag("a");
          for (Element element2 : links) {
            // Link text holds the card name and the price, separated by the last "-"
            String linkText = element2.text();
            int index = linkText.lastIndexOf("-");
            // The check index > 0 skips text with no dash (index -1) and text that starts with a
            // dash, which would give an empty card name.
            if (index > 0) {
              WishlistItem item = new WishlistItem(linkText.substring(0, index).trim());

              // The substring starts after the dash, so a value like "- $4.99" becomes "4.99" after the
              // dollar sign is removed, which is how setDoubleField receives it.
              double value = TCGFormatTypeUtils.setDoubleField(linkText.substring(index + 1, linkText.length())
                  .replaceAll("\\$", "").trim());
              // Conversion runs only when a custom currency is required, and it converts from the
              // store's own currency. If it fails, the warning is logged and the unconverted price
              // is kept.
              if (TCGCurrency.isCustomCurrencyNeeded()) {
                TCGCurrency targetCurrency = TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext());
                try {
                  value = TCGCurrency.getConvertedCurrencyUsingCustom(MTGWishlist.getAppContext(), value, StoreMode.TCGP.getCurrency(),
                      targetCurrency);
                } catch (TCGWishlistException ex) {
                  LoggerMTGWishlist.warning("Error converting Currencies: " + ex.getMessage(), ex);
                }
              }

              item.setValue(value);
              cardList.add(item);
              LoggerMTGWishlist.debug("TopSeller (TCGP): " + element2.text());
            }
          }
        }
      }
    } catch (DeviceNotOnlineException ex) {
      LoggerMTGWishlist.debug("Device offline");
    } catch (Exception ex) {
      LoggerMTGWishlist.debug("Error getting topSellerList", ex);
    }

    return cardList;
  }

  public static String getTopListPreferenceKey() {
    // This is the fixed preference key that callers use to store or look up this store's top list.
    return "KEY_TCGP_TOP_LIST";
  }
}
