/*
 * Orders wishlist items by the type text of their cards, using one shared instance that is created
 * on first request. Items with an empty card name come first. Items whose type lookup gives
 * nothing come next. The rest follow in plain string order of the type.
 */
package com.brilara.mtgwishlist.lib.model.comparator;

import android.text.TextUtils;

import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;

public class WishlistItemCardTypeComparator extends WishlistComparator {
  private static WishlistItemCardTypeComparator instance;
  
  public static synchronized WishlistItemCardTypeComparator getInstance() {
    if (instance == null) {
      instance = new WishlistItemCardTypeComparator();
    }
    return instance;
  }

  WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
  
  private WishlistItemCardTypeComparator() {
    
  }

  @Override
  protected int compareItems(TCGWishlistItem o1, TCGWishlistItem o2) {
    // Gets the shared data source again when the field is missing or the source has been closed
    // since the last comparison.
    if (dataSource == null || !dataSource.isOpen()) {
      dataSource = WishlistCardsDataSource.getInstance(false);
    }

    if (TextUtils.isEmpty(o1.getCardName()) && TextUtils.isEmpty(o2.getCardName())) {
      return 0;
    }
    if (TextUtils.isEmpty(o1.getCardName())) {
      return -1;
    }
    if (TextUtils.isEmpty(o2.getCardName())) {
      return 1;
    }
    // Example: types "Creature" and "Instant" reach the final compareTo, which gives a negative
    // value, so the creature sorts first.
    String type1 = WishlistCardsDataSource.getCardType(o1.getCardName());
    String type2 = WishlistCardsDataSource.getCardType(o2.getCardName());
    if (TextUtils.isEmpty(type1) && TextUtils.isEmpty(type2)) {
      return 0;
    }
    if (TextUtils.isEmpty(type1)) {
      return -1;
    }
    if (TextUtils.isEmpty(type2)) {
      return 1;
    }
    return type1.compareTo(type2);
  }

  @Override
  protected String getGATag() {
    return "sort_card_type";
  }

}
