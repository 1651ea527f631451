/*
 * Looks up a wishlist card on a store's search page and stores its cheapest and most expensive
 * regular and foil prices, conditions and product links on the item. setValues drives the flow:
 * getCHFEntryListFromCardName downloads the page and parses each product card with jsoup into a
 * CHFEntry, then handleCHFList picks the first entry whose title matches the card and whose set
 * name matches the expansion holder, and writes its prices. getLink, getPreferredValue and
 * updateActualWishlistView only read the fields that handleCHFList wrote on the item, so they show
 * the result of the last setValues call. CHF_EMPTY_CONDITION marks a finish that has a single
 * price and hides its expensive row in the view.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.view.View;
import android.widget.TextView;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.stores.link.TcgChannelFireball;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Each override casts the generic TCG item and expansion holder to the app's WishlistItem and
 * ExpansionSetHolder, so passing any other subtype throws ClassCastException at the cast.
 */
public final class ChannelFireball extends TcgChannelFireball implements TCGStoreMode {


    // ====================
    //         CONST
    // ====================

    private static final String CHF_START_URL = "https://shop.channelfireball.com";

    // from CHF search
    private static final String TAG_NAME_ARTICLE = "div";
    /**
     * Read on each div and on its children; every class test below uses substring containment, so
     * an element with several classes still matches.
     */
    private static final String ATTRIBUTE_NAME_CLASS = "class";
    /**
     * Substring looked for in anchor hrefs to pick the product page link; anchors without it are
     * ignored.
     */
    private static final String ATTRIBUTE_VALUE_SINGLES = "products";
    private static final String ATTRIBUTE_NAME_HREF = "href";
    /**
     * Class substring of the card title element; only the first matching element's text is used.
     */
    private static final String ATTRIBUTE_VALUE_TITLE = "productCard__title";
    private static final String ATTRIBUTE_VALUE_PRICING = "productCard__price";
    /**
     * Class substring of the set name element, compared later with the expansion holder's
     * description.
     */
    private static final String ATTRIBUTE_VALUE_EXPANSION_SET = "productCard__setName";
    /**
     * Class substring that marks one product card div; each matching div becomes one CHFEntry.
     */
    private static final String ATTRIBUTE_VALUE_PRODUCT = "productCard__card";

    /**
     * Suffix of a variant title that marks a foil variant; it is removed from the stored
     * condition.
     */
    private static final String TITLE_VALUE_FOIL = " Foil";
    /**
     * Language treated as the default, so no language suffix is added to the condition.
     */
    private static final String ENGLISH_LANGUAGE = "English";
    /**
     * Sentinel stored as the expensive condition when a finish has one distinct price;
     * updateActualWishlistView compares against it to hide the expensive row.
     */
    public static final String CHF_EMPTY_CONDITION = "empty_condition";

    // ====================
    //        METHODS
    // ====================

