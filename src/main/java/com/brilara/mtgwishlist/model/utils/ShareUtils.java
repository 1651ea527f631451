/*
 * Turns wishlist entries into plain-text messages for sharing: a detailed single-card report, a
 * compact per-card row, and a whole list with an optional totals header. Each public entry point
 * looks up the default SharedPreferences and reads share settings, falling back to boolean
 * resources, to decide which fields and which stores' price blocks appear. The private per-store
 * helpers append to the caller's StringBuilder in place and return it, while the callers decide
 * the order of stores and what separator follows each block. getListAsString calls getShareRowList
 * for each item and prepends getShareHeader once the running total is known, and getShareItem ends
 * with getShareFooter.
 */
package com.brilara.mtgwishlist.model.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.CardHolder;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.stores.AdventuresOn;
import com.brilara.mtgwishlist.model.utils.stores.BlackBorder;
import com.brilara.mtgwishlist.model.utils.stores.CardPlaceRu;
import com.brilara.mtgwishlist.model.utils.stores.CardShark;
import com.brilara.mtgwishlist.model.utils.stores.ChannelFireball;
import com.brilara.mtgwishlist.model.utils.stores.DeckTutor;
import com.brilara.mtgwishlist.model.utils.stores.MOTL;
import com.brilara.mtgwishlist.model.utils.stores.MagicCardMarket;
import com.brilara.mtgwishlist.model.utils.stores.TCGPlayer;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.utils.io.URLUtils;

import java.util.List;

/**
 * Static-only holder of formatting helpers; the three constants below are the only shared state
 * and fix the layout the helpers agree on.
 */
public class ShareUtils {
    /**
     * Appended after store blocks in row output; since each block already ends with a newline,
     * this gives a blank line and then two tabs before the next store's title.
     */
    private static final String STORE_DELIMITER = "\n\t\t";
    /**
     * Joins a label to its value, so a line reads label, colon, space, value.
     */
    private static final String PARAMETER_SEPARATOR = ": ";
    /**
     * Separates consecutive values that share one line, such as several prices of one store or
     * cost and type.
     */
    private static final String PRICE_SEPARATOR = " | ";

    /**
     * Throwing here stops instantiation even through reflection, since every member is static.
     */
    private ShareUtils() {
        throw new AssertionError();
    }

