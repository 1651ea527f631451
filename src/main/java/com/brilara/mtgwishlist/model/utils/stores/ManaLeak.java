/*
 * Supplies one store's search link, logo view id, store-code string id and match string as static
 * lookups. getLink puts the item's UTF-8-encoded card name into the search template with the
 * Locale.US formatter, and the private constructor stops instantiation.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.Locale;

public class ManaLeak {

  private static final String STRING_TO_MATCH = "manaleak";

  private static final String SEARCH_LINK
      = "http://www.manaleak.com/store/advanced_search_result.php?search_in_description=1&inc_subcat=1&sort=3d&keywords=%s&x=72&y=11&exact_title=1&categories_id=&rarities_id=&colours_id=";

  private ManaLeak() {
  }

  public static String getLink(TCGWishlistItem tcgItem) {
    return String.format(Locale.US, SEARCH_LINK, tcgItem.getCardNameEncodedUTF8());
  }

  public static int getDetailLogoResourceId() {
    return R.id.detail_manaLeakImage;
  }

  public static int getStoreCodeResourceId() {
    return R.string.storeCodeManaLeak;
  }

  public static String getStringToMatch() {
    return STRING_TO_MATCH;
  }

}