    private static void handleCHFList(List<CHFEntry> CHFSearchEntryList, WishlistItem item,
            ExpansionSetHolder expansionSetHolder) {
        // No parsed entries at all, so the item's prices are reset to CARD_NOT_FOUND.
        if (CHFSearchEntryList == null || CHFSearchEntryList.size() == 0) {
            item.resetCHFValues(ConstantsUtils.Prices.CARD_NOT_FOUND);
        } else {
            // loop all the Elements to gather the valuable information of the regular card price and the lowest card price
            boolean foundProperPrice = false;
            for (CHFEntry CHFSearchEntry : CHFSearchEntryList) {
                // process and set the value to the objects
                String itemCardName = item.getCardName().toLowerCase(Locale.US);
                // An entry matches when its title begins with the full card name, or, for a double
                // card, when the title contains the left-side name anywhere.
                if (CHFSearchEntry.title.startsWith(itemCardName) ||
                        (item.isDoubleCard() &&
                                CHFSearchEntry.title.contains(
                                        item.getCardNameTwoFaceLeftSide().toLowerCase(Locale.US)))) {

                    String CHFSearchEntryExpansion =
                            CHFSearchEntry.exp.trim().toLowerCase(Locale.US);
                    // Both set names go through cleanString and are then compared ignoring case; a
                    // card printed in several sets yields several entries, and this check keeps
                    // only the one for the holder's set.
                    CHFSearchEntryExpansion =
                            MTGURLHelper.cleanString(CHFSearchEntryExpansion);
                    String currentExpansion =
                            expansionSetHolder.getChannelFireballLowerDescription().toLowerCase(
                                    Locale.US);
                    currentExpansion = MTGURLHelper.cleanString(currentExpansion);
                    if (currentExpansion.equalsIgnoreCase(CHFSearchEntryExpansion)) {
                        // Set before any prices are read, so a matching entry with no price chips
                        // still counts as found and skips the CARD_NOT_FOUND reset below.
                        foundProperPrice = true;
                        // Keyed by the foil flag, so there are at most two records: one for
                        // regular and one for foil.
                        Map<Boolean, ChfWishlistUiRecord> recordMap = new HashMap<>();
                        List<CHFEntry.CHFMainInfo> stateList = CHFSearchEntry.stateList;
                        if (stateList.size() > 0) {
                            // Runs only when the entry has at least one chip, and always before
                            // either finish's setters below.
                            item.resetCHFValues();
                            // first, collect cheapest and most expensive, separated by foil or not
                            for (CHFEntry.CHFMainInfo pair : stateList) {
                                // The first chip of a finish seeds both cheapest and expensive
                                // with the same object.
                                ChfWishlistUiRecord ui = recordMap.get(pair.foil);
                                if (ui == null) {
                                    ui = new ChfWishlistUiRecord();
                                    ui.cheapest = pair;
                                    ui.expensive = pair;
                                    recordMap.put(pair.foil, ui);
                                }
                                double newPrice = TCGFormatTypeUtils.setDoubleField(pair.price);
                                // Comparisons are strict, so ties keep the earlier chip. Example:
                                // regular chips 2.00, 1.50, 3.00 give cheapest 1.50 and expensive
                                // 3.00, while chips 2.00, 2.00 leave both on the first chip.
                                if (newPrice < TCGFormatTypeUtils.setDoubleField(ui.cheapest.price)) {
                                    ui.cheapest = pair;
                                }
                                if (newPrice > TCGFormatTypeUtils.setDoubleField(ui.expensive.price)) {
                                    ui.expensive = pair;
                                }
                            }
                            for (Map.Entry<Boolean, ChfWishlistUiRecord> recordEntry : recordMap.entrySet()) {
                                // then, manage prices and conditions in the card
                                ChfWishlistUiRecord ui = recordEntry.getValue();
                                // getLanguage keeps only the last word, and the condition gets ",
                                // <language>" appended unless that word is empty or English; a
                                // language ending in "Japanese" on a "Near Mint" chip gives "Near
                                // Mint, Japanese".
                                final String cheapLang = getLanguage(ui.cheapest.language);
                                final String expensiveLang = getLanguage(ui.expensive.language);
                                final String cheapCond = isEnglishCondition(cheapLang) ?
                                        ui.cheapest.condition : ui.cheapest.condition + ", " + cheapLang;
                                final String expensiveCond = isEnglishCondition(expensiveLang) ?
                                        ui.expensive.condition :
                                        ui.expensive.condition + ", " + expensiveLang;
                                // A true key selects the foil fields; false selects the regular
                                // ones.
                                if (recordEntry.getKey()) { // isFoil
                                    item.setChfFoilLink(CHFSearchEntry.link);
                                    item.setChfFoilCheapCondition(
                                            cheapCond);
                                    item.setChfFoilCheapPrice(
                                            TCGFormatTypeUtils.setDoubleField(ui.cheapest.price));
                                    // Reference comparison: the same object means the finish has
                                    // only one distinct price, as in the tie case above.
                                    if (ui.cheapest != ui.expensive) {
                                        item.setChfFoilExpensiveCondition(
                                                expensiveCond);
                                        item.setChfFoilExpensivePrice(
                                                TCGFormatTypeUtils.setDoubleField(ui.expensive.price));
                                    } else {
                                        // only one price: no separate expensive value
                                        item.setChfFoilExpensiveCondition(
                                                CHF_EMPTY_CONDITION);
                                        // The sentinel condition and a zero price together signal
                                        // that there is no separate expensive value.
                                        item.setChfFoilExpensivePrice(0);
                                    }
                                } else {
                                    item.setChfNormalLink(CHFSearchEntry.link);
                                    item.setChfNormalCheapCondition(
                                            cheapCond);
                                    item.setChfNormalCheapPrice(
                                            TCGFormatTypeUtils.setDoubleField(ui.cheapest.price));
                                    if (ui.cheapest != ui.expensive) {
                                        item.setChfNormalExpensiveCondition(
                                                expensiveCond);
                                        item.setChfNormalExpensivePrice(
                                                TCGFormatTypeUtils.setDoubleField(ui.expensive.price));
                                    } else {
                                        // only one price: no separate expensive value
                                        item.setChfNormalExpensiveCondition(
                                                CHF_EMPTY_CONDITION);
                                        item.setChfNormalExpensivePrice(0);
                                    }
                                }
                            }
                        }
                        // always break to not continue searching
                        break;
                    }
                }
            }
            // Reached when no entry matched both the name and the set, including when no title
            // matched at all.
            if (!foundProperPrice) {
                item.resetValues(ConstantsUtils.Prices.CARD_NOT_FOUND, StoreMode.CHF);
            }
        }
    }

