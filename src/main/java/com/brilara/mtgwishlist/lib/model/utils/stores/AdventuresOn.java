/*
 * Scrapes the AdventuresOn store's search pages with jsoup to fill a wishlist item's AdventuresOn
 * prices, conditions and links. setStoreValues builds a search URL. getEntryListFromURL parses the
 * fetched page into entries, each holding a card name, expansion text, product id and
 * condition/price pairs. handleList keeps only entries whose name matches the card and whose
 * expansion text contains the item's BlackBorder set description. Matching entries fill a first
 * and second slot for foil and non-foil. Negative values given to resetAdventuresOnValues mark the
 * outcome: -4.0 nothing found, -2.0 fetch or parse error.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.ConstantsUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AdventuresOn {
    public static final String ADVO_STRING_TO_MATCH = "adventureson";
    /**
     * Text on a single-product page that marks a sold-out product; such a condition gets price
     * -3.0.
     */
    private static final CharSequence NOT_AVAILABLE_STRING = "Sorry, Not Available";
    /**
     * Prefix of the links whose text is the expansion set name; both page layouts locate entries
     * through it.
     */
    private static final String EXPANSION_SET_LINK = "/cgi-bin/shopping/ex_subshow.cgi?sub_id=";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String PRODUCT_VALUE = "product";
    private static final String VALUE_TAG = "value";
    private static final String NOWRAP_ATTRIBUTE_TAG = "nowrap";
    private static final String TR_TAG = "tr";
    private static final String CONDITION_STRING = "Condition";
    private static final String CONDITION_SEPARATOR = ":";
    /**
     * Filled in the order product id, SID, FROM_ID by getItemURL.
     */
    private static final String ITEM_URL = "http://www.adventureson.com/cgi-bin/shopping/ex_prodshow.cgi?prodid=%s&sid=%s&from=%s";
    private static final String SEARCH_URL = "http://www.adventureson.com/cgi-bin/shopping/ex_search.cgi?cardsearch=%s&from=%s";
    private static final String FROM_ID = "188366";
    private static final String SID = "xNxniZVlZr";
    private static final String SRC_TAG = "src";
    private static final String HREF_TAG = "href";

    /**
     * The class is used only through static members; the argument is ignored.
     */
    private AdventuresOn(WishlistItem wishlistItem) {}

    // =====================================================
    //  PUBLIC STATIC METHODS
    // =====================================================

    public static void setStoreValues(WishlistItem storeCardItem, ExpansionSetHolder expansionSetHolder) {
        // An empty entry list stores -4.0, an IOException or any other error stores -2.0, and
        // being offline leaves the item's previous values untouched.
        String searchLink = getSearchLink(storeCardItem);
        List<AdventuresEntry> adventuresEntryList = null;
        try {
            adventuresEntryList = getEntryListFromURL(searchLink);
            if (adventuresEntryList.size() == 0) {
                storeCardItem.resetAdventuresOnValues(-4.0);
            } else {
                handleList(storeCardItem, adventuresEntryList, expansionSetHolder);
            }
        } catch (IOException e) {
            LoggerMTGWishlist.debug("IOException filling ADVO: " + e.getLocalizedMessage());
            storeCardItem.resetAdventuresOnValues(-2.0);
        } catch (DeviceNotOnlineException e) {
            LoggerMTGWishlist.warning("Device Not Online while getting AdventuresON Prices");
        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error getting AdventuresON Prices", e);
            storeCardItem.resetAdventuresOnValues(-2.0);
        }
    }

    // =====================================================
    //  PRIVATE STATIC METHODS
    // =====================================================

    private static void resetItem(WishlistItem storeCardItem) {
        storeCardItem.setAdvoCondition1("");
        storeCardItem.setAdvoCondition2("");
        storeCardItem.setAdvoFoilCondition1("");
        storeCardItem.setAdvoFoilCondition2("");
        storeCardItem.setAdvoFoilLink("");
        storeCardItem.setAdvoLink("");
        storeCardItem.setAdvoPrice1(ConstantsUtils.PRICE_DEFAULT);
        storeCardItem.setAdvoPrice2(ConstantsUtils.PRICE_DEFAULT);
        storeCardItem.setAdvoFoilPrice1(ConstantsUtils.PRICE_DEFAULT);
        storeCardItem.setAdvoFoilPrice2(ConstantsUtils.PRICE_DEFAULT);
    }
    
    /**
     * Clears all slots first, then writes every matching entry; a foil and a non-foil listing of
     * the same set can both match and fill separate slots.
     */
    private static void handleList(WishlistItem storeCardItem, List<AdventuresEntry> entryList, ExpansionSetHolder expansionSetHolder) {
        boolean found = false;
        resetItem(storeCardItem);
        // The item's description is lowercased once. If it is null the NullPointerException
        // reaches setStoreValues and is stored as -2.0.
        String itemExpansionSet = expansionSetHolder.getBbDescription().toLowerCase(Locale.ENGLISH);


        for (AdventuresEntry tempEntry : entryList) {
            // An entry is kept when its name equals the card name ignoring case, or, for a double
            // card, equals the left-side name; "shock" passes for a card named "Shock".
            if (!tempEntry.cardName.equalsIgnoreCase(storeCardItem.getCardName()) && (!storeCardItem.isDoubleCard() || !tempEntry.cardName.equalsIgnoreCase(storeCardItem.getCardNameTwoFaceLeftSide()))) {
                LoggerMTGWishlist.debug("ADVO Ignoring " + tempEntry.cardName);
                continue;
            }
            String expansionSet = tempEntry.expansionSet.toLowerCase(Locale.ENGLISH);
            // Matching is by substring: store text "magic 2010 foil" contains description "magic
            // 2010", so the same set matches both its foil and non-foil listings.
            if (expansionSetMatches(expansionSet, expansionSetHolder, itemExpansionSet)) {
                found = true;
                LoggerMTGWishlist.debug("ADVO Found " + expansionSet + " for " + itemExpansionSet);
                // i restarts for each entry: its first condition goes to slot 1, and each later
                // condition overwrites slot 2, so the last one with a positive price stays.
                int i = 0;
                // A listing counts as foil whenever its expansion text contains "foil".
                boolean foil = expansionSet.toLowerCase(Locale.ENGLISH).contains("foil");
                String itemURL = getItemURL(storeCardItem, tempEntry.itemId);
                if (foil) {
                    storeCardItem.setAdvoFoilLink(itemURL);
                } else {
                    storeCardItem.setAdvoLink(itemURL);
                }
                if (tempEntry.condition.size() > 0) {
                    for (AdventuresCondition advoCondition : tempEntry.condition) {
                        setFields(storeCardItem, advoCondition, foil, i++ == 0);
                    }
                } else {
                    // A listing with no conditions still records -3.0 with an empty condition in
                    // slot 1; this call skips the positive-price filter.
                    setFields(storeCardItem, "", -3.0, foil, true);
                }
            } else {
                LoggerMTGWishlist.debug("ADVO Ignoring " + expansionSet + " for " + itemExpansionSet);
            }

        }
        
        // The slots were already cleared by resetItem; -4.0 marks that no listing matched both
        // name and set.
        if (!found) {
            storeCardItem.resetAdventuresOnValues(-4.0);
        }
    }

    /**
     * Prices not above zero, such as the "-3.0" given to unavailable products, are dropped and the
     * slot keeps its reset value. An empty or unparsable string falls back to PRICE_NOT_FOUND
     * before the same check.
     */
    private static void setFields(WishlistItem storeCardItem, AdventuresCondition advoCondition, boolean foil, boolean first) {
        double price = ConstantsUtils.PRICE_NOT_FOUND;
        try {
            price = Double.parseDouble(advoCondition.price);
        } catch (NumberFormatException e) {
            LoggerMTGWishlist.warning("NumberFormatException error on AdventuresOn: " + advoCondition.price);
        }
        if (price > 0) {
            setFields(storeCardItem, advoCondition.condition, price, foil, first);
        }
    }
    
    /**
     * Picks one of four slots from the foil and first flags, for example foil with first false
     * writes the foil condition and price 2.
     */
    private static void setFields(WishlistItem storeCardItem, String condition, double price, boolean foil, boolean first) {
        if (first) {
            if (foil) {
                storeCardItem.setAdvoFoilCondition1(condition);
                storeCardItem.setAdvoFoilPrice1(price);
            } else {
                storeCardItem.setAdvoCondition1(condition);
                storeCardItem.setAdvoPrice1(price);
            }
        } else {
            if (foil) {
                storeCardItem.setAdvoFoilCondition2(condition);
                storeCardItem.setAdvoFoilPrice2(price);
            } else {
                storeCardItem.setAdvoCondition2(condition);
                storeCardItem.setAdvoPrice2(price);
            }
        }
    }

    /**
     * True when the store's lowercased set text contains the item's lowercased description; null
     * store text gives false.
     */
    private static boolean expansionSetMatches(String expansionSetAdvoLower,
                                               ExpansionSetHolder expansionSetHolder,
                                               String expansionSetLower) {
        return expansionSetAdvoLower != null && expansionSetAdvoLower.contains(expansionSetLower);
    }


    /**
     * Handles two page layouts. A page with a buy_off.gif image is read as a single-product page
     * and yields one entry. Otherwise each expansion-set link yields one entry from a results
     * list. A null document gives an empty list.
     */
    private static List<AdventuresEntry> getEntryListFromURL(String searchLink) throws DeviceNotOnlineException, IOException {
        List<AdventuresEntry> adventuresEntryList = new LinkedList<>();
        LoggerMTGWishlist.debug("Getting entry list for: " + searchLink);
        Document adventuresDoc = MTGURLHelper.getDocumentFromUrl(searchLink);
        if (adventuresDoc != null) {
            Elements elements = adventuresDoc.getElementsByAttributeValueStarting(SRC_TAG, "/pix/basic/buy_off.gif");
            if (elements.size() > 0) {
                AdventuresEntry entry = new AdventuresEntry();
                // The block three levels above the buy image is taken as the product block.
                Element parentCardItem = getNFather(elements.get(0), 3);
                Elements sourceElements = parentCardItem.getElementsByAttributeValue(NAME_ATTRIBUTE, PRODUCT_VALUE);
                for (Element name : sourceElements) {
                    // Every product input writes the same entry, so the last input's value ends up
                    // as the item id.
                    entry.itemId = name.attr(VALUE_TAG);

                    // The price text comes from the input's parent element; "Sorry, Not Available"
                    // there becomes -3.0.
                    String priceString = getNFather(name, 1).text();
                    AdventuresCondition advoCondition = new AdventuresCondition();
                    if (!priceString.contains(NOT_AVAILABLE_STRING)) {
                        advoCondition.price = getPrice(priceString);
                    }
                    else {
                        advoCondition.price = Double.toString(-3.0);
                    }
                    // The first expansion link in the whole document supplies the set and the card
                    // name; the name is cut before " (".
                    Elements cardLink = adventuresDoc.getElementsByAttributeValueStarting(HREF_TAG, EXPANSION_SET_LINK);
                    if (cardLink.size() > 0) {
                        Element expansionTemp = cardLink.get(0);
                        entry.expansionSet = expansionTemp.text();
                        entry.cardName = getNameFromSingleCard(getNFather(expansionTemp, 1).text());
                        // This first condition carries no condition text and is kept only if an
                        // expansion link exists.
                        entry.condition.add(advoCondition);
                    }
                    // Elements with a nowrap attribute hold prices; the condition label for each
                    // is searched five levels above it.
                    Elements priceElements = parentCardItem.getElementsByAttribute(NOWRAP_ATTRIBUTE_TAG);

                    for (Element price : priceElements) {
                        advoCondition = new AdventuresCondition();

                        advoCondition.price = getPrice((price.text()));
                        Element parentAdvoFoil = getNFather(price, 5);
                        setCondition(parentAdvoFoil, advoCondition);
                        entry.condition.add(advoCondition);
                    }

                }
                // The entry is added even when the block had no product inputs, in which case its
                // fields keep their empty defaults.
                adventuresEntryList.add(entry);
            } else {
                Elements adventuresLinkElements = adventuresDoc.getElementsByAttributeValueStarting(HREF_TAG, EXPANSION_SET_LINK);
                for (Element advElements : adventuresLinkElements) {
                    AdventuresEntry entry = new AdventuresEntry();
                    entry.expansionSet = advElements.text();

                    // The block three levels above each set link is taken as one search result.
                    Element parentCardItem = getNFather(advElements, 3);

                    entry.itemId = getProductId(parentCardItem);
                    Elements cardItemLink = parentCardItem.getElementsByAttributeValueStarting(HREF_TAG, "/cgi-bin/shopping/ex_prodshow.cgi?prodid");
                    // The last non-empty link text wins as the card name.
                    for (Element name : cardItemLink) {
                        if (name.text().length() > 0) {
                            entry.cardName = name.text();
                        }
                    }

                    Elements priceElements = parentCardItem.getElementsByAttribute(NOWRAP_ATTRIBUTE_TAG);
                    for (Element price : priceElements) {
                        LoggerMTGWishlist.debug("Price: " + getPrice(price.text()));
                        AdventuresCondition advoCondition = new AdventuresCondition();
                        advoCondition.price = getPrice((price.text()));
                        // The condition is read only when the sixth ancestor is a table row;
                        // otherwise the price is still added with an empty condition.
                        Element parentAdvoFoil = getNFather(price, 6);
                        if (parentAdvoFoil.tagName().equalsIgnoreCase(TR_TAG)) {
                            setCondition(parentAdvoFoil, advoCondition);
                        } else {
                            LoggerMTGWishlist.debug(parentAdvoFoil.tagName());
                        }
                        entry.condition.add(advoCondition);
                    }
                    adventuresEntryList.add(entry);
                }
            }
        }
        return adventuresEntryList;
    }

    /**
     * Returns the first non-empty value of an input named "product", or an empty string when there
     * is none.
     */
    private static String getProductId(Element parentCardItem) {
        Elements productElements = parentCardItem.getElementsByAttributeValue(NAME_ATTRIBUTE, "product");
        String productString = "";
        for (Element productElement : productElements) {

            LoggerMTGWishlist.debug("ProductId: " + productElement.attr("value"));
            productString = productElement.attr("value");
            if (productString.length() > 0) break;
        }
        return productString;
    }

    /**
     * Climbs fatherNum parents. If the chain runs out early, the NullPointerException on the null
     * parent is caught and the starting element is returned.
     */
    private static Element getNFather(Element element, int fatherNum) {
        Element fatherElement = element;
        try {
            for (int i = 0; i < fatherNum; i++) {
                fatherElement = fatherElement.parent();
            }
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error getting fathers", e);
            return element;
        }
        return fatherElement;
    }

    /**
     * Takes the first element whose own text contains "Condition" and gives non-empty text after
     * the colon; otherwise the condition stays empty.
     */
    private static void setCondition(Element parentAdvoFoil, AdventuresCondition advoCondition) {
        Elements advoConElements = parentAdvoFoil.getElementsContainingOwnText(CONDITION_STRING);
        for (Element conditionEl : advoConElements) {
            LoggerMTGWishlist.debug("ADVO condition: " + getCondition(conditionEl.text()));
            String cond = getCondition(conditionEl.text());
            if (cond.length() > 0) {
                advoCondition.condition = cond;
                break;
            }
        }
    }

    /**
     * Text after "$" up to the next space, or the end, is the price; "$1.25 each" gives "1.25".
     * Without "$" or ".", a value like "5 c" becomes "0.05".
     */
    private static String getPrice(String priceString) {
        String endString = " ";
        String dollarSymbol = "$";
        if (priceString != null && priceString.length() > 0) {
            try {
                int fromIndex = priceString.indexOf(dollarSymbol);
                if (fromIndex >= 0) {
                    int start = fromIndex + dollarSymbol.length();
                    int end = priceString.indexOf(endString, start);
                    return priceString.substring(start, end >= 0 ? end : priceString.length());
                } else {
                    // Without a dollar sign or a decimal point the value is read as cents
                    if (!priceString.contains("."))
                    {
                        // With no space in the text, indexOf gives -1, the substring call throws,
                        // and the catch below makes the result an empty string. Text that has a
                        // "." but no "$" also gives an empty string.
                        priceString = priceString.substring(0, priceString.indexOf(endString));
                        if (priceString.length() == 1) {
                            // A single digit such as "5" is padded to "05", so the result is
                            // "0.05" rather than "0.5".
                            priceString = "0" + priceString;
                        }
                        return "0." + priceString;
                    }
                }
            } catch (IndexOutOfBoundsException o) {
                LoggerMTGWishlist.warning("price err" + priceString);
            }
        }
        return "";
    }

    /**
     * Returns the text after the first ":" up to the next ".", trimmed: "Condition: Near Mint."
     * gives "Near Mint". Without a colon, indexOf gives -1 and adding 1 starts the text at index
     * 0.
     */
    private static String getCondition(String condition) {
        if (condition != null && condition.length() > 0) {
            try {
                int startIndex = condition.indexOf(CONDITION_SEPARATOR) + CONDITION_SEPARATOR.length();
                int endIndex = condition.indexOf(".", startIndex);
                if (endIndex < 0) endIndex = condition.length();
                return condition.substring(startIndex, endIndex).trim();
            } catch (IndexOutOfBoundsException o) {
                LoggerMTGWishlist.warning("condition " + condition);
            }
        }
        return "";
    }

    /**
     * Needs " (" in the text: "Shock (Magic 2010)" gives "Shock". Without it substring throws, and
     * setStoreValues records -2.0.
     */
    private static String getNameFromSingleCard(String cardName) {
        String name = cardName;
        if (cardName != null && cardName.length() > 0) {
            name = cardName.substring(0, cardName.indexOf(" ("));
        }
        return name;
    }

    /**
     * For a double card, only the left-side name is UTF-8 encoded; if encoding fails,
     * getCardNameAdventuresOn is used. Other cards put getCardNameAdventuresOn into the URL as it
     * is.
     */
    public static String getSearchLink(WishlistItem item) {
        String link;
        // Double cards are searched by the name of their left side
        if (item.isDoubleCard()) {
            String encodedCardName = item.getCardNameAdventuresOn();
            try {
                encodedCardName = URLEncoder.encode(item.getCardNameTwoFaceLeftSide(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LoggerMTGWishlist.error("Error encoding Card Name for URL in UTF-8", e);
            }
            link = String.format(Locale.US, SEARCH_URL, encodedCardName, FROM_ID);
        } else {
            link = String.format(Locale.US, SEARCH_URL, item.getCardNameAdventuresOn(), FROM_ID);
        }
        return link;
    }

    /**
     * Without a product id the link falls back to the card's search page.
     */
    private static String getItemURL(WishlistItem item, String productId) {
        if (productId == null || productId.length() <= 0) {
            return getSearchLink(item);
        } else {
            return String.format(Locale.US, ITEM_URL, productId, SID, FROM_ID);
        }
    }

    /**
     * Tries the foil link for foil items, then the regular link, then the search link, so the
     * result is never empty.
     */
    public static String getLink(TCGWishlistItem tcgItem) {
        WishlistItem item = (WishlistItem) tcgItem;
        String lnk = "";
        if (item.isFoil()) {
            lnk = item.getAdvoFoilLink();
        }
        if (lnk == null || lnk.length() <= 0) {
            lnk = item.getAdvoLink();
        }
        if (lnk == null || lnk.length() <= 0) {
            lnk = getSearchLink(item);
        }
        return lnk;
    }

    /**
     * Both resource ids come from the ADVO store mode.
     */
    public static int getDetailLogoResourceId() {
        return StoreMode.ADVO.getDetailLogoResourceId();
    }

    public static int getStoreCodeResourceId() {
        return StoreMode.ADVO.getStoreCodeResourceId();
    }

    // =====================================================
    //  SUB-CLASS
    // =====================================================
    public static class AdventuresEntry {
        /**
         * One store listing, filled field by field by getEntryListFromURL; every field starts
         * empty, never null.
         */
        public String cardName = "";
        public String expansionSet = "";
        public String itemId = "";
        /**
         * Conditions in page order; the first goes to slot 1 in handleList.
         */
        public List<AdventuresCondition> condition = new LinkedList<>();

        @Override
        public String toString() {
            String returnString = cardName;
            returnString += " [" + expansionSet + "]: " + itemId + "\n";
            for (AdventuresCondition advoCondition : condition) {
                returnString += "\t*" + advoCondition.toString() + "\n";
            }
            return returnString;
        }
    }

    public static class AdventuresCondition {
        public String condition = "";
        /**
         * Kept as text and parsed only in setFields, so "-3.0" and unparsable values travel
         * through unchanged.
         */
        public String price = "";

        @Override
        public String toString() {
            // Prints "Near Mint: 1.25", or just "1.25" when the condition is empty.
            return (condition.length() > 0 ? condition + ": " : "") + price;
        }
    }

}
