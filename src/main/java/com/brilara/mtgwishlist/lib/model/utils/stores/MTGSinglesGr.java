/*
 * Builds mtgsingles.gr search links from the UTF-8 encoded card name and a language code taken
 * from string resources, and supplies the match string, logo and store code resources.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.content.Context;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class MTGSinglesGr implements SiteLink {
    private static final String MTGSINGLES_STRING_TO_MATCH = "mtgsingles.gr";
    private static final String MTGSINGLES_SEARCH_LINK = "https://mtgsingles.gr/search?q=%s&lang=%s";

    @Override
    public String getLink(TCGWishlistItem item) {
        String locale;
        String appLocale;

        Context context = MTGWishlist.getAppContext();
        appLocale = context.getString(R.string.locale);
        locale = context.getString(R.string.locale_el);
        // Greek is used only when the app's R.string.locale equals R.string.locale_el; any other
        // locale falls back to R.string.locale_en, and the chosen code fills the lang parameter
        // after the encoded name.
        if (appLocale.equals(locale)) {
            locale = appLocale;
        } else {
            locale = context.getString(R.string.locale_en);
        }

        return String.format(Locale.US, MTGSINGLES_SEARCH_LINK, item.getCardNameEncodedUTF8(), locale);
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_mtgSinglesGrImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeMTGSinglesGr;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_mtgsinglesgr;
    }

    @Override
    public String getStringToMatch() {
        return MTGSINGLES_STRING_TO_MATCH;
    }

}