    /**
     * Builds the compact text for one card as used inside list shares. The head line is quantity,
     * name, bracketed expansion and parenthesized foil label, each present only when its
     * preference is on. For example, with all enabled, qty 2, name Opt, expansion M19 and a foil
     * item give "2 Opt [M19] (" plus the foil label and ")". Optional tab-indented notes and
     * language lines follow, then the enabled store blocks.
     */
    public static String getShareRowList(Context context, WishlistItem item) {
        StringBuilder result = new StringBuilder();
        Resources res = context.getResources();
        // Preferences are looked up on every call, so a list share reads them again for each item.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The link flag is read once and passed to every store helper, so one setting controls
        // whether all store URLs are appended.
        boolean link = sp.getBoolean(context.getString(R.string.key_preference_share_store_link), res.getBoolean(R.bool.default_preference_share_store_link));
        // The foil suffix needs both the preference and a foil item; otherwise it is an empty
        // string, so the concatenation below needs no branching.
        String foil = sp.getBoolean(context.getString(R.string.key_preference_share_foil), res.getBoolean(R.bool.default_preference_share_foil))
                && item.isFoil() ? " (" + context.getString(R.string.label_foil) + ")" : "";
        // Quantity carries its own trailing space, so when it is disabled the name starts the line
        // directly.
        String qty = sp.getBoolean(context.getString(R.string.key_preference_share_qty), res.getBoolean(R.bool.default_preference_share_qty))
                ? item.getQty() + " " : "";
        String s = sp.getBoolean(context.getString(R.string.key_preference_share_expansion), res.getBoolean(R.bool.default_preference_share_expansion))
                ? " [" + item.getExpansion() + "]" : "";
        // Assembled in the fixed order qty, name, expansion, foil; Java string concatenation
        // renders a null name or expansion as the text null.
        result.append(qty + item.getCardName() + s + foil + "\n");
        if (sp.getBoolean(context.getString(R.string.key_preference_share_notes), res.getBoolean(R.bool.default_preference_share_notes))) {
            result.append("\t" + context.getString(R.string.label_notes) + PARAMETER_SEPARATOR + item.getNotes() + "\n");
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_language), res.getBoolean(R.bool.default_preference_share_language))) {
            // The language value supplies a string resource id, resolved through Resources so the
            // language name is localized.
            result.append("\t" + context.getString(R.string.label_language) + PARAMETER_SEPARATOR + res.getString(item.getLanguage().getStringId()) + "\n");
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_custom), res.getBoolean(R.bool.default_preference_share_custom))) {
            // This custom-value line is not tab-indented and ends with a newline plus a tab, which
            // indents whatever follows it, typically the first store title.
            result.append(context.getString(R.string.label_value) + PARAMETER_SEPARATOR + FormatTypeUtils
                    .getValueWithCurrency(item, StoreMode.CUSTOM) + "\n\t");
        }
        // Store blocks appear in this fixed order: shareTCGP, shareAdvo, shareBB, shareCardShark,
        // shareMKM, shareCHF, shareMOTL, shareDT, shareCardplace; each of the first seven is
        // followed by STORE_DELIMITER.
        if (sp.getBoolean(context.getString(R.string.key_preference_share_tcgp), res.getBoolean(R.bool.default_preference_share_tcgp))) {
            shareTCGP(context, item, result, link);
            result.append(STORE_DELIMITER);
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_advo), res.getBoolean(R.bool.default_preference_share_advo))) {
            shareAdvo(context, item, result, link);
            result.append(STORE_DELIMITER);
        }

        if (sp.getBoolean(context.getString(R.string.key_preference_share_bb), res.getBoolean(R.bool.default_preference_share_bb))) {
            shareBB(context, item, result, link);
            result.append(STORE_DELIMITER);
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_cardshark), res.getBoolean(R.bool.default_preference_share_cardshark))) {
            shareCardShark(context, item, result, link);
            result.append(STORE_DELIMITER);
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_mkm), res.getBoolean(R.bool.default_preference_share_mkm))) {
            shareMKM(context, item, result, link);
            result.append(STORE_DELIMITER);
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_chf), res.getBoolean(R.bool.default_preference_share_chf))) {
            shareCHF(context, item, result, link);
            result.append(STORE_DELIMITER);
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_motl), res.getBoolean(R.bool.default_preference_share_motl))) {
            shareMOTL(context, item, result, link);
            result.append(STORE_DELIMITER);
        }
        // The last two blocks get no STORE_DELIMITER after them, so each starts directly after the
        // previous block's final newline.
        if (sp.getBoolean(context.getString(R.string.key_preference_share_dt), res.getBoolean(R.bool.default_preference_share_dt))) {
            shareDT(context, item, result, link);
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_cardplace), res.getBoolean(R.bool.default_preference_share_cardplace))) {
            shareCardplace(context, item, result, link);
        }
        return result.toString();
    }

    /**
     * Builds the detailed report for one card: metadata from the holders, the optional custom
     * value, condition and flag markers, the insertion date, each enabled store block, and finally
     * the footer. When controlList is false, the condition, altered and signed entries are left
     * out.
     */
    public static String getShareItem(Context context, WishlistItem card, CardHolder cardHolder, ExpansionSetHolder expansionSet,
                                      boolean controlList) {
        StringBuilder result = new StringBuilder();
        Resources res = context.getResources();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing card holder becomes an empty one so the getters below can still be called;
        // whatever they return is concatenated as is, and a null prints as the text null.
        if (cardHolder == null) {
            cardHolder = new CardHolder();
        }
        // A missing expansion holder is built from the item's own expansion string so the
        // expansion line still shows a name.
        if (expansionSet == null) {
            expansionSet = new ExpansionSetHolder();
            expansionSet.setExpansionName(card.getExpansion());
        }
        boolean link = sp.getBoolean(context.getString(R.string.key_preference_share_store_link), res.getBoolean(R.bool.default_preference_share_store_link));
        result.append(context.getString(R.string.label_cardName) + PARAMETER_SEPARATOR + card.getCardName() + "\n");
        // Cost is optional and ends with PRICE_SEPARATOR rather than a newline, so when present it
        // shares one line with the type that follows.
        if (cardHolder.getCost() != null) {
            result.append(context.getString(R.string.label_cost) + PARAMETER_SEPARATOR + cardHolder.getCost() + PRICE_SEPARATOR);
        }
        result.append(context.getString(R.string.label_type) + PARAMETER_SEPARATOR + cardHolder.getType() + "\n");
        // Color and expansion share one line in the same way.
        result.append(context.getString(R.string.label_color) + PARAMETER_SEPARATOR + cardHolder.getColor() + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_expansion_set) + PARAMETER_SEPARATOR + expansionSet.getExpansionName() + "\n");
        // The custom-share preference gates both rarity and the custom value, which are written
        // together on one line.
        if (sp.getBoolean(context.getString(R.string.key_preference_share_custom), res.getBoolean(R.bool.default_preference_share_custom))) {
            result.append(context.getString(R.string.label_rarity) + PARAMETER_SEPARATOR + card.getRarity() + PRICE_SEPARATOR);
            result.append(context.getString(R.string.label_value) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(card,
                            StoreMode.CUSTOM)
                    + "\n");
        }
        result.append(context.getString(R.string.label_text) + PARAMETER_SEPARATOR + cardHolder.getText() + "\n");
        String tempString = cardHolder.getPt();
        // The pt value is printed only when it is non-null.
        if (tempString != null) {
            result.append(context.getString(R.string.label_pt) + PARAMETER_SEPARATOR + tempString + "\n");
        }
        if (controlList) {
            // Condition is resolved through the string id carried by the item's condition value.
            result.append(context.getString(R.string.label_condition) + PARAMETER_SEPARATOR + context.getString(card.getCondition().getStringId()) + "\n");
        }
        // Foil, altered and signed markers run together on one line, separated by PRICE_SEPARATOR;
        // foil shows regardless of controlList, the other two only when it is true.
        if (card.isFoil()) {
            result.append(context.getString(R.string.label_foil) + PRICE_SEPARATOR);
        }
        if (card.isAltered() && controlList) {
            result.append(context.getString(R.string.label_altered) + PRICE_SEPARATOR);
        }
        if (card.isSigned() && controlList) {
            result.append(context.getString(R.string.label_signed));
        }

        // This newline closes the marker line even when no marker was written, leaving a blank
        // line in that case.
        result.append("\n");
        // The insertion date is substituted into a format string resource.
        result.append(context.getString(R.string.label_insertion_date, card.getInsertionDateString()));
        result.append("\n");
        result.append(context.getString(R.string.shareSeparator));
        result.append("\n");
        // Store order here differs from getShareRowList: shareDT comes third and shareCardShark
        // follows shareMKM. Every block except the shareMOTL and shareCardplace ones is followed
        // by shareSeparator.
        if (sp.getBoolean(context.getString(R.string.key_preference_share_tcgp), res.getBoolean(R.bool.default_preference_share_tcgp))) {
            shareTCGP(context, card, result, link);
            result.append(context.getString(R.string.shareSeparator));
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_advo), res.getBoolean(R.bool.default_preference_share_advo))) {
            shareAdvo(context, card, result, link);
            result.append(context.getString(R.string.shareSeparator));
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_dt), res.getBoolean(R.bool.default_preference_share_dt))) {
            shareDT(context, card, result, link);
            result.append(context.getString(R.string.shareSeparator));
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_bb), res.getBoolean(R.bool.default_preference_share_bb))) {
            shareBB(context, card, result, link);
            result.append(context.getString(R.string.shareSeparator));
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_mkm), res.getBoolean(R.bool.default_preference_share_mkm))) {
            shareMKM(context, card, result, link);
            result.append(context.getString(R.string.shareSeparator));
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_cardshark), res.getBoolean(R.bool.default_preference_share_cardshark))) {
            shareCardShark(context, card, result, link);
            result.append(context.getString(R.string.shareSeparator));
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_chf), res.getBoolean(R.bool.default_preference_share_chf))) {
            shareCHF(context, card, result, link);
            result.append(context.getString(R.string.shareSeparator));
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_motl), res.getBoolean(R.bool.default_preference_share_motl))) {
            shareMOTL(context, card, result, link);
        }
        if (sp.getBoolean(context.getString(R.string.key_preference_share_cardplace), res.getBoolean(R.bool.default_preference_share_cardplace))) {
            shareCardplace(context, card, result, link);
        }
        // The footer begins with its own newline and separator, so with this newline it is set
        // apart from the last store block.
        result.append("\n");
        result.append(getShareFooter(context));
        return result.toString();
    }

    /**
     * Appends the DT block: a title line, then eight price fields on one line (plain, foil and the
     * Jakoru variants), each formatted in the DT store's currency, then the optional link.
     */
    private static StringBuilder shareDT(Context context, WishlistItem card, StringBuilder result, boolean link) {
        result.append(context.getString(R.string.storetitleDT) + PARAMETER_SEPARATOR + "\n");
        result.append(context.getString(R.string.label_dtLowPrice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getDtLowPrice(), StoreMode.DT) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_dtPrice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getDtAvgPrice(), StoreMode.DT) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_dtLowFoilPrice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getDtLowPriceFoil(), StoreMode.DT) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_dtFoilPrice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getDtLowPriceFoil(), StoreMode.DT) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_dtLowJakoruPrice) + PARAMETER_SEPARATOR + FormatTypeUtils
                .getValueWithCurrency(card.getDtLowPriceJakoru(), StoreMode.DT) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_dtJakoruPrice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getDtAvgPriceJakoru(), StoreMode.DT) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_dtLowJakoruFoilPrice) + PARAMETER_SEPARATOR + FormatTypeUtils
                .getValueWithCurrency(card.getDtLowPriceJakoruFoil(), StoreMode.DT) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_dtJakoruFoilPrice) + PARAMETER_SEPARATOR + FormatTypeUtils
                .getValueWithCurrency(card.getDtAvgPriceJakoruFoil(), StoreMode.DT) + PRICE_SEPARATOR + "\n");
        // The link comes from the store's own helper, built from the card, and sits on its own
        // line; the other helpers add theirs the same way.
        if (link) {
            result.append(DeckTutor.getLink(card) + "\n");
        }
        return result;
    }


    /**
     * Appends the TCGP block: low, average and high prices plus the average foil price on one
     * line, in the TCGP currency, followed by the store link when requested.
     */
    private static StringBuilder shareTCGP(Context context, WishlistItem card, StringBuilder result, boolean link) {
        result.append(context.getString(R.string.storetitleTCGP) + PARAMETER_SEPARATOR + "\n");

        result.append(context.getString(R.string.label_tcgplowprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getTcgpLowPrice(), StoreMode.TCGP) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_tcgpavgprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getTcgpAvgPrice(), StoreMode.TCGP) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_tcgphighprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getTcgpHighPrice(), StoreMode.TCGP) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_foil) +  PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getTCGPAvgFoilPrice(), StoreMode.TCGP) + "\n");
        if (link) {
            result.append(TCGPlayer.getLink(card) + "\n");
        }
        return result;
    }

    /**
     * Appends the MKM block with estimated, low, low foil and estimated foil prices in that order,
     * all in the MKM currency.
     */
    private static StringBuilder shareMKM(Context context, WishlistItem card, StringBuilder result, boolean link) {
        result.append(context.getString(R.string.storeTitleMKM) + PARAMETER_SEPARATOR + "\n");
        result.append(context.getString(R.string.label_mkmestimatedprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getMkmEstimatedPrice(), StoreMode.MKM) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_mkmlowprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getMkmLowPrice(), StoreMode.MKM) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_mkmLowPriceFoil) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getMkmLowFoilPrice(), StoreMode.MKM) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_mkmEstimatedPriceFoil) + PARAMETER_SEPARATOR + FormatTypeUtils
                .getValueWithCurrency(card
                        .getMkmEstimatedFoilPrice(), StoreMode.MKM) + "\n");
        if (link) {
            result.append(MagicCardMarket.getLink(card) + "\n");
        }
        return result;
    }

    /**
     * Appends the CardShark block over two lines, store prices and then online prices, each with a
     * normal and a foil value. Unlike the other helpers, it takes its title from
     * StoreMode.CARDSHARK rather than from a string resource.
     */
    private static StringBuilder shareCardShark(Context context, WishlistItem card, StringBuilder result, boolean link) {
        result.append(StoreMode.CARDSHARK.getStoreTitle() + PARAMETER_SEPARATOR + "\n");
        result.append(context.getString(R.string.label_bbprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getCardSharkPrice(), StoreMode.CARDSHARK) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_foil) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getCardSharkFoilPrice(), StoreMode.CARDSHARK) + PRICE_SEPARATOR + "\n");
        result.append(context.getString(R.string.label_csPriceOnline) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getCardSharkPriceOnline(), StoreMode.CARDSHARK) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_foil_online) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getCardSharkFoilPriceOnline(), StoreMode.CARDSHARK) + PRICE_SEPARATOR + "\n");
        if (link) {
            result.append(CardShark.getLink(card) + "\n");
        }
        return result;
    }

    /**
     * Appends the BB block: normal and foil prices, each followed by a stock value in parentheses,
     * then the optional link.
     */
    private static StringBuilder shareBB(Context context, WishlistItem card, StringBuilder result, boolean link) {
        result.append(context.getString(R.string.storeTitleBlackBorder) + PARAMETER_SEPARATOR + "\n");
        result.append(context.getString(R.string.label_bbprice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getBbPrice(), StoreMode.BB) + "(" + card.getBbFoilStock() + ")" + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_foil) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getBbFoilPrice(), StoreMode.BB) + "(" + card.getBbFoilStock() + ")" + "\n");
        if (link) {
            result.append(BlackBorder.getLink(card) + "\n");
        }
        return result;
    }

    /**
     * Appends the MOTL block with low, average, high and a single price value, all in the MOTL
     * currency.
     */
    private static StringBuilder shareMOTL(Context context, WishlistItem card, StringBuilder result, boolean link) {
        result.append(context.getString(R.string.storetitleMOTL) + PARAMETER_SEPARATOR + "\n");
        result.append(context.getString(R.string.label_motlLowPrice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getMotlLow(), StoreMode.MOTL) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_motlAvgPrice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getMotlAvg(), StoreMode.MOTL) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_motlHighPrice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getMotlHigh(), StoreMode.MOTL) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_motlPrice) + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency(
                card.getMotlPrice(), StoreMode.MOTL) + "\n");
        if (link) {
            result.append(MOTL.getLink(card) + "\n");
        }
        return result;
    }

    /**
     * Appends the CHF block: four prices, normal and foil, cheap and expensive, each labeled
     * through a format resource given the condition reported for that price. For example, the
     * cheap normal price's label carries getChfNormalCheapCondition().
     */
    private static StringBuilder shareCHF(Context context, WishlistItem card, StringBuilder result, boolean link) {
        result.append(context.getString(R.string.storeTitleCHF) + PARAMETER_SEPARATOR + "\n");
        result.append(context.getString(R.string.label_chfPriceCondition, card.getChfNormalCheapCondition()) + PARAMETER_SEPARATOR +
                FormatTypeUtils.getValueWithCurrency(card.getChfNormalCheapPrice(), StoreMode.CHF) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_chfPriceCondition, card.getChfNormalExpensiveCondition()) + PARAMETER_SEPARATOR +
                FormatTypeUtils.getValueWithCurrency(card.getChfNormalExpensivePrice(), StoreMode.CHF) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_chfFoilPriceCondition, card.getChfFoilCheapCondition()) + PARAMETER_SEPARATOR +
                FormatTypeUtils.getValueWithCurrency(card.getChfFoilCheapPrice(), StoreMode.CHF) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_chfFoilPriceCondition, card.getChfFoilExpensiveCondition()) + PARAMETER_SEPARATOR +
                FormatTypeUtils.getValueWithCurrency(card.getChfFoilExpensivePrice(), StoreMode.CHF) + "\n");
        if (link) {
            result.append(ChannelFireball.getLink(card) + "\n");
        }
        return result;
    }

    /**
     * Appends the CardPlace block with one normal and one foil price in the CARDPLACERU currency;
     * each label's format resource is given the price itself as its argument.
     */
    private static StringBuilder shareCardplace(Context context, WishlistItem card, StringBuilder result, boolean link) {
        result.append(context.getString(R.string.storeTitleCardPlaceRu) + PARAMETER_SEPARATOR + "\n");
        result.append(context.getString(R.string.label_advPrice, card.getCardplacePrice1()) + PARAMETER_SEPARATOR +
                FormatTypeUtils.getValueWithCurrency(card.getCardplacePrice1(), StoreMode.CARDPLACERU) + PRICE_SEPARATOR);
        result.append(context.getString(R.string.label_advFoilPrice, card.getCardplaceFoil1()) + PARAMETER_SEPARATOR +
                FormatTypeUtils.getValueWithCurrency(card.getCardplaceFoil1(), StoreMode.CARDPLACERU) + PRICE_SEPARATOR + "\n");
        if (link) {
            result.append(CardPlaceRu.getLink(card) + "\n");
        }
        return result;
    }

    /**
     * Appends the Advo block. The first normal and first foil prices are always written; the
     * second of each only when it is above zero. TCGFragmentUtils.getTextConditionLabel receives
     * the condition together with a condition-bearing label resource and a plain one, and picks
     * the label text.
     */
    private static StringBuilder shareAdvo(Context context, WishlistItem card, StringBuilder result, boolean link) {
        result.append(context.getString(R.string.storeTitleADVO) + PARAMETER_SEPARATOR + "\n");
        result.append(TCGFragmentUtils.getTextConditionLabel(context, card.getAdvoCondition1(), R.string.label_advPriceCondition,
                R.string.label_advPrice) + PARAMETER_SEPARATOR +
                FormatTypeUtils.getValueWithCurrency(card.getAdvoPrice1(), StoreMode.ADVO) + PRICE_SEPARATOR);
        // Example: a getAdvoPrice2() of 0 skips this entry, so the first foil entry follows
        // directly after the first price's separator.
        if (card.getAdvoPrice2() > 0) {
            result.append(TCGFragmentUtils.getTextConditionLabel(context, card.getAdvoCondition2(), R.string.label_advPriceCondition,
                    R.string.label_advPrice) + PARAMETER_SEPARATOR +
                    FormatTypeUtils.getValueWithCurrency(card.getAdvoPrice2(), StoreMode.ADVO) + PRICE_SEPARATOR);
        }
        result.append(TCGFragmentUtils.getTextConditionLabel(context, card.getAdvoFoilCondition1(), R.string.label_advFoilPriceCondition,
                R.string.label_advFoilPrice) + PARAMETER_SEPARATOR +
                FormatTypeUtils.getValueWithCurrency(card.getAdvoFoilPrice1(), StoreMode.ADVO) + PRICE_SEPARATOR);
        if (card.getAdvoFoilPrice2() > 0) {
            result.append(TCGFragmentUtils.getTextConditionLabel(context, card.getAdvoFoilCondition2(), R.string.label_advFoilPriceCondition,
                    R.string.label_advFoilPrice) + PARAMETER_SEPARATOR +
                    FormatTypeUtils.getValueWithCurrency(card.getAdvoFoilPrice2(), StoreMode.ADVO) + "\n");
        }
        if (link) {
            result.append(AdventuresOn.getLink(card) + "\n");
        }
        return result;
    }

    /**
     * Builds the trailing block: a separator, the app name with its version, the webstore link,
     * the blog URL, then the social links, closed by a separator; everything comes from resources
     * or helpers at call time.
     */
    private static String getShareFooter(Context context) {
        return "\n" + context.getString(R.string.shareSeparator) + "\n"
                + context.getString(R.string.app_name) + " " + MTGWishlist.getApplicationVersion() + "\n"
                + context.getString(R.string.webstore_name) + PRICE_SEPARATOR + URLUtils.getWebstoreLink(context, false) + "\n"
                + context.getString(R.string.url_label_blog) + PRICE_SEPARATOR + context.getString(R.string.url_brilara) + "\n"
                + context.getString(R.string.shareSeparator)
                + context.getString(R.string.url_label_facebook) + PRICE_SEPARATOR + context.getString(R.string.url_facebook) + "\n"
                + context.getString(R.string.url_label_google_plus) + PRICE_SEPARATOR + context.getString(R.string.url_google_plus) + "\n"
                + context.getString(R.string.url_label_tumblr) + PRICE_SEPARATOR + context.getString(R.string.url_tumblr) + "\n"
                + context.getString(R.string.url_label_twitter) + PRICE_SEPARATOR + context.getString(R.string.url_twitter) + "\n"
                + context.getString(R.string.url_label_rss) + PRICE_SEPARATOR + context.getString(R.string.url_rss) + "\n"
                + context.getString(R.string.shareSeparator);
    }

    /**
     * Returns an empty string when the header preference is off, so callers can prepend the result
     * unconditionally.
     */
    private static String getShareHeader(Context context, double total, int listSize) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        boolean shareHeader = sp.getBoolean(context.getString(R.string.key_preference_share_header), res.getBoolean(R.bool
                .default_preference_share_header));
        StringBuilder result = new StringBuilder("");
        if (shareHeader) {
            // The total is priced for the store chosen for sorting, looked up by its stored label;
            // that store's currency formats the total.
            StoreMode storeMode = StoreMode.getByLabel(sp.getString(context.getString(R.string.key_preference_store_to_sort),
                    context.getString(R.string.default_preference_store_to_sort)));
            result.append("\n");
            // A store with an empty title gets no parenthesized suffix, so no bare "()" appears
            // after the total label.
            String s = storeMode.getStoreTitle().length() > 0 ? " (" + storeMode.getStoreTitle() + ")" : "";
            // listSize is the number of entries, not the sum of their quantities.
            result.append(context.getString(R.string.shareTotalAmount, listSize) + "\n");
            result.append(context.getString(R.string.shareTotalPrice) + s + PARAMETER_SEPARATOR + FormatTypeUtils.getValueWithCurrency
                    (total, storeMode));
            result.append("\n");
            result.append(context.getString(R.string.shareSeparator));
        }
        return result.toString();
    }

    /**
     * Shares a whole list: one row per item via getShareRowList, plus a running total of each
     * item's preferred price times its quantity; for example, qty 3 at 2.50 adds 7.50. Each
     * element is cast to WishlistItem, so any other TCGWishlistItem type in the list throws
     * ClassCastException.
     */
    public static String getListAsString(List<TCGWishlistItem> itemList, Context context) {
        StringBuilder result = new StringBuilder();
        double itemPrice;
        double total = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        for (TCGWishlistItem item : itemList) {
            result.append(ShareUtils.getShareRowList(context, (WishlistItem) item));
            itemPrice = FormatTypeUtils.getPreferredPrice((WishlistItem) item, sp, context);
            // Only positive prices count, so an item whose preferred price is zero or below adds
            // nothing to the total.
            if (itemPrice > 0) {
                total += (item.getQty() * itemPrice);
            }
        }
        // The header needs the final total, so it is built after the loop and placed in front. An
        // empty list gives a header with zero items and a zero total, or an empty string when
        // headers are off.
        return getShareHeader(context, total, itemList.size()) + result.toString();
    }
}
