/*
 * Supplies the TCDecks entry of the card detail through SiteLink: logo view id, logo drawable,
 * store code string, match key and a deck-results link. getLink puts the item's UTF-8 encoded card
 * name into the single %s of THE_COUNCIL_DECKS.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

/**
 * Store used to link from WishlistItem detail
 */
public final class TCDecks implements SiteLink {
    private static final String THE_COUNCIL_DECKS_STRING_TO_MATCH = "tcdecks";
    private static final String THE_COUNCIL_DECKS = "http://tcdecks.net/results.php?token=Decks&tname=&nlow=&nhigh=&from=&to=&player=&aname=&dname=&format=Noformat&main=%s&nomain=&side=&noside=&strict=on";

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_tcdecksImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeTCDecks;
    }

    @Override
    public String getLink(TCGWishlistItem cardModel) {
        // The encoded name fills only the main parameter, so results are decks listing the card in
        // the main deck; strict=on and the empty filters are part of every query.
        return String.format(Locale.US, THE_COUNCIL_DECKS, cardModel.getCardNameEncodedUTF8());
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_tcdecks;
    }

    @Override
    public String getStringToMatch() {
        return THE_COUNCIL_DECKS_STRING_TO_MATCH;
    }
}
