/*
 * Orders wishlist items by price, reading each item's preferred value from the store chosen in the
 * user's preferences. The single instance reads that store preference again on every getInstance
 * call, and each comparison checks the lowest-prices preference anew. Both settings therefore take
 * effect on the next sort.
 */
package com.brilara.mtgwishlist.lib.model.comparator;

import android.content.Context;
import android.preference.PreferenceManager;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;

public class WishlistItemPriceComparator extends WishlistComparator {
  private static WishlistItemPriceComparator instance;
  private StoreMode storeMode;
  private Context context;

  public static synchronized WishlistItemPriceComparator getInstance() {
    if (instance == null) {
      instance = new WishlistItemPriceComparator(MTGWishlist.getAppContext());
    }
    // Runs on every call, not only at creation, so a store set with setStoreMode lasts only until
    // the next getInstance.
    instance.initStoreMode();
    return instance;
  }
  
  @Override
  public int getImageIdUp() {
    return R.drawable.ic_action_sort_by_price_up;
  }
  
  @Override
  public int getImageIdDown() {
    return R.drawable.ic_action_sort_by_price_down;
  }

  private WishlistItemPriceComparator(Context context) {
    compareSense = true;
    this.context = context;
  }

  public void setStoreMode(StoreMode storeMode) {
    this.storeMode = storeMode;
  }

  public void initStoreMode() {
    // Maps the saved store label to a StoreMode, using the default label resource when the
    // preference is unset.
    storeMode = StoreMode.getByLabel(PreferenceManager.getDefaultSharedPreferences(context)
        .getString(context.getString(R.string.key_preference_store_to_sort),
            context.getString(R.string.default_preference_store_to_sort)));
  }

  @Override
  protected int compareItems(TCGWishlistItem o1, TCGWishlistItem o2) {
    // Items that aren't WishlistItem sort before priced ones and tie with each other.
    if (!(o1 instanceof WishlistItem) && !(o2 instanceof WishlistItem)) {
      return 0;
    }
    if (!(o1 instanceof WishlistItem)) {
      return -1;
    }
    if (!(o2 instanceof WishlistItem)) {
      return 1;
    }
    try {
      boolean lowestPrices = TCGWishlistPreferenceUtils.isLowestPrices(context);
      // Example: preferred values 2.5 and 10.0 compare as Double and give -1, so the cheaper item
      // comes first.
      return Double.valueOf(storeMode.getPreferredValue(o1, lowestPrices)).compareTo(Double.valueOf(storeMode.getPreferredValue(o2, lowestPrices)));
    }
    catch(Exception e) {
      LoggerMTGWishlist.warning("Error comparing prices: " + e.getMessage(), e);
    }
    return 1;
  }

  @Override
  protected String getGATag() {
    return "sort_price";
  }

}
