/*
 * Builds a mtgsingles.gr search URL that carries both the encoded card name and a language code,
 * alongside the detail logo view id, store code string id and match key.
 */
package com.brilara.tcgutils.stores.link;

import android.content.Context;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class MTGSinglesGr {
    private static final String MTGSINGLES_STRING_TO_MATCH = "mtgsingles.gr";
    /**
     * First %s is the query and second the lang value; getLink passes its arguments in that order.
     */
    private static final String MTGSINGLES_SEARCH_LINK = "https://mtgsingles.gr/search?q=%s&lang=%s";

    private MTGSinglesGr() {
    }

    public static String getLink(Context c, TCGWishlistItem item) {
        // The locale comes from the app's string resources, so it follows whichever resource
        // configuration is active.
        String locale = c.getString(R.string.locale);
        String localeEl = c.getString(R.string.locale_el);

        // Only the Greek value passes through unchanged; any other value, for example a French
        // one, is replaced by the locale_en string.
        if (!locale.equals(localeEl)) {
            // Default to English unless the locale is Greek.
            locale = c.getString(R.string.locale_en);
        }

        return String.format(Locale.US, MTGSINGLES_SEARCH_LINK, item.getCardNameEncodedUTF8(), locale);
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_mtgSinglesGrImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeMTGSinglesGr;
    }

    public static String getStringToMatch() {
        return MTGSINGLES_STRING_TO_MATCH;
    }
}
