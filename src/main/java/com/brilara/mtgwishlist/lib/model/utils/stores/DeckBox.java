/*
 * Imports a DeckBox card list by scraping its paged HTML set view, turning each table row into a
 * WishlistItem, and also acts as the DeckBox SiteLink pointing at the site root. The public
 * getCardlistFromPage walks pages from 1 up to a mode-dependent cap and calls the private overload
 * for each page. That overload fetches the page and reads quantity, name and details by column
 * position. It passes the details cell to importDetails, which sets price, expansion, condition,
 * language, foil and signed. Errors inside a page are logged and return the rows read so far, so a
 * page that fails before any row looks empty and ends the paging loop.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.SiteLink;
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

public final class DeckBox implements SiteLink {
    private static final String DATA_TITLE_EXPANSION_SET_UNKNOWN = "[unknown edition]";
    private static final String DATA_TITLE_FOIL = "Foil";
    public static final int CARDS_PER_PAGE = 30;
    private static final String TABLE_ID = "set_cards_table_details";
    private static final int COLUMN_INDEX_CARD_QTY = 0;
    private static final int COLUMN_INDEX_CARD_NAME = 1;
    private static final int COLUMN_INDEX_DETAILS = 2;
    private static final String DECKBOX_LIST_LINK = "http://deckbox.org/sets/%s?p=%d";
    /**
     * Images whose src starts with this path carry the expansion code before the first underscore
     * of the file name; other images under IMAGE_SRC_STARTING carry condition, language, foil or
     * signed in their data-title.
     */
    private static final String IMAGE_SRC_EXPANSION_STARTING = "/images/mtg/editions/";
    private static final String EXPANSION_SET_SEPARATOR = "_";
    private static final String IMAGE_SRC_STARTING = "/images/";
    private static final String CLASS_LANGUAGE_STARTING = "flag";
    private static final String CLASS_CONDITION_STARTING = "s_star";
    public static final String CONDITION_POOR = "Heavily Played";
    public static final String CONDITION_PLAYED = "Played";
    public static final String CONDITION_GOOD = "Good (Lightly Played)";
    public static final String CONDITION_NM = "Near Mint";
    public static final String CONDITION_MINT = "Mint";
    private static final String DATA_TITLE_SIGNED = "Signed";
    private static final String DECKBOX_LINK = "http://deckbox.org/";
    private static final String DECKBOX_STRING_TO_MATCH = "deckbox";
    public static final int MAX_FREE_PAGES = 300;
    /**
     * Placeholder name given to each new item; a row whose name column never overwrote it is
     * dropped.
     */
    private static final String DEFAULT_ITEM_NAME = "DEFAULT_ITEM_NAME";
    private static final int MAX_PAGES = 5000;

    @Override
    public String getStringToMatch() {
        return DECKBOX_STRING_TO_MATCH;
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_deckboxImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeDeckBox;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_deckbox;
    }

    @Override
    public String getLink(TCGWishlistItem item) {
        // Ignores the item and returns the site root; formatting with no arguments leaves the
        // string unchanged.
        return String.format(Locale.US, DECKBOX_LINK);
    }

    /**
     * Page cap for the import loop: 300 pages in free mode, 5000 otherwise.
     */
    public static int getMaxPages() {
        return MTGWishlist.isFreeMode() ? MAX_FREE_PAGES : MAX_PAGES;
    }

    /**
     * Appends page after page starting at 1 until a page returns no items or the getMaxPages cap
     * is reached; with 3 filled pages, the empty 4th request ends the loop. The per-page method
     * logs and swallows parse and IO errors, so a failing page looks empty and also ends the
     * import, while an offline device aborts with DeviceNotOnlineException.
     */
    public static List<WishlistItem> getCardlistFromPage(String deckboxListId) throws DeviceNotOnlineException {
        List<WishlistItem> cardlist = new ArrayList<>();

        int totalPages = getMaxPages();
        for (int i = 1; i <= totalPages; i++) {
            List<WishlistItem> cards = getCardlistFromPage(deckboxListId, i);
            if (cards.size() == 0) {
                break;
            }

            cardlist.addAll(cards);
        }

        return cardlist;
    }

    private static List<WishlistItem> getCardlistFromPage(String deckboxListId, int currentPage) throws DeviceNotOnlineException {
        List<WishlistItem> cardList = new ArrayList<>();
        String url = String.format(Locale.US, DECKBOX_LIST_LINK, deckboxListId, currentPage);

        // Checked before the try block so this exception reaches the caller instead of being
        // caught below.
        if (!MTGURLHelper.isOnline()) {
            throw new DeviceNotOnlineException();
        }

        try {
            Document doc = MTGURLHelper.getDocumentFromUrl(url);

            Elements cardTable = doc.getElementsByAttributeValueContaining("id", TABLE_ID);
            // Takes the first element whose id contains TABLE_ID, then its first child, and treats
            // that child's children as rows; a page without the table makes get(0) throw
            // IndexOutOfBoundsException, caught below, so the page returns empty.
            Elements rows = cardTable.get(0).child(0).children();
            for (Element row : rows) {

                // Only rows with a non-blank id attribute are read as cards; other rows are
                // skipped.
                if (!TextUtils.isEmptyTrim(row.attr("id"))) {
                    LoggerMTGWishlist.debug("Deckbox element " + row.nodeName() + " " + row.attr("id"));

                    Elements subElements = row.children();
                    WishlistItem item = new WishlistItem(DEFAULT_ITEM_NAME);
                    // Each imported item is stamped with the current time in epoch milliseconds.
                    item.setInsertionDate(new Date().getTime());
                    // Position counter: 0 is quantity, 1 is name, 2 is details, and cells past
                    // index 2 are ignored.
                    int i = 0;
                    for (Element subElement : subElements) {
                        switch (i) {
                            case COLUMN_INDEX_CARD_QTY:
                                LoggerMTGWishlist.debug("Deckbox Qty: " + subElement.text());
                                item.setQty(subElement.text());
                                break;
                            case COLUMN_INDEX_CARD_NAME:
                                LoggerMTGWishlist.debug("Deckbox Card name: " + subElement.text());
                                item.setCardName(getNameFromWebName(subElement.text()));
                                break;
                            case COLUMN_INDEX_DETAILS:
                                LoggerMTGWishlist.debug("Deckbox Card details: " + subElement.text());
                                importDetails(subElement, item);
                                break;
                        }

                        i++;
                    }

                    // Rows that had no name cell keep the placeholder and are left out of the
                    // result.
                    if (!DEFAULT_ITEM_NAME.equals(item.getCardName())) {
                        cardList.add(item);
                    }
                } else {
                    LoggerMTGWishlist.debug("Deckbox Skipping element " + row.nodeName());
                }
            }
        } catch (DeviceNotOnlineException e) {
            LoggerMTGWishlist.debug("ImportDeckbox Device not online");
        } catch (IndexOutOfBoundsException e) {
            LoggerMTGWishlist.debug("ImportDeckbox IndexOutOfBoundsException error " + e.getMessage());
        } catch (IOException e) {
            LoggerMTGWishlist.debug("ImportDeckbox IOException error " + e.getMessage());
        } catch (Exception e) {
            // Any other exception ends the page with the rows collected so far, logged as a
            // warning.
            LoggerMTGWishlist.warning("ImportDeckbox Error gettingCardlistFromPage " + e.getMessage(), e);
        }

        return cardList;
    }

    /**
     * Returns "" for blank input. Replaces every " // " with "/", e.g. "Fire // Ice" becomes
     * "Fire/Ice", and uppercases a leading "Ae" only, e.g. "Aether Vial" becomes "AEther Vial".
     */
    protected static String getNameFromWebName(String name) {
        String resultName = "";
        if (TextUtils.isEmptyTrim(name)) {
            return resultName;
        }

        resultName = name.replaceAll(" // ", "/");
        if (resultName.startsWith("Ae")) {
            resultName = resultName.replaceFirst("Ae", "AE");
        }

        return resultName;
    }

    private static void importDetails(Element element, WishlistItem item) {
        try {
            //Get value
            String value = element.text().replace("$", "");
            if (TCGCurrency.isCustomCurrencyNeeded()) {
                try {
                    double usd = Double.valueOf(value).doubleValue();
                    // Converts the USD amount to the user's currency and rounds to cents: a
                    // converted 1.2345 gives round(123.45) = 123, stored as "1.23"; a whole amount
                    // is stored with Double's form, e.g. "2.0".
                    double valueCents = Math.round(Double.valueOf(TCGCurrency.getConvertedCurrency(MTGWishlist.getAppContext(), usd, TCGCurrency.USD, TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext()))).doubleValue() * 100.0);
                    value = Double.valueOf(valueCents / 100.0).toString();
                } catch (Exception e) {
                    // On a parse or conversion failure the unconverted USD text is kept.
                    LoggerMTGWishlist.debug("Error getting custom currency", e);
                }
            }

            LoggerMTGWishlist.debug("Deckbox Value: " + value);
            item.setValue(value);

            //Get expansion, condition, language, foil and signed from the images
            Elements images = element.getElementsByAttributeValueStarting("src", IMAGE_SRC_STARTING);
            for (Element image : images) {
                String src = image.attr("src");
                if (src.startsWith(IMAGE_SRC_EXPANSION_STARTING)) {
                    String expansionName = image.attr("src").replaceAll(IMAGE_SRC_EXPANSION_STARTING, "");
                    // Needs an underscore after at least one character, e.g.
                    // "/images/mtg/editions/ABC_c.jpg" gives "ABC"; a name with no underscore, or
                    // starting with one, leaves the expansion unset.
                    if (!TextUtils.isEmpty(expansionName) && expansionName.indexOf(EXPANSION_SET_SEPARATOR) > 0) {
                        expansionName = expansionName.substring(0, expansionName.indexOf(EXPANSION_SET_SEPARATOR));
                        LoggerMTGWishlist.debug("Deckbox ExpansionSet: " + expansionName);
                        item.setExpansion(expansionName);
                    }
                } else if (!TextUtils.isEmpty(src)) {
                    String title = image.attr("data-title");
                    if (!TextUtils.isEmptyTrim(title)) {
                        final String classVal = image.attr("class");
                        // Class checks run before title checks, so an image whose class contains
                        // "s_star" is read as condition even if its title is "Foil"; the match is
                        // contains, not a prefix test.
                        if (classVal.contains(CLASS_CONDITION_STARTING)) {
                            item.setCondition(CardCondition.getConditionFromDeckboxValue(title));
                        } else if (classVal.contains(CLASS_LANGUAGE_STARTING)) {
                            Language language = Language.getLanguageFromDeckBox(title);
                            item.setLanguage(language);
                        } else if (title.equalsIgnoreCase(DATA_TITLE_FOIL)) {
                            item.setFoil(true);
                        } else if (title.equalsIgnoreCase(DATA_TITLE_SIGNED)) {
                            item.setSigned(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops detail parsing; fields set before it stay on the item, and the row
            // is still added.
            LoggerMTGWishlist.debug("Error importing details: " + e.getMessage(), e);
        }
    }

}
