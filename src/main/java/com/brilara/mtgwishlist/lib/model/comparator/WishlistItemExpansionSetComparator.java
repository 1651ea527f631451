/*
 * Orders wishlist items by expansion set, resolving each item's set code to a holder through the
 * shared data source and comparing the holders. Items that aren't WishlistItem, or that have an
 * empty expansion code, sort before items that have one, and two such items tie.
 */
package com.brilara.mtgwishlist.lib.model.comparator;

import android.text.TextUtils;

import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;

public class WishlistItemExpansionSetComparator extends WishlistComparator {
  private static WishlistItemExpansionSetComparator instance;
  
  public static synchronized WishlistItemExpansionSetComparator getInstance() {
    if (instance == null) {
      instance = new WishlistItemExpansionSetComparator();
    }
    return instance;
  }

  WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
  
  private WishlistItemExpansionSetComparator() {
    
  }

  @Override
  protected int compareItems(TCGWishlistItem tcgItem1, TCGWishlistItem tcgItem2) {
    // The set lookups below are instance calls, so the source is fetched again if it is missing or
    // closed.
    if (dataSource == null || !dataSource.isOpen()) {
      dataSource = WishlistCardsDataSource.getInstance(false);
    }

    if (tcgItem1 instanceof WishlistItem) {
      WishlistItem o1 = (WishlistItem) tcgItem1;
      if (!TextUtils.isEmpty(o1.getExpansion())) {
        if (tcgItem2 instanceof WishlistItem) {
          WishlistItem o2 = (WishlistItem) tcgItem2;
          if (!TextUtils.isEmpty(o2.getExpansion())) {
            ExpansionSetHolder expansion1 = dataSource.getExpansionFromMWSCode(o1.getExpansion());
            ExpansionSetHolder expansion2 = dataSource.getExpansionFromMWSCode(o2.getExpansion());
            
            // Two codes that both fail to resolve tie, an unresolved code sorts before a resolved
            // one, and two resolved sets use the holder's own ordering.
            if (expansion1 == null && expansion2 == null) {
              return 0;
            }
            if (expansion1 == null) {
              return -1;
            }
            if (expansion2 == null) {
              return 1;
            }
            
            return expansion1.compareTo(expansion2);            
          }
        }
        // Reached when the first item has a code and the second lacks one or isn't a WishlistItem,
        // so the first sorts after it.
        return 1;
      }
    }
    // The first item has no usable code here: a second item with a code sorts after it, otherwise
    // the two tie.
    if (tcgItem2 instanceof WishlistItem && !TextUtils.isEmpty(((WishlistItem) tcgItem2).getExpansion())) {
      return -1;
    }
    else {
      return 0;      
    }
  }

  @Override
  protected String getGATag() {
    return "sort_expansion_set";
  }

}
