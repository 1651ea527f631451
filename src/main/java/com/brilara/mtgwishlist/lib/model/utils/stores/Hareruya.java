/*
 * Builds Hareruya product search links from the encoded card name, choosing the Japanese or
 * English site by the app's locale string resource, and supplies the match string, logo and store
 * title resources.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.TextUtils;

import java.util.Locale;

public final class Hareruya implements SiteLink {
    private static final String STRING_TO_MATCH = "hareruyamtg";
    private static final String SEARCH_LINK = "https://www.hareruyamtg.com/en/products/search?product=%s";
    private static final String SEARCH_LINK_JP = "https://www.hareruyamtg.com/jp/products/search?product=%s";

    @Override
    public String getLink(TCGWishlistItem item) {
        String link;
        String locale = MTGWishlist.getAppContext().getString(R.string.locale);
        String localeJa = MTGWishlist.getAppContext().getString(R.string.locale_ja);

        // Uses the English site unless R.string.locale is non-empty and equal to
        // R.string.locale_ja; both strings are read from the app context on every call.
        if (TextUtils.isEmpty(locale) || !locale.equals(localeJa)) {
            link = SEARCH_LINK;
        } else {
            link = SEARCH_LINK_JP;
        }

        // Apostrophes, raw or percent-encoded as %27, become backticks in the encoded name, e.g.
        // "Gaea%27s" becomes "Gaea`s".
        return String.format(Locale.US, link, item.getCardNameEncodedUTF8().replaceAll("\'", "`").replaceAll("%27", "`"));
    }

    @Override
    public String getStringToMatch() {
        return STRING_TO_MATCH;
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_hareruyaImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeTitleHareruya;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_hareruya;
    }

}
