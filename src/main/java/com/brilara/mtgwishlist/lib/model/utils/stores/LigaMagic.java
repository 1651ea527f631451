/*
 * Provides the LigaMagic SiteLink: a card page link built from the UTF-8 encoded card name, plus
 * the match string, logo and store code resources.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public final class LigaMagic implements SiteLink {
    private static final String STRING_TO_MATCH = "ligamagic";
    private static final String SEARCH_LINK = "https://www.ligamagic.com.br/?view=cards/card&card=%s";

    @Override
    public String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, SEARCH_LINK, item.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_ligaMagicImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeLigaMagic;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_ligamagic;
    }

    @Override
    public String getStringToMatch() {
        return STRING_TO_MATCH;
    }

}
