package com.brilara.mtgwishlist.lib.model.utils.async;

import android.content.Context;
import android.os.AsyncTask;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.MainActivity;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.GoogleAnalyticsTCGUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.NotificationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Asynctask that checks wishlist cards against their price thresholds.
 */
public class CheckCardValuesThreshold extends AsyncTask<Void, Void, Void> {

    /**
     * The actual check runs off the main thread; the method repeats the preference gates, so a
     * stale task does nothing.
     */
    @Override
    protected Void doInBackground(Void... params) {
        CheckCardValuesThreshold.checkAllCards();
        return null;
    }

    /**
     * Check all the cards in the database for pricing
     */
    public static void checkAllCardsInBackground() {
        try {
            // The task is launched only when threshold checks are enabled and out of date;
            // otherwise no background task is created.
            if (TCGWishlistPreferenceUtils.isCheckValueThresholdNeeded(MTGWishlist.getAppContext())
                    && TCGWishlistPreferenceUtils.isCheckValueThresholdOutdated((MTGWishlist.getAppContext()))) {
                // throw request async
                new CheckCardValuesThreshold().execute();
            }
        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error checking thresholds", e);
        }
    }

    /**
     * Check all the cards in the database for threshold comparison
     */
    public static void checkAllCards() {
        // The gates are checked again here so a direct call, not just the async path, respects the
        // preferences.
        if (TCGWishlistPreferenceUtils.isCheckValueThresholdNeeded(MTGWishlist.getAppContext())
                && TCGWishlistPreferenceUtils.isCheckValueThresholdOutdated((MTGWishlist.getAppContext()))) {
            try {
                WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
                List<TCGWishlistItem> wishlistItems = dataSource.getAllWishlistCards();
                List<String> resultStrings = new ArrayList<>();
                List<String> cardNames = new ArrayList<>();

                // see if any reached the threshold
                for (TCGWishlistItem wishlistItem : wishlistItems) {
                    Set<String> stringStores = isValueThreshold(wishlistItem);
                    int size = stringStores.size();
                    // Only cards with at least one store at or below their threshold are reported.
                    if (size > 0) {
                        resultStrings.add(getResultStringFromItem(wishlistItem, stringStores));
                        cardNames.add(wishlistItem.getCardName());
                    }
                }

                // send result
                Context context = MTGWishlist.getAppContext();

                if (resultStrings.size() > 0) {
                    // sort
                    Collections.sort(resultStrings);
                    Collections.sort(cardNames);

                    String title = context.getString(R.string.thresholdChangeNotificationTitle);

                    String returnNames = TextUtils.getDelimitedCollection(", ", cardNames);

                    String body = TextUtils.getDelimitedCollection("\n", resultStrings);

                    NotificationUtils.notifyFinished(context, MainActivity.class, R.drawable.ic_action_mtg_wishlist, title, returnNames, body, returnNames);

                    // also send an analytics
                    GoogleAnalyticsTCGUtils.trackPriceChange(context, resultStrings.size());
                }

                // lastly update the time
                TCGWishlistPreferenceUtils.setCheckedValueThreshold(context);

            } catch (Exception e) {
                LoggerMTGWishlist.error("Error checking threshold values: " + e.getMessage(), e);
            }

        }
    }

    /**
     * Checks if a card reached its price threshold.
     *
     * @param wishlistItem the card to check
     * @return a set of store descriptions whose price reached the threshold
     */
    private static Set<String> isValueThreshold(TCGWishlistItem wishlistItem) {
        Set<String> returnSet = new TreeSet<>();

        double itemValue = wishlistItem.getValue();

        // A value of zero or less means the user set no threshold, so no store is checked.
        if (itemValue <= 0) {
            return returnSet;
        }

        // use the custom fields
        Context context = MTGWishlist.getAppContext();
        boolean needsConversion = TCGCurrency.isCustomCurrencyNeeded();
        TCGCurrency customCurrency = TCGCurrency.getCustomCurrency(context);
        boolean lowPrice = TCGWishlistPreferenceUtils.isLowestPrices(context);

        // go through each and return if one of them reached
        for (StoreMode mode : StoreMode.values()) {
            // CUSTOM is excluded even when displayed, along with every hidden store.
            if (!mode.isDisplayedOrCustom() || mode == StoreMode.CUSTOM) {
                continue;
            }

            try {
                double value = mode.getPreferredValue(wishlistItem, lowPrice);
                // A missing or non-positive store price is skipped rather than counted as below
                // the threshold.
                if (value <= 0) {
                    continue;
                }

                // Prices are converted into the user's custom currency so they compare with the
                // threshold in the same units.
                if (needsConversion) {
                    value = TCGCurrency.getConvertedCurrency(context, value, mode.getCurrency(), customCurrency);
                }

                LoggerMTGWishlist.debug("isValueThreshold: " + wishlistItem.getCardName() + " " + String.valueOf(value) + "<=" + itemValue);
                // Reaching the threshold exactly counts; for example a threshold of 2.00 matches a
                // price of 2.00.
                if (value <= itemValue) {
                    returnSet.add(getStringFromStore(wishlistItem, mode, lowPrice));
                }
            } catch (Exception e) {
                // A failing store is logged and skipped so the others are still checked.
                LoggerMTGWishlist.debug("Error checking value threshold: " + e.getMessage(), e);
            }
        }

        return returnSet;
    }

    /**
     * @param wishlistItem the card to check
     * @param mode         the mode to check
     * @return the formatted string to display
     */
    private static String getStringFromStore(TCGWishlistItem wishlistItem, StoreMode mode, boolean lowestPrices) {
        // Shows the unconverted store price in the store's own currency, even when the comparison
        // used a converted value.
        return mode.getStoreTitle() + " - " + FormatTypeUtils.getValueWithCurrency(mode.getPreferredValue(wishlistItem, lowestPrices), mode);
    }

    /**
     * @param wishlistItem the card to check
     * @param stringStores the list of stores to show
     * @return a formatted string showing stores that reached the threshold
     */
    private static String getResultStringFromItem(TCGWishlistItem wishlistItem, Set<String> stringStores) {
        return wishlistItem.getCardName() + " (" + TextUtils.getDelimitedCollection(", ", stringStores) + ")";
    }
}
