/*
 * Orders wishlist items by the color text of their cards, using one shared instance that is
 * created on first request. Null items and empty names come first, then items with no color found,
 * then the rest in string order of the color.
 */
package com.brilara.mtgwishlist.lib.model.comparator;

import android.text.TextUtils;

import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;

public class WishlistItemColorComparator extends WishlistComparator {
  private static WishlistItemColorComparator instance;
  
  public static synchronized WishlistItemColorComparator getInstance() {
    if (instance == null) {
      instance = new WishlistItemColorComparator();
    }
    return instance;
  }

  WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
  
  private WishlistItemColorComparator() {
    
  }

  @Override
  protected int compareItems(TCGWishlistItem o1, TCGWishlistItem o2) {
    if (dataSource == null || !dataSource.isOpen()) {
      dataSource = WishlistCardsDataSource.getInstance(false);
    }
    // A null item and an item with an empty name count as equal, and both sort before any named
    // item.
    if (o1 == null || TextUtils.isEmpty(o1.getCardName())) {
      if (o2 == null || TextUtils.isEmpty(o2.getCardName())) {
        return 0;
      }
      else {
        return -1;
      }
    }
    
    if (o2 == null || TextUtils.isEmpty(o2.getCardName())) {
      return 1;
    }
    
    // Colors are looked up by card name and two unknown colors tie; for example "Blue" against
    // "Green" compares negative, so blue comes first.
    String color1 = WishlistCardsDataSource.getColor(o1.getCardName());
    String color2 = WishlistCardsDataSource.getColor(o2.getCardName());
    if (TextUtils.isEmpty(color1) && TextUtils.isEmpty(color2)) {
      return 0;
    }
    if (TextUtils.isEmpty(color1)) {
      return -1;
    }
    if (TextUtils.isEmpty(color2)) {
      return 1;
    }
    return color1.compareTo(color2);
  }

  @Override
  protected String getGATag() {
    return "sort_color";
  }

}
