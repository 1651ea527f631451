/*
 * Turns a card's price at a chosen store into a display string. Each path asks the StoreMode for
 * the card's preferred value, passing the user's lowest-prices preference, and formats it with
 * that store's currency through TCGFormatTypeUtils. getPreferredPrice returns the raw number and
 * reads the store from shared preferences instead of taking it as an argument.
 */
package com.brilara.mtgwishlist.lib.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;

public class FormatTypeUtils {

    public static String getValueWithCurrency(double value, StoreMode storeMode) {

        // Uses the application context, not a caller's, so the result does not depend on which
        // screen asks.
        return TCGFormatTypeUtils.getValueWithCurrency(MTGWishlist.getAppContext(), value, storeMode.getCurrency());
    }


    public static String getValueTotalWithCurrency(WishlistItem card, StoreMode storeMode) {

        double value = storeMode.getPreferredValue(card, TCGWishlistPreferenceUtils.isLowestPrices(MTGWishlist.getAppContext()));

        // Line total: a preferred value of 2.5 with quantity 4 formats as 10.0 in the store
        // currency.
        value *= card.getQty();

        return getValueWithCurrency(value, storeMode);
    }


    public static String getValueWithCurrency(WishlistItem card, StoreMode storeMode) {

        double value = storeMode.getPreferredValue(card, TCGWishlistPreferenceUtils.isLowestPrices(MTGWishlist.getAppContext()));

        return getValueWithCurrency(value, storeMode);
    }


    public static double getPreferredPrice(WishlistItem card, SharedPreferences sharedPrefMTGWish, Context ctx) {
        // If no store preference is saved, the default store label is used; the label is then
        // mapped to a StoreMode.
        StoreMode storeMode = StoreMode.getByLabel(sharedPrefMTGWish.getString(ctx.getString(R.string.key_preference_store_to_sort), ctx.getString(R.string.default_preference_store_to_sort)));

        return storeMode.getPreferredValue(card, TCGWishlistPreferenceUtils.isLowestPrices(ctx));
    }
}
