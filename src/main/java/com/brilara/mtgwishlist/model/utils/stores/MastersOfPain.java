/*
 * Gives static lookups for one store: a search link, a logo view id, a store-code string id and a
 * match string. getLink puts the item's UTF-8-encoded card name into the single search parameter,
 * using the Locale.US formatter.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class MastersOfPain {

  private static final String MASTERS_OF_PAIN_EN_SEARCH_LINK = "http://www.masters-of-pain.de/magic/karten/suche.php?suche=%s";

  private static final String MASTERS_OF_PAIN_EN_STRING_TO_MATCH = "masters-of-pain";

  private MastersOfPain() {
  }

  public static String getLink(TCGWishlistItem tcgItem) {
    return String.format(Locale.US, MASTERS_OF_PAIN_EN_SEARCH_LINK, tcgItem.getCardNameEncodedUTF8());
  }

  public static int getDetailLogoResourceId() {
    return R.id.detail_mopImage;
  }

  public static int getStoreCodeResourceId() {
    return R.string.storeCodeMOP;
  }

  public static String getStringToMatch() {
    return MASTERS_OF_PAIN_EN_STRING_TO_MATCH;
  }

}