    /**
     * Returns the trimmed text after the last space, for example "Near Mint Japanese" becomes
     * "Japanese"; a single word, or a string whose only space is at index 0, comes back unchanged,
     * and null or empty is returned as is.
     */
    private static String getLanguage(String language) {
        if (language != null && language.length() != 0) {
            int lastWhitespace = language.lastIndexOf(" ");
            if (lastWhitespace > 0) {
                language = language.substring(lastWhitespace, language.length()).trim();
            }
        }
        return language;
    }

    /**
     * Null, empty or "English" in any case counts as English, which means no language suffix on
     * the condition.
     */
    private static boolean isEnglishCondition(String conditionString) {
        return conditionString == null || conditionString.length() == 0 ||
                conditionString.equalsIgnoreCase(ENGLISH_LANGUAGE);
    }

    /**
     * Fetches the search page for the card and turns each product card into a CHFEntry with title,
     * set name, link and price chips; returns an empty list when the helper yields no document.
     */
    private static List<CHFEntry> getCHFEntryListFromCardName(
            WishlistItem item)
            throws DeviceNotOnlineException, IOException {
        ArrayList<CHFEntry> entryList = new ArrayList<>();
        Document doc;
        try {
            // The card name from getCardNameCHF is inserted as given into the JSON title filter of
            // the search query.
            String url = String.format(
                    "https://channelfireball.com/magic_the_gathering/search?filter={\"product\":{\"title\":\"%s\"}}",
                    item.getCardNameCHF());
            doc = MTGURLHelper.getDocumentFromUrl(url);
        } catch (IOException e) {
            // Only socket timeouts and socket errors are retried, once, and only when isOnline
            // reports a connection; any other IOException, or a failure of the retry, reaches
            // setValues, which records ERROR_GETTING_PRICE.
            if (e instanceof SocketTimeoutException || e instanceof SocketException) {
                // try again if there is Internet
                if (MTGURLHelper.isOnline()) {
                    try {
                        String url = String.format(
                                "https://channelfireball.com/magic_the_gathering/search?filter={\"product\":{\"title\":\"%s\"}}",
                                item.getCardNameCHF());
                        doc = MTGURLHelper.getDocumentFromUrl(url);
                    } catch (IOException e1) {
                        throw e1;
                    }
                } else {
                    // Throw exception and end
                    throw e;
                }
            } else {
                throw e;
            }
        }
        // no document, nothing to parse
        if (doc == null) {
            return entryList;
        }
        Elements mainElement;
        // getElementsByTag returns nested divs as well, but only those whose class contains the
        // product card marker are used.
        Elements elements = doc.getElementsByTag(TAG_NAME_ARTICLE);
        for (int i = 0; i < elements.size(); i++) {
            Element listingChildren = elements.get(i);
            String classNameAttr = listingChildren.attr(ATTRIBUTE_NAME_CLASS);
            // Each card div gives one entry even when parts are absent, leaving the unmatched
            // fields null.
            if (classNameAttr.contains(ATTRIBUTE_VALUE_PRODUCT)) {
                CHFEntry entry = new CHFEntry();
                LoggerMTGWishlist.debug("CHF Article(" + i + ")");

                // take the title of the card (+ set data)
                mainElement = listingChildren.getElementsByAttributeValueContaining(
                        ATTRIBUTE_NAME_CLASS, ATTRIBUTE_VALUE_TITLE);
                if (mainElement.size() > 0) {
                    // Lowercased so that handleCHFList can compare it with the lowercased card
                    // name.
                    entry.title = mainElement.get(0).text().toLowerCase(Locale.ENGLISH);
                    LoggerMTGWishlist.debug("CHF Title:" + entry.title);
                }
                // take the link to buy the card and add it to the Entry, to show a link to the site
                mainElement = listingChildren.getElementsByTag("a");
                // Every anchor is checked, and the last one whose href contains the marker wins;
                // the href may be relative, which getLink later resolves.
                for (int j = 0; j < mainElement.size(); j++) {
                    String linkURL = mainElement.get(j).attr(ATTRIBUTE_NAME_HREF);
                    if (linkURL.contains(ATTRIBUTE_VALUE_SINGLES)) {
                        LoggerMTGWishlist.debug("CHF Link(" + j +
                                "): " + mainElement.get(j).attr(ATTRIBUTE_NAME_HREF) + " - " + mainElement.get(j).text());
                        entry.link = mainElement.get(j).attr(ATTRIBUTE_NAME_HREF);
                    }
                }
                // take the card prices for all the languages and conditions
                mainElement = listingChildren.getElementsByAttributeValueContaining(
                        ATTRIBUTE_NAME_CLASS, "productChip");
                // Each chip is one variant of the card, a condition with or without foil, and
                // carries its own price.
                for (Element column : mainElement) {
                    // price is given in cents
                    String price = column.attr("data-price");
                    if (!TextUtils.isEmpty(price)) {
                        try {
                            // The attribute holds cents, so "1250" becomes 12.5 and is stored as
                            // "12.5"; if parsing fails the raw text is kept.
                            double ammount = Double.valueOf(price) / 100;
                            price = Double.toString(ammount);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    CHFEntry.CHFMainInfo mainInfo = new CHFEntry.CHFMainInfo();
                    mainInfo.price = price;
                    mainInfo.condition = column.attr("data-varianttitle");
                    // For example "Near Mint Foil" becomes foil with condition "Near Mint";
                    // replaceAll takes a regex, and the constant has no special characters.
                    if (mainInfo.condition.contains(TITLE_VALUE_FOIL)) {
                        mainInfo.foil = true;
                        mainInfo.condition =
                                mainInfo.condition.replaceAll(TITLE_VALUE_FOIL, "");
                    } else {
                        mainInfo.foil = false;
                    }
                    // Double check if there is valid card
                    if (!TextUtils.isEmpty(mainInfo.condition)) {
                        entry.stateList.add(mainInfo);
                        LoggerMTGWishlist.debug("CHF Price: " + price);
                    }
                }
                // take the info of the expansion to check if its valid for showing prices
                mainElement = listingChildren.getElementsByAttributeValueContaining(
                        ATTRIBUTE_NAME_CLASS, ATTRIBUTE_VALUE_EXPANSION_SET);
                if (mainElement.size() > 0) {
                    // Raw text; it is trimmed, lowercased and cleaned only when compared in
                    // handleCHFList.
                    entry.exp = mainElement.get(0).text();
                    LoggerMTGWishlist.debug("CHF EXP: " + entry.exp);
                }
                // Entries keep page order, and handleCHFList stops at the first one that matches.
                entryList.add(entry);

            }
        }
        return entryList;
    }

    @Override
    public String getLink(TCGWishlistItem item) {
        WishlistItem wishlistItem = (WishlistItem) item;
        String link;
        // A foil item with no foil link falls back to the regular link.
        if (wishlistItem.isFoil() && !TextUtils.isEmpty(wishlistItem.getChfFoilLink())) {
            link = wishlistItem.getChfFoilLink();
        } else {
            link = wishlistItem.getChfNormalLink();
        }
        if (link != null && link.length() > 0) {
            // Relative hrefs are made absolute: "/products/x" and "products/x" both become the
            // base plus "/products/x", while links already starting with the base stay unchanged.
            if (!link.startsWith(CHF_START_URL)) {
                if (link.startsWith("/")) {
                    link = CHF_START_URL + link;
                } else {
                    link = CHF_START_URL + "/" + link;
                }
            }
        }
        // With no stored link at all, the search page for the card name is returned, so a link
        // always exists.
        if (link == null || !(link.length() > 0)) {
            link = String.format(Locale.US,
                    "https://channelfireball.com/magic_the_gathering/search?filter={\"product\":{\"title\":\"%s\"}}",
                    wishlistItem.getCardNameCHF());
        }
        return link;
    }

    @Override
    public String getLinkWithAnalytics(TCGWishlistItem item) {
        // Uses the same foil-or-regular choice and base-URL handling as getLink before URLUtils
        // adds its parameters.
        String link = getLink(item);
        return URLUtils.getLinkWithAnalytics(MTGWishlist.getAppContext(), link);
    }

    @Override
    public int getSeparatorPortraitResId() {
        return R.id.detailSeparatorPortraitCHF;
    }

    @Override
    public void setValues(TCGWishlistItem wishlistItem,
            TCGExpansionSetHolder tcgExpansionSetHolder) {
        // The casts sit outside the try, so a wrong item type throws here and is not caught below.
        WishlistItem item = (WishlistItem) wishlistItem;
        ExpansionSetHolder expansionSetHolder = (ExpansionSetHolder) tcgExpansionSetHolder;
        // Fetching must finish before handleCHFList; a DeviceNotOnlineException is only logged and
        // leaves the item's previous values unchanged.
        try {
            List<CHFEntry> list = getCHFEntryListFromCardName(item);
            handleCHFList(list, item, expansionSetHolder);
        } catch (DeviceNotOnlineException e) {
            // ignore here
            LoggerMTGWishlist.debug("Device not online: " + e.getMessage());
        } catch (IOException e) {
            // Also reached when the single retry after a socket error fails.
            LoggerMTGWishlist.debug("IOException filling CHF: " + e.getLocalizedMessage());
            item.resetCHFValues(ConstantsUtils.Prices.ERROR_GETTING_PRICE);
        } catch (Exception e) {
            // Any other failure during parsing or matching, such as an entry with no title, is
            // logged and recorded as ERROR_GETTING_PRICE.
            LoggerMTGWishlist.warning("Error filling CHF: " + e.getMessage(), e);
            item.resetCHFValues(ConstantsUtils.Prices.ERROR_GETTING_PRICE);
        }
    }

    @Override
    public void resetValue(TCGWishlistItem item, Double value) {
        ((WishlistItem) item).resetCHFValues(value);
    }

    @Override
    public int getPreferenceKeyShowResId() {
        return R.string.key_preference_show_chf;
    }

    @Override
    public int getLinearLayoutId() {
        return R.id.detailShowViewCHF;
    }

    /**
     * The foil cheapest price is used only for foil items that have a positive foil price;
     * otherwise the regular cheapest price is returned, which may be a reset value.
     */
    @Override
    public double getPreferredValue(TCGWishlistItem wishlistItem, boolean filterByProperCardCount) {
        WishlistItem item = (WishlistItem) wishlistItem;
        double value;
        if (item.isFoil() && item.getChfFoilCheapPrice() > 0) {
            value = item.getChfFoilCheapPrice();
        } else {
            value = item.getChfNormalCheapPrice();
        }
        return value;
    }

    @Override
    public void updateActualWishlistView(View actualView, TCGWishlistItem wishlistItem) {
        // Any exception is logged and the view keeps whatever was set before it occurred.
        try {
            WishlistItem item = (WishlistItem) wishlistItem;
            final TextView chfExpensivePrice = actualView.findViewById(R.id.detail_chfExpensiveTitle);
            final TextView chfExpensiveTitle = actualView.findViewById(R.id.detail_chfExpensiveLabel);
            final TextView chfExpensivePriceFoil = actualView.findViewById(R.id.detail_chfExpensiveFoilTitle);
            final TextView chfExpensiveTitleFoil = actualView.findViewById(R.id.detail_chfExpensiveFoilLabel);
            // Calc the cheapest values
            TextView textView = actualView.findViewById(R.id.detail_chfCheapTitle);
            // The regular cheapest price is always shown, while the foil cheapest row's visibility
            // is left to FragmentUtils based on its value.
            textView.setText(FormatTypeUtils.getValueWithCurrency(item.getChfNormalCheapPrice(),
                    StoreMode.CHF));
            FragmentUtils.setViewVisibilityBasedOnValue(
                    (TextView) actualView.findViewById(R.id.detail_chfCheapFoilTitle),
                    actualView.findViewById(R.id.detail_chfCheapFoilRow),
                    item.getChfFoilCheapPrice(), StoreMode.CHF);
            TCGFragmentUtils.setTextViewConditionLabel(
                    (TextView) actualView.findViewById(R.id.detail_chfCheapFoilLabel),
                    item.getChfFoilCheapCondition(),
                    R.string.label_chfFoilPriceCondition,
                    R.string.label_chfFoilPrice);
            // REGULAR
            TCGFragmentUtils.setTextViewConditionLabel(
                    (TextView) actualView.findViewById(R.id.detail_chfCheapLabel),
                    item.getChfNormalCheapCondition(),
                    R.string.label_chfPriceCondition,
                    R.string.label_chfPrice);


            // get if it's visible and the value of the expensive replaced price
            boolean valueForNormalIsPresent;
            boolean valueForFoilIsPresent;
            // The expensive row is visible only when the condition is non-empty and not the
            // single-price sentinel written by handleCHFList.
            if (item.getChfNormalExpensiveCondition() != null &&
                    item.getChfNormalExpensiveCondition().length() > 0 &&
                    !item.getChfNormalExpensiveCondition().equals(CHF_EMPTY_CONDITION)) {
                valueForNormalIsPresent = true;
            } else {
                valueForNormalIsPresent = false;
            }
            TCGImageUtils.setVisibility(chfExpensivePrice, valueForNormalIsPresent);
            TCGImageUtils.setVisibility(chfExpensiveTitle,
                    valueForNormalIsPresent);
            // The text and label are set only while the row is visible, so hidden rows keep their
            // old text.
            if (valueForNormalIsPresent) {chfExpensivePrice.setText(
                    FormatTypeUtils.getValueWithCurrency(item.getChfNormalExpensivePrice(), StoreMode.CHF));
                TCGFragmentUtils.setTextViewConditionLabel(chfExpensiveTitle,
                        item.getChfNormalExpensiveCondition(),
                        R.string.label_chfPriceCondition,
                        R.string.label_chfPrice);
            }

            // Same test for the foil finish, using the foil sentinel written by handleCHFList.
            if (item.getChfFoilExpensiveCondition() != null &&
                    item.getChfFoilExpensiveCondition().length() > 0 &&
                    !item.getChfFoilExpensiveCondition().equals(CHF_EMPTY_CONDITION)) {
                valueForFoilIsPresent = true;
            } else {
                valueForFoilIsPresent = false;
            }
            TCGImageUtils.setVisibility(chfExpensivePriceFoil, valueForFoilIsPresent);
            TCGImageUtils.setVisibility(chfExpensiveTitleFoil,
                    valueForFoilIsPresent);
            if (valueForFoilIsPresent) {
                chfExpensivePriceFoil.setText(
                        FormatTypeUtils.getValueWithCurrency(item.getChfFoilExpensivePrice(), StoreMode.CHF));
                TCGFragmentUtils.setTextViewConditionLabel(chfExpensiveTitleFoil,
                        item.getChfFoilExpensiveCondition(),
                        R.string.label_chfFoilPriceCondition,
                        R.string.label_chfFoilPrice);
            }

        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error updating Channel Fireball", e);
        }
    }

    // ====================
    //     INNER CLASSES
    // ====================

    protected static class ChfWishlistUiRecord {
        /**
         * Cheapest and most expensive chip for one finish; handleCHFList compares the two by
         * identity to detect a single price.
         */
        CHFEntry.CHFMainInfo cheapest;
        CHFEntry.CHFMainInfo expensive;
    }

    /**
     * One parsed product card from the search page.
     */
    protected static class CHFEntry {
        /**
         * Lowercased card title, or null when the card had no title element.
         */
        String title;
        /**
         * Raw set name text, or null when absent.
         */
        String exp;
        /**
         * Product href, possibly relative, or null when no anchor matched.
         */
        String link;
        /**
         * Price chips in page order; created empty so callers can add without a null check.
         */
        List<CHFMainInfo> stateList = new ArrayList<>();

        /**
         * One chip: its condition text, language text, price and foil flag.
         */
        protected static class CHFMainInfo {
            String condition;
            String language;
            /**
             * Price as a string in whole currency units after the cents conversion, or the raw
             * attribute text when conversion failed.
             */
            String price;
            /**
             * True when the variant title contained the foil suffix; handleCHFList uses it as the
             * map key.
             */
            boolean foil;
        }
    }

    @Override
    public String getLabel() {
        // Short fixed key for this store.
        return "chf";
    }
}
