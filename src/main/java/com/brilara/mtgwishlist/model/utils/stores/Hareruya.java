/*
 * Produces Hareruya search links for a card, picking the Japanese or English search page from the
 * app's locale string, and supplies the logo view id, store title string id and match key through
 * static calls.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class Hareruya {
    private static final String STRING_TO_MATCH = "hareruyamtg";
    private static final String SEARCH_LINK = "http://www.hareruyamtg.com/en/goods/search.aspx?search=x&name=%s&name_type=2";
    private static final String SEARCH_LINK_JP = "http://www.hareruyamtg.com/jp/goods/search.aspx?search=x&name=%s&name_type=2";

    private Hareruya() {
    }

    /**
     * The Japanese link is used only when the locale resource equals the locale_ja resource
     * exactly; any other value falls back to the English page. Both templates take the UTF-8
     * encoded card name.
     */
    public static String getLink(TCGWishlistItem item) {
        String locale = MTGWishlist.getAppContext().getString(R.string.locale);
        String localeJp = MTGWishlist.getAppContext().getString(R.string.locale_ja);
        String link;
        if (locale.equals(localeJp)) {
            link = SEARCH_LINK_JP;
        } else {
            link = SEARCH_LINK;
        }
        return String.format(Locale.US, link, item.getCardNameEncodedUTF8());
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_hareruyaImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeTitleHareruya;
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }
}
