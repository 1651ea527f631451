/*
 * Gives static lookups for one deck-search site: a logo view id, a store-code string id, a match
 * string and a search link. getLink puts the item's UTF-8-encoded card name into the main-deck
 * parameter and leaves every other filter at its empty or zero value.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class TCDecks {

  private static final String THE_COUNCIL_DECKS_STRING_TO_MATCH = "tcdecks";

  private static final String THE_COUNCIL_DECKS
      = "http://www.tcdecks.net/busqueda.php?token=Decks&tname=&nlow=0&nhigh=0&dlow=0&mlow=0&ylow=0&dhigh=0&mhigh=0&yhigh=0&player=&dname=&format=Noformat&aname=&main=%s&nomain=&side=&noside=&strict=on";

  private TCDecks() {
  }

  public static int getDetailLogoResourceId() {
    return R.id.detail_tcdecksImage;
  }

  public static int getStoreCodeResourceId() {
    return R.string.storeCodeTCDecks;
  }

  public static String getLink(TCGWishlistItem tcgItem) {
    return String.format(Locale.US, THE_COUNCIL_DECKS, tcgItem.getCardNameEncodedUTF8());
  }

  public static String getStringToMatch() {
    return THE_COUNCIL_DECKS_STRING_TO_MATCH;
  }

}
