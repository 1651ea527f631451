package com.brilara.mtgwishlist.model.utils.stores;

import android.annotation.TargetApi;
import android.content.Context;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.CardCondition;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.Language;
import com.brilara.mtgwishlist.model.Rarity;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.io.ImportService;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.clients.MKMWishlistClient;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.CompatibilityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Provide utils methods for magiccardmarket (MKM) implementation details.<br>
 * It provides these categories of utils:<br>
 * <ul>
 *   <li>Specific Constants</li>
 *   <li>Import of a user's items
 *   - {@link #importUserList(String, String, long, com.brilara.mtgwishlist.model.io.ImportService, String) importUserList}</li>
 *   <li>Top items</li>
 * </ul>
 * <p/>
 * The page parsing methods<br>
 * 1) Make use of Jsoup classes = HTML parsing library;<br>
 * 2) Rely on {@link MTGURLHelper#getDocumentFromUrl(String) getDocumentFromUrl} to get the full HTML and parse against<br>
 * 3) They build
 * {@link WishlistItem#WishlistItem(java.lang.String) WishlistItem(String)}
 * with the information collected
 *
 * @see MTGURLHelper
 */
public class MagicCardMarket {

    /**
     * Name of an item whose card name was not found
     */
    public static final String DEFAULT_ITEM_NAME = "DEFAULT_ITEM_NAME";

    /**
     * Constants for <b>reading</b> MKM pages.
     */
    public static final String CONDITION_EXCELLENT = "Excellent";
    public static final String CONDITION_GOOD = "Good";
    public static final String CONDITION_LIGHT_PLAYED = "Light Played";
    public static final String CONDITION_MINT = "Mint";
    public static final String CONDITION_NEAR_MINT = "Near Mint";
    public static final String CONDITION_PLAYED = "Played";
    public static final String CONDITION_POOR = "Poor";
    public static final String CONDITION_API_EXCELLENT = "EX";
    public static final String CONDITION_API_GOOD = "GD";
    public static final String CONDITION_API_LIGHT_PLAYED = "LP";
    public static final String CONDITION_API_MINT = "MT";
    public static final String CONDITION_API_NEAR_MINT = "NM";
    public static final String CONDITION_API_PLAYED = "PL";
    public static final String CONDITION_API_POOR = "PO";
    public static final String EXPANSION_SET_FOURTH = "Fourth Edition";
    public static final String EXPANSION_SET_FOURTH_BB = "Fourth Edition: Black Bordered";
    public static final String EXPANSION_SET_BLACK_BORDER = "Foreign Black Bordered";
    public static final String EXPANSION_SET_WHITE_BORDER = "Foreign White Bordered";
    public static final String EXPANSION_SET_PRE_RELEASE = "Prerelease Promos";
    public static final String EXPANSION_SET_RELEASE = "Release Promos";
    public static final String SPECIAL_FOIL = "Foil";
    public static final String SPECIAL_PLAYSET = "Playset";
    public static final String SPECIAL_ALTERED = "Altered";
    public static final String SPECIAL_SIGNED = "Signed";
    private static final String NOTES_SEPARATOR = " ";
    private static final int TOP_CARDS_INDEX_SET = 1;
    private static final int TOP_CARDS_INDEX_CARD_NAME = 2;
    private static final int TOP_CARDS_INDEX_PRICE = 3;
    private static final int COLUMN_INDEX_CARD_SET = 3;
    private static final int COLUMN_INDEX_CARD_RARITY = 4;
    private static final int COLUMN_INDEX_CARD_LANGUAGE = 5;
    private static final int COLUMN_INDEX_CARD_NAME = 2;
    private static final int COLUMN_INDEX_CARD_CONDITION = 6;
    private static final int COLUMN_INDEX_CARD_PRICE = 9;
    private static final int COLUMN_INDEX_CARD_QTY = 10;
    private static final int COLUMN_INDEX_CARD_SPECIAL = 7;
    private static final int COLUMN_INDEX_CARD_COMMENTS = 8;
    /**
     * MKM query and marker related strings
     */
    private static final String MKM_REFERRER = "BrilaRa";
    private static final String MKM_STRING_TO_MATCH = "magiccardmarket";
    private static final String MKM_TOP_ITEMS = "http://www.magiccardmarket.eu?referrer=" + MKM_REFERRER;
    private static final String MKM_CGI_SHOW_FRAME_URL = "http://www.magiccardmarket.eu/?mainPage=showSearchResult&searchFor=[%s]&referrer=" + MKM_REFERRER;
    private static final String MKM_USER_SEARCH = "https://www.magiccardmarket.eu/?mainPage=showUserList&username=%s&referrer=" + MKM_REFERRER;
    private static final String MKM_USER_HREF_PREFIX = "/?mainPage=showSellerChart&idInfoUser=";
    private static final String MKM_USER_CARD_LIST = "https://www.magiccardmarket.eu/index.php?mainPage=browseUserProducts&idCategory=1&idUser=%s&resultsPage=%s&referrer=" + MKM_REFERRER;
    private static final String WRAPPING_FUNCTION = "showMsgBox('";
    private static final String ROW_VALUE = "row_";

    private MagicCardMarket() {
    }

    /**
     * @return MKM logo<br>
     * @see StoreMode
     */
    public static int getDetailLogoResourceId() {
        return StoreMode.MKM.getDetailLogoResourceId();
    }

    /**
     * @return MKM store code<br>
     */
    public static int getStoreCodeResourceId() {
        return StoreMode.MKM.getStoreCodeResourceId();
    }

    /**
     * Generate search link for MKM<br>
     *
     * @param item
     * @return
     */
    public static String getLink(final TCGWishlistItem item) {
        // The card name is URL-encoded here, so only the Latin-1 escape %C6 is swapped for its
        // UTF-8 form %C3%A6; a raw character would pass through untouched.
        return String.format(MKM_CGI_SHOW_FRAME_URL, item.getCardNameMagicCardMarket().replaceAll("%C6", "%C3%A6"));
    }

    /**
     * @return MKM string to match<br>
     */
    public static String getStringToMatch() {
        return MKM_STRING_TO_MATCH;
    }

    /**
     * Use the MKM client to import the list of items of a user
     * <p/>
     *
     * @param username      UserName to use to import
     * @param apiKey        API key of the user
     * @param wishlistRowId Numerical id of host wishlist where to import items
     * @param importService instance of {@link ImportService} to update Importing Notification, may be null
     * @param message       Used to update NotificationManager
     * @return Size of imported cards
     * <pre>
     * 1) Process it in pages = steps defined by MKM user list max cards/page
     * <b>
     *      Stop when a page is empty
     *      Fail when Network is not Online
     * </b>
     * </pre>
     */
    public static int importUserList(String username, String apiKey, long wishlistRowId, ImportService importService, String message)
            throws DeviceNotOnlineException, MagicCardMarketMissingCredentials, InvalidURLExcepton {
        WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
        WishlistItem item;
        MKMWishlistClient client = new MKMWishlistClient(username, apiKey);
        int countCards = 0;
        int page = 1;
        Context context = MTGWishlist.getAppContext();
        int cardsPerPage = context.getResources().getInteger(R.integer.mkm_cards_per_page);
        int countSellStock = MagicCardMarketAPI.getCountCards(context, MTGWishlist.isFreeMode());

        // Despite the name, page counts cards: it starts at 1 and advances by cardsPerPage, so it
        // stops once it passes the count reported by getCountCards, or earlier on an empty page.
        while (page <= countSellStock) {
            List<WishlistItem> list = client.getSellsStock(page);
            // An empty page ends the import, so a page that fails to load and comes back empty
            // also stops it silently with the cards counted so far.
            if (list.size() == 0) {
                break;
            }
            LoggerMTGWishlist.debug("ImportedItem (page) userId: " + username);
            for (WishlistItem currentItem : list) {
                item = currentItem;
                item.setWishlistId(wishlistRowId);
                LoggerMTGWishlist.debug("ImportedItem: " + item.getDescribedItem());
                // Each item is written as soon as it is read, so cards imported before a later
                // failure stay in the wishlist.
                dataSource.insertOrUpdateWishlistItem(item, false);
                countCards++;
            }

            if (importService != null) {
                importService.sendNotification(message, context.getString(R.string.imported_cards, countCards));
            }

            // The online check follows the page already stored, so going offline aborts with the
            // exception while earlier pages remain saved.
            page += cardsPerPage;
            if (!MTGURLHelper.isOnline()) {
                throw new DeviceNotOnlineException();
            }
        }
        return countCards;
    }

    /**
     * Use <i>User Name</i> to retrieve <i>User ID</i>
     *
     * @param userName
     * @return UserID if available, empty otherwise
     * @throws IOException
     */
    @TargetApi(9)
    public static String getUserIdFromUserName(String userName) throws IOException {
        String url = String.format(MKM_USER_SEARCH, userName);

        String id = "";
        try {
            LoggerMTGWishlist.debug("getUserIdFromUserName: " + url);
            Document doc = MTGURLHelper.getDocumentFromUrl(url);
            // Every link to a seller chart is a candidate, and only the one whose text equals the
            // user name ignoring case supplies the id.
            Elements a_list = doc.getElementsByAttributeValueContaining("href", MKM_USER_HREF_PREFIX);
            for (Element a_tag : a_list) {
                String userName_pattern = a_tag.text();
                if (userName_pattern.equalsIgnoreCase(userName)) {
                    String href_value = a_tag.attr("href");
                    if (href_value.contains(MKM_USER_HREF_PREFIX)) {
                        // The id is whatever follows the prefix; with several matching links the
                        // last one wins, and with none the result stays empty.
                        id = href_value.substring(MKM_USER_HREF_PREFIX.length(), href_value.length());
                    }
                }
            }
        } catch (DeviceNotOnlineException e) {
            LoggerMTGWishlist.debug("ImportMkm Device not online");
            throw new IOException("Device not online");
        } catch (IOException e) {
            LoggerMTGWishlist.debug("ImportMkm IOException error " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LoggerMTGWishlist.warning("ImportMkm Error gettingCardlistFromPage " + e.getMessage(), e);
            // strict backward compatibility
            if (CompatibilityUtils.isIOExceptionAvailable()) {
                throw new IOException(e);
            } else {
                throw new IOException(e.getMessage());
            }

        }
        return id;
    }

    /**
     * From page using Jsoup's elements parsing mechanism, retrieve all elements within JScript "wrapping function"
     * by processing each single row
     * {@link #importCardName(org.jsoup.nodes.Element, WishlistItem) importCardName},
     * {@link #importCardLanguage(org.jsoup.nodes.Element, WishlistItem) importCardLanguage},
     * {@link #importCardRarity(org.jsoup.nodes.Element, WishlistItem) importCardRarity}, ...<br>
     * <p/>
     *
     * @param userId
     * @param page
     * @return items found on the page, empty on errors
     */
    public static List<WishlistItem> getCardlistFromPage(String userId, int page) throws DeviceNotOnlineException {
        List<WishlistItem> cardList = new ArrayList<WishlistItem>();
        String documentUrl = String.format(MKM_USER_CARD_LIST, userId, Integer.toString(page));
        WishlistItem item;

        // Checked before the fetch so an offline device throws to the caller instead of being
        // logged and returning an empty list.
        if (!MTGURLHelper.isOnline()) {
            throw new DeviceNotOnlineException();
        }
        try {
            Document doc = MTGURLHelper.getDocumentFromUrl(documentUrl);
            Elements tr_list = doc.getElementsByAttributeValueContaining("class", ROW_VALUE);
            int columnIndex;
            for (Element tr : tr_list) {
                Elements td_list = tr.children();
                // Column positions are fixed by the COLUMN_INDEX constants, so a change in the
                // page table layout shifts every field silently.
                columnIndex = 0;
                // The placeholder name marks rows where no name cell was found, such as header
                // rows, which are dropped below.
                item = new WishlistItem(DEFAULT_ITEM_NAME);
                item.setInsertionDate(new Date().getTime());
                for (Element td_tag : td_list) {
                    switch (columnIndex) {
                        case COLUMN_INDEX_CARD_NAME:
                            importCardName(td_tag, item);
                            break;
                        case COLUMN_INDEX_CARD_SET:
                            importCardExpansionSet(td_tag, item);
                            break;
                        case COLUMN_INDEX_CARD_RARITY:
                            importCardRarity(td_tag, item);
                            break;
                        case COLUMN_INDEX_CARD_LANGUAGE:
                            importCardLanguage(td_tag, item);
                            break;
                        case COLUMN_INDEX_CARD_CONDITION:
                            importCardCondition(td_tag, item);
                            break;
                        case COLUMN_INDEX_CARD_SPECIAL:
                            importCardSpecial(td_tag, item);
                            break;
                        case COLUMN_INDEX_CARD_COMMENTS:
                            importCardComments(td_tag, item);
                            break;
                        case COLUMN_INDEX_CARD_PRICE:
                            importCardPrice(td_tag, item);
                            break;
                        case COLUMN_INDEX_CARD_QTY:
                            importCardQuantity(td_tag, item);
                            break;
                    }
                    columnIndex++;
                }

                // avoid Table rows which are not useful as items
                if (!DEFAULT_ITEM_NAME.equals(item.getCardName())) {
                    cardList.add(item);
                }
            }
        } catch (DeviceNotOnlineException e) {
            LoggerMTGWishlist.debug("ImportMkm Device not online");
        } catch (IOException e) {
            LoggerMTGWishlist.debug("ImportMkm IOException error " + e.getMessage());
        } catch (Exception e) {
            LoggerMTGWishlist.warning("ImportMkm Error gettingCardlistFromPage " + e.getMessage(), e);
        }
        return cardList;
    }

    /**
     * Import information related to
     * <ul>
     * <li>Foil
     * <li>Play SET (x4 the quantity)
     * <li>Altered
     * <li>Signed
     * </ul>
     *
     * @param td_tag
     * @param item
     */
    private static void importCardSpecial(Element td_tag, WishlistItem item) {
        Elements span_list = getElementsWithWrappedFunction("img", td_tag);
        String specialString;
        for (Element span_tag : span_list) {
            String value_with_function = getWrappingAttributeValue(span_tag);
            specialString = getWrappedValue(value_with_function);
            if (SPECIAL_FOIL.equalsIgnoreCase(specialString)) {
                item.setFoil(true);
            } else if (SPECIAL_PLAYSET.equalsIgnoreCase(specialString)) {
                // Playset multiplies the quantity already held by 4; the quantity column comes
                // later and multiplies again, e.g. 1 from a fresh item times 4, then 3 listed
                // gives 12.
                item.setQty(item.getQty() * 4);
            } else if (SPECIAL_SIGNED.equalsIgnoreCase(specialString)) {
                item.setSigned(true);
            } else if (SPECIAL_ALTERED.equalsIgnoreCase(specialString)) {
                item.setAltered(true);
            }
        }
    }

    /**
     * Set Rarity for Item Definition basing on MKM code/value.<br>
     * <br>
     * Given MKM 's codes
     *
     * @param item           where to set Rarity
     * @param rarityStringMKM to translate in Rarity from available {@link Rarity} values
     */
    public static void setRarity(WishlistItem item, String rarityStringMKM) {
        final Rarity iRarity = Rarity.getRarityFromMKMCode(rarityStringMKM);
        // A known rarity always overwrites; an unknown code only writes when the item has no
        // rarity yet, so it never erases a rarity set earlier.
        if (Rarity.EMPTY != iRarity || item.getRarity() == null) {
            // TSB
            if ("time shifted".equalsIgnoreCase(rarityStringMKM)) {
                // MKM has a specific Expansion TSB - Timeshifted and set its Rarity
                item.setExpansion("TSB");
                item.setRarity(Rarity.RARE);
            } else {
                item.setRarity(iRarity);
            }
        }
    }

    /**
     * Import Rarity related information
     *
     * @param td_tag
     * @param item
     */
    private static void importCardRarity(Element td_tag, WishlistItem item) {
        Elements span_list = getElementsWithWrappedFunction("img", td_tag);
        String rarityStringMKM;
        for (Element span_tag : span_list) {
            String value_with_function = getWrappingAttributeValue(span_tag);
            rarityStringMKM = getWrappedValue(value_with_function);
            setRarity(item, rarityStringMKM);
        }
    }

    /**
     * Extracting the "Price without PPU" out of
     * (PPU:<i>Price</i>)
     *
     * @param priceMKMString
     * @return Price without PPU
     */
    private static String getPriceWithoutPPU(String priceMKMString) {
        final String PPU = "(PPU:";
        // Substring removing "PPU" + extra parenthesis
        String priceWithoutPPU = priceMKMString.substring(PPU.length(), priceMKMString.length() - 1);
        return priceWithoutPPU.trim();
    }

    private static String removeCurrency(String priceMKM) {
        // drop the trailing currency symbol
        String priceWithoutCurrency = priceMKM.substring(0, priceMKM.length() - 1);
        // Plain number without any currency
        return priceWithoutCurrency.trim();
    }

    /**
     * Import Price<br>
     *
     * @param td_tag
     * @param item
     */
    private static void importCardPrice(Element td_tag, WishlistItem item) {
        Elements div_list = td_tag.select("div");
        String priceStringMKM = "";
        if (div_list.size() > 0) {
            // More then one price/qty combinations, the last one is kept
            for (Element div_tag : div_list) {
                String value_with_function = getPriceWithoutPPU(div_tag.text());
                priceStringMKM = value_with_function;
            }
        } else {
            priceStringMKM = td_tag.text().trim();
        }
        // A decimal comma becomes a point before parsing, so "1,50" is read as 1.5.
        double cardPrice = TCGFormatTypeUtils.setDoubleField(((removeCurrency(priceStringMKM)).replaceAll(",", ".")));
        if (TCGCurrency.isCustomCurrencyNeeded()) {
            TCGCurrency targetCurrency = TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext());
            try {
                cardPrice = TCGCurrency.getConvertedCurrencyUsingCustom(MTGWishlist.getAppContext(), cardPrice,
                        StoreMode.MKM.getCurrency(), targetCurrency);
            } catch (TCGWishlistException e) {
                LoggerMTGWishlist.warning("Error converting Currencies: " + e.getMessage(), e);
            }
        }
        item.setValue(cardPrice);
    }

    /**
     * Import COMMENT related information<br>
     * Value will be merged with current value
     *
     * @param td_tag
     * @param item
     */
    private static void importCardComments(Element td_tag, WishlistItem item) {
        String tdText = td_tag.text();
        String value = item.getNotes();
        if (value.length() > 0) {
            // New comment text goes first and earlier notes, such as border notes from the set
            // column, follow after a space.
            tdText += NOTES_SEPARATOR + value;
        }
        item.setNotes(tdText.trim());
    }

    /**
     * Import Quantity related information
     *
     * @param td_tag
     * @param item
     */
    private static void importCardQuantity(Element td_tag, WishlistItem item) {
        int qty = 0;
        try {
            qty = Integer.valueOf(td_tag.text());
            int prevQty = item.getQty();
            // Value could be already set by Playset (x4)
            if (prevQty > 0) {
                qty *= prevQty;
            }
            item.setQty(qty);
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error getting quantity", e);
        }
    }

    /**
     * Import Condition related information
     * <p/>
     * <br>
     *
     * @param td_tag   HTML td element
     * @param cardItem {@link WishlistItem} to update
     * @see WishlistItem
     */
    private static void importCardCondition(Element td_tag, WishlistItem cardItem) {
        Elements span_list = getElementsWithWrappedFunction("img", td_tag);
        for (Element span_tag : span_list) {
            LoggerMTGWishlist.debug("importMKM tagName: " + span_tag.tagName());
            String value_with_function = getWrappingAttributeValue(span_tag);
            final String condition = getWrappedValue(value_with_function);

            final CardCondition conditionEnum = CardCondition.getConditionFromMKMValue(condition);
            LoggerMTGWishlist.debug("importMKM condition: " + conditionEnum);
            cardItem.setCondition(conditionEnum);
        }
    }

    /**
     * Import Language related information.
     * <br>
     *
     * @param td_tag        HTML td element
     * @param item
     */
    private static void importCardLanguage(Element td_tag, WishlistItem item) {
        Elements span_list = getElementsWithWrappedFunction("span", td_tag);
        for (Element span_tag : span_list) {
            String value_with_function = getWrappingAttributeValue(span_tag);
            String language = getWrappedValue(value_with_function);
            try {
                item.setLanguage(Language.getLanguageFromCode(language));
            } catch (Exception e) {
                LoggerMTGWishlist.debug("Error setting language: " + language);
            }

        }
    }

    /**
     * Import Card name related information.
     * <br>
     *
     * @param td_tag        HTML td element
     * @param item
     */
    private static void importCardName(Element td_tag, WishlistItem item) {
        Elements span_list = td_tag.children();
        for (Element span_tag : span_list) {
            if ("a".equalsIgnoreCase(span_tag.tagName())) {
                String cardname = span_tag.text().replaceAll(" // ", "/");
                // The name is lower-cased as a whole when it contains æ, so "Æther Vial" becomes
                // "AEther vial".
                if (cardname.toLowerCase(Locale.US).contains("\u00e6")) {
                    cardname = cardname.toLowerCase(Locale.US).replace("\u00e6", "AE");
                }
                // fix MKM card names eg AEtha (Version 2)
                if (cardname.toLowerCase(Locale.US).contains("(version")) {
                    // Cuts from the first "(version" on, so "AEtha (Version 2)" becomes "AEtha".
                    cardname = cardname.substring(0, cardname.toLowerCase(Locale.US).indexOf("(version")).trim();
                }
                item.setCardName(cardname);
            }
        }
    }

    /**
     * Normalize a card name as written by MKM:
     * <ul>
     * <li><b>æ</b> is replaced by AE (the name is lower-cased when it occurs)
     * <li>' // ' between double faces is replaced by '/'
     * <li>a trailing "(Version ...)" is removed
     * <li>backslashes are removed
     * </ul>
     *
     * @return the normalized name
     */
    public static String unescapeMKMString(String textMKM) {
        String cardname = textMKM;
        // The æ replacement is done both before and after joining double faces; the second pass
        // only acts if the first did not.
        if (cardname.toLowerCase(Locale.US).contains("\u00e6")) {
            cardname = cardname.toLowerCase(Locale.US).replace("\u00e6", "AE");
        }
        // Names on MKM between double faces are separated with ' // '
        cardname = cardname.replaceAll(" // ", "/");
        if (cardname.toLowerCase(Locale.US).contains("\u00e6")) {
            cardname = cardname.toLowerCase(Locale.US).replace("\u00e6", "AE");
        }

        // remove version suffix eg (Version 2)
        if (cardname.toLowerCase(Locale.US).contains("(version")) {
            cardname = cardname.substring(0, cardname.toLowerCase(Locale.US).indexOf("(version")).trim();
        }

        // MKM uses \' for ' in card names, so just remove \
        cardname = cardname.replaceAll("\\\\", "");
        return cardname;
    }


    public static void setWishlistItemExpansion(String expansionSetName, WishlistItem item) {

        String expansionSetCode = expansionSetName;
        // Set NOTES on WishlistItem with specific set
        if (EXPANSION_SET_FOURTH_BB.equalsIgnoreCase(expansionSetCode)) {
            expansionSetCode = EXPANSION_SET_FOURTH;
            String notes = "Black Border " + item.getNotes();
            item.setNotes(notes.trim());
        } else if (EXPANSION_SET_RELEASE.equalsIgnoreCase(expansionSetCode)) {
            expansionSetCode = EXPANSION_SET_PRE_RELEASE;
        } else if (EXPANSION_SET_WHITE_BORDER.equalsIgnoreCase(expansionSetCode)) {
            expansionSetCode = EXPANSION_SET_FOURTH;
            // No space follows the set name here, so existing notes run straight on after it.
            String notes = EXPANSION_SET_WHITE_BORDER + item.getNotes();
            item.setNotes(notes.trim());
        } else if (EXPANSION_SET_BLACK_BORDER.equalsIgnoreCase(expansionSetCode)) {
            String notes = EXPANSION_SET_BLACK_BORDER + item.getNotes();
            expansionSetCode = EXPANSION_SET_FOURTH;
            item.setNotes(notes.trim());
        }
        // Time Spiral is set by code directly instead of through the expansion lookup.
        if (expansionSetCode.equalsIgnoreCase("Time Spiral")) {
            item.setExpansion("TSP");
        } else {
            try {
                WishlistCardsDataSource datasource = WishlistCardsDataSource.getInstance(false);
                ExpansionSetHolder expansionSetHolder = datasource.getExpansionFromMKMCode(expansionSetCode);
                item.setExpansion(expansionSetHolder);
            } catch (Exception e) {
                LoggerMTGWishlist.warning("Error setting expansion: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Import Edition related information.
     * <br>
     *
     * @param td_tag HTML td element
     * @param item
     */
    private static void importCardExpansionSet(Element td_tag, WishlistItem item) {
        Elements span_list = getElementsWithWrappedFunction("span", td_tag);
        for (Element span_tag : span_list) {
            String value_with_function = getWrappingAttributeValue(span_tag);
            // Name of the Set (Es: Abyss)
            String expansionName = getWrappedValue(value_with_function);
            setWishlistItemExpansion(expansionName, item);
        }
    }

    /**
     * Values for cells are represented on page using a JScript function. <br>
     * They occur on each &lt;span&gt; element
     *
     * <pre>
     *  "padding:0pt 2pt 0pt 2pt;" name="Abyss" id="Abyss" 
     *  src="https://www.magiccardmarket.eu/static/images/expansion/Abyss_R.gif"
     *  hspace="2" onmouseover="showMsgBox('Abyss');"
     *  onmouseout="MM_swapImgRestore();return nd();"
     * </pre>
     *
     * @param value_with_function
     * @return Formatted value
     */
    private static String getWrappedValue(String value_with_function) {
        if (value_with_function != null && value_with_function.length() != 0) {
            // Removing showMsgBox(' and the trailing ');
            String value_without_comas = value_with_function.substring(WRAPPING_FUNCTION.length(),
                    value_with_function.length() - 3);
            return unescapeMKMString(value_without_comas);
        } else {
            return "";
        }
    }

    /**
     * Values for cells are represented on page using a JScript function. <br>
     * See for example top cards list @ http://www.magiccardmarket.eu
     *
     * <pre>
     * &lt;span onmouseover="showMsgBox('+1/+2 Counter');"... \
     * &lt;img style="width: 15px; height: 15px;" src="http://images.magiccardmarket.eu/icon/shadowmoor_c.gif"/&gt;
     * </pre>
     *
     * @param span_tag HTML tag where to search for element
     * @return
     */
    private static String getWrappingAttributeValue(Element span_tag) {
        return span_tag.attr("onmouseover");
    }

    /**
     * Find all wrapping element. <br>
     *
     * <pre>
     * <span onmouseover="showMsgBox('+ 1/+0');".../>
     * <a> mouseover</a>
     * </pre>
     *
     * @param elementName : img, span, a
     * @param td_tag
     * @return
     */
    private static Elements getElementsWithWrappedFunction(String elementName, Element td_tag) {
        // Selects only elements of the given tag that carry an onmouseover attribute, e.g.
        // "img[onmouseover]".
        String wrappedAttribute = String.format("[%s]", "onmouseover");
        return td_tag.select(elementName + wrappedAttribute);
    }

    /**
     * Retrieve Weekly Top Items<br/>
     *
     * @return List of the Card of the week
     */
    public static List<WishlistItem> getTopCardList() {
        List<WishlistItem> cardList = new ArrayList<WishlistItem>();
        WishlistItem item;
        try {
            String url = MKM_TOP_ITEMS;
            Document doc = MTGURLHelper.getDocumentFromUrl(url);
            Elements table_list = doc.getElementsByTag("table");
            for (Element table_tag : table_list) {
                // Only tables whose text includes the weekly top heading are read; all others are
                // skipped.
                Elements table_elements = table_tag.getElementsContainingText("Weekly TOP-ITEMS");
                if (table_elements.size() == 0) {
                    continue;
                }
                Elements tr_list = table_tag.getElementsByAttributeValueContaining("class", ROW_VALUE);
                int columnIndex;
                for (Element tr_tag : tr_list) {
                    Elements td_list = tr_tag.children();

                    columnIndex = 0;
                    item = new WishlistItem(DEFAULT_ITEM_NAME);
                    item.setInsertionDate(new Date().getTime());
                    for (Element td_tag : td_list) {
                        // Top list rows use their own column positions, and only set, name and
                        // price are read.
                        switch (columnIndex) {
                            case TOP_CARDS_INDEX_SET:
                                importCardExpansionSet(td_tag, item);
                                break;
                            case TOP_CARDS_INDEX_CARD_NAME:
                                importCardName(td_tag, item);
                                break;
                            case TOP_CARDS_INDEX_PRICE:
                                importCardPrice(td_tag, item);
                                break;
                        }
                        columnIndex++;
                    }
                    if (!DEFAULT_ITEM_NAME.equals(item.getCardName())) {
                        cardList.add(item);
                    }
                }
            }
        } catch (DeviceNotOnlineException e) {
            LoggerMTGWishlist.debug("Device offline");
        } catch (Exception e) {
            LoggerMTGWishlist.debug(e);
        }
        return cardList;
    }

    public static String getTopListPreferenceKey() {
        return "KEY_MKM_TOP_LIST";
    }
}
