/*
 * Picks one price for a wishlist item from the fields of a chosen store and formats prices with
 * that store's currency. The formatting methods call getPreferredValue, which reads the app's
 * lowest-prices preference and then switches on the store. getValueTotalWithCurrency multiplies
 * that price by the item quantity before formatting. getPreferredPrice first resolves the store
 * from the sort-store preference, falling back to the default string resource.
 */
package com.brilara.mtgwishlist.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.stores.CardShark;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;

public class FormatTypeUtils {

	public static String getValueWithCurrency(double price, StoreMode store) {
		return TCGFormatTypeUtils.getValueWithCurrency(MTGWishlist.getAppContext(), price, store.getCurrency());
	}

	/**
	 * Example: a preferred price of 2.50 and a quantity of 3 formats 7.5 in the store's currency.
	 */
	public static String getValueTotalWithCurrency(WishlistItem wishlistItem, StoreMode store) {
		return getValueWithCurrency(getPreferredValue(wishlistItem, store) * wishlistItem.getQty(), store);
	}

	public static String getValueWithCurrency(WishlistItem wishlistItem, StoreMode store) {
		return getValueWithCurrency(getPreferredValue(wishlistItem, store), store);
	}

	public static double getPreferredValue(WishlistItem wishlistItem, StoreMode store) {
		return getPreferredValue(wishlistItem, store, TCGWishlistPreferenceUtils.isLowestPrices(MTGWishlist.getAppContext()));
	}

	/**
	 * The item is cast to WishlistItem, so any other TCGWishlistItem throws ClassCastException,
	 * and a null store throws NullPointerException at the switch. Most stores follow one rule: a
	 * foil item uses its foil price when that is above 0, otherwise the normal price. For example,
	 * an MKM foil item with lowest set and a low foil price of 0 returns getMkmLowPrice. Stores
	 * without a case return 0.
	 */
	public static double getPreferredValue(TCGWishlistItem tcgWishlistItem, StoreMode store, boolean lowest) {

		WishlistItem wishlistItem = (WishlistItem) tcgWishlistItem;
		double result;
		switch (store) {

		case DT:
			if (wishlistItem.isFoil()) {
				if (lowest) {
					result = wishlistItem.getDtLowPriceFoil();
				} else {
					result = wishlistItem.getDtAvgPriceFoil();
				}
			} else {
				result = 0d;
			}
			// A non-foil item, or a foil item whose foil price is 0 or below, takes the normal low
			// or average price.
			if (!wishlistItem.isFoil() || result <= 0d) {
				if (lowest) {
					result = wishlistItem.getDtLowPrice();
				} else {
					result = wishlistItem.getDtAvgPrice();
				}
			}
			break;

		case MKM:
			if (wishlistItem.isFoil()) {
				if (lowest) {
					result = wishlistItem.getMkmLowFoilPrice();
				} else {
					result = wishlistItem.getMkmEstimatedFoilPrice();
				}
			} else {
				result = 0d;
			}

			if (!wishlistItem.isFoil() || result <= 0d) {
				if (lowest) {
					result = wishlistItem.getMkmLowPrice();
				} else {
					result = wishlistItem.getMkmEstimatedPrice();
				}
			}
			break;

		case TCGP:
			// The foil price here is the average one whatever lowest says; lowest applies only to
			// the non-foil fallback.
			if (wishlistItem.isFoil()) {
				result = wishlistItem.getTCGPAvgFoilPrice();
			} else {
				result = 0d;
			}
			if (!wishlistItem.isFoil() || result <= 0d) {
				if (lowest) {
					result = wishlistItem.getTcgpLowPrice();
				} else {
					result = wishlistItem.getTcgpAvgPrice();
				}
			}
			break;
		case CARDPLACERU:
			if (wishlistItem.isFoil()) {
				result = wishlistItem.getCardplaceFoil1();
				// A foil price of 0 or less falls back to the second foil price.
				if (result <= 0d) {
					result = wishlistItem.getCardplaceFoil2();
				}
			} else {
				result = 0d;
			}

			// After the foil prices, price1 and then price2 are tried, so a foil item ends at 0 or
			// below only if all four prices are.
			if (!wishlistItem.isFoil() || result <= 0d) {
				result = wishlistItem.getCardplacePrice1();
				if (result <= 0d) {
					result = wishlistItem.getCardplacePrice2();
				}
			}
			break;

		case CARDSHARK:
			// The online flag from preferences goes to both CardShark lookups, and the foil lookup
			// runs twice when it returns more than 0.
			boolean isOnline = MTGWishlistPreferenceUtils.isCardSharkOnline();
			if (wishlistItem.isFoil() && CardShark.getCardSharkPriceFoil(wishlistItem, isOnline) > 0d) {
				result = CardShark.getCardSharkPriceFoil(wishlistItem, isOnline);
			} else {
				result = CardShark.getCardSharkPrice(wishlistItem, isOnline);
			}
			break;

		case BB:
			if (wishlistItem.isFoil() && wishlistItem.getBbFoilPrice() > 0d) {
				result = wishlistItem.getBbFoilPrice();
			} else {
				result = wishlistItem.getBbPrice();
			}
			break;
		case ADVO:
			if (wishlistItem.isFoil() && wishlistItem.getAdvoFoilPrice1() > 0d) {
				result = wishlistItem.getAdvoFoilPrice1();
			} else {
				result = wishlistItem.getAdvoPrice1();
			}
			break;
		case CHF:
			if (wishlistItem.isFoil() && wishlistItem.getChfFoilCheapPrice() > 0d) {
				result = wishlistItem.getChfFoilCheapPrice();
			} else {
				result = wishlistItem.getChfNormalCheapPrice();
			}
			break;
		// This store has no foil variant; lowest only picks between its low price and its regular
		// price.
		case MOTL:
			if (lowest) {
				result = wishlistItem.getMotlLow();
			} else {
				result = wishlistItem.getMotlPrice();
			}
			break;

		// CUSTOM ignores foil and lowest and returns the item's own value.
		case CUSTOM:
			result = wishlistItem.getValue();
			break;

		default:
			result = 0d;
			break;
		}
		return result;
	}

	/**
	 * The store label comes from shared preferences under the sort-store key; the default resource
	 * string is used when that key is absent.
	 */
	public static double getPreferredPrice(WishlistItem mWishlistItem, SharedPreferences sp, Context context) {
		StoreMode preferredStore = StoreMode.getByLabel(sp.getString(context.getString(R.string.key_preference_store_to_sort),
				context.getString(R.string.default_preference_store_to_sort)));
		return getPreferredValue(mWishlistItem, preferredStore);
	}
}
