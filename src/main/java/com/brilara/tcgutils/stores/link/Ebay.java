/*
 * Picks one of several eBay link templates by comparing the saved eBay country preference with
 * country codes held in string resources, and for the UK and US narrows the choice further by the
 * item's game. The chosen template's two %s slots take the campaign string resource and the search
 * terms. A country that matches no branch, and a UK or US item of another game, keeps the starting
 * template. The class also exposes a fixed detail logo id, store code id and match key.
 */
package com.brilara.tcgutils.stores.link;

import android.content.Context;
import android.content.res.Resources;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

/**
 * Builds a country-specific eBay search link from the eBay country preference and the item's
 * game.
 */
public class Ebay {
    /**
     * Key returned by getStringToMatch; it stays the same whichever country template getLink
     * picks.
     */
    private static final String EBAY_US_STRING_TO_MATCH = "ebay";

    private Ebay() {
    }

    /**
     * Example: with the UK preference and a YUGIOH item, the chain reaches the UK Yu-Gi-Oh branch,
     * so the result uses the 710-53481 path with catId=868, and the terms are YUGIOH+ followed by
     * the encoded name. With the UK preference and any other game, no branch matches and the
     * starting template is used.
     */
    public static String getLink(Context c, TCGWishlistItem item) {
        // Kept in a local because each else-if fetches another country code from it until one
        // matches.
        Resources res = c.getResources();
        // Read on each call rather than cached in this class.
        String countryCode = TCGWishlistPreferenceUtils.getEbayCountryCode(c);
        // Used twice: to choose between the UK and US game-specific templates and, through name(),
        // as the first search term.
        TcgGames game = item.getGame();
        // Fallback template, kept when no branch matches; it shares the US path and vectorid but
        // uses catId=2536, unlike either US game branch. Every template has campid=%s before
        // icep_uq=%s, the order in which the final format call fills them.
        String searchString = "http://rover.ebay.com/rover/1/711-53200-19255-0/1?" +
                "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=2536&icep_minPrice=&" +
                "icep_maxPrice=&ipn=psmain&icep_vectorid=229466&kwid=902099&mtid=824&kw=lg";

        // Branches run in order and the first match wins; codes are compared with string
        // resources, so changing a country code means editing resources, not this chain. AT, CH,
        // DE and IT all use catId=8662.
        if (countryCode.equals(res.getString(R.string.ebayAT))) {
            searchString = "http://rover.ebay.com/rover/1/5221-53469-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=8662&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229473&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayAU))) {
            // AU and CA keep catId=2536 like the fallback but use their own path and vectorid.
            searchString = "http://rover.ebay.com/rover/1/705-53470-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=2536&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229515&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayBE))) {
            // BE, ES and FR use catId=1.
            searchString = "http://rover.ebay.com/rover/1/1553-53471-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=1&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229522&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayCA))) {
            searchString = "http://rover.ebay.com/rover/1/706-53473-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=2536&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229529&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayCH))) {
            searchString = "http://rover.ebay.com/rover/1/5222-53480-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=8662&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229536&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayDE))) {
            searchString = "http://rover.ebay.com/rover/1/707-53477-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=8662&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229487&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayES))) {
            searchString = "http://rover.ebay.com/rover/1/1185-53479-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=1&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229501&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayFR))) {
            searchString = "http://rover.ebay.com/rover/1/709-53476-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=1&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229480&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayIE))) {
            // IE and NL use catId=868, the same value as the UK Yu-Gi-Oh branch.
            searchString = "http://rover.ebay.com/rover/1/5282-53468-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=868&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229543&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayIT))) {
            searchString = "http://rover.ebay.com/rover/1/724-53478-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=8662&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229494&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayNL))) {
            // Last country-only branch; the UK and US branches below also test the game, so a UK
            // or US item of a game other than MTG or YUGIOH matches none and falls back to the
            // starting template. The two UK branches differ only in catId, as do the two US ones.
            searchString = "http://rover.ebay.com/rover/1/1346-53482-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=868&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229557&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayUK)) && game == TcgGames.MTG) {
            // MTG
            searchString = "http://rover.ebay.com/rover/1/710-53481-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=218&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229508&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayUK)) && game == TcgGames.YUGIOH) {
            // YGO
            searchString = "http://rover.ebay.com/rover/1/710-53481-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=868&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229508&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayUS)) && game == TcgGames.MTG) {
            // MTG
            searchString = "http://rover.ebay.com/rover/1/711-53200-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=19107&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229466&kwid=902099&mtid=824&kw=lg";
        } else if (countryCode.equals(res.getString(R.string.ebayUS)) && game == TcgGames.YUGIOH) {
            // YGO
            searchString = "http://rover.ebay.com/rover/1/711-53200-19255-0/1?" +
                    "icep_ff3=9&pub=5575098127&toolid=10001&campid=%s&customid=&icep_uq=%s&" +
                    "icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=31393&icep_minPrice=&" +
                    "icep_maxPrice=&ipn=psmain&icep_vectorid=229466&kwid=902099&mtid=824&kw=lg";
        }
        // The game name is prefixed to the search terms.
        return String.format(Locale.US, searchString, c.getString(R.string.ebayCampaign), game.name() + "+" + item.getCardNameEncodedUTF8());
    }

    /**
     * Returns detail_ebayUSImage whichever country template getLink chose; the store code below is
     * likewise fixed to storeCodeEbayUS.
     */
    public static int getDetailLogoResourceId() {
        return R.id.detail_ebayUSImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeEbayUS;
    }

    public static String getStringToMatch() {
        return EBAY_US_STRING_TO_MATCH;
    }
}
