/*
 * Checks wishlist cards against their threshold values and posts one notification naming every
 * card that some store prices at or below its threshold. checkAllCardsInBackground runs the check
 * in an AsyncTask, while checkAllCards runs it on the calling thread. Both first require the
 * preference flags saying a check is needed and outdated. Per card, isValueThreshold builds a
 * sorted set of store labels, and getResultStringFromItem turns them into one line. After a run
 * with no exception, setCheckedValueThreshold marks the check done, whether or not any card
 * matched.
 */
package com.brilara.mtgwishlist.model.utils.async;

import android.content.Context;
import android.os.AsyncTask;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.MainActivity;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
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

public class CheckCardValuesThreshold extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		checkAllCards();
		return null;
	}
	
	public static void checkAllCardsInBackground(){
		try {
			// The flags are tested before creating a task so that none is started when no check is
			// due. Any exception here is logged as a warning rather than thrown.
			if (TCGWishlistPreferenceUtils.isCheckValueThresholdNeeded(MTGWishlist.getAppContext()) 
					&& TCGWishlistPreferenceUtils.isCheckValueThresholdOutdated(MTGWishlist.getAppContext())){
				CheckCardValuesThreshold async = new CheckCardValuesThreshold();
				async.execute();
			}
		}catch (Exception e){
			LoggerMTGWishlist.warning("Error checking thresholds", e);
		}
		
	}
	
	public static void checkAllCards(){
		if (TCGWishlistPreferenceUtils.isCheckValueThresholdNeeded(MTGWishlist.getAppContext()) 
				&& TCGWishlistPreferenceUtils.isCheckValueThresholdOutdated(MTGWishlist.getAppContext())){
			try {				
				WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
				// result gets one line per matching card and cardNames that card's name. Each list
				// is sorted separately, by its own text.
				List<String> result = new ArrayList<String>();
				List<String> cardNames = new ArrayList<String>();
				ArrayList<TCGWishlistItem> wishlistCards = dataSource.getAllWishlistCards();
				for (TCGWishlistItem item : wishlistCards){
					Set<String> exceededThresholdList = isValueThreshold(item);
					if (exceededThresholdList.size() > 0){
						result.add(getResultStringFromItem(item, exceededThresholdList));
						cardNames.add(item.getCardName());
					}
				}
					
				Context c = MTGWishlist.getAppContext();
				// With no matching card, no notification or analytics event is sent, but the check
				// is still marked done below.
				if (result.size() > 0){
					Collections.sort(result);
					Collections.sort(cardNames);
					
					Class<MainActivity> activityClass = MainActivity.class;
					String cardNamesTitle = TextUtils.getDelimitedCollection(", ", cardNames);
					String contentTitle = c.getString(R.string.thresholdChangeNotificationTitle);
					// Joining with newlines puts each card's line on its own row.
					String contentText = TextUtils.getDelimitedCollection("\n", result);
					NotificationUtils.notifyFinished(c, activityClass, R.drawable.ic_action_mtg_wishlist, contentTitle, cardNamesTitle, contentText, cardNamesTitle);
					GoogleAnalyticsTCGUtils.trackPriceChange(c, result.size());
				}
				TCGWishlistPreferenceUtils.setCheckedValueThreshold(c);
			}catch (Exception e){
				LoggerMTGWishlist.error("Error checking threshold values: " + e.getMessage(), e);
			}
		}
	}
	
	// Returns the stores whose price is at or below the item's threshold value
	private static Set<String> isValueThreshold(TCGWishlistItem item){
		Set<String> storeModeList = new TreeSet<String>();
		// A threshold of zero or below returns an empty set without reading any store price.
		if (item.getValue() <= 0.0) {
			return storeModeList;
		}
		Context appContext = MTGWishlist.getAppContext();
		boolean isCustomCurrencyNeeded = TCGCurrency.isCustomCurrencyNeeded();
		TCGCurrency customCurrency = TCGCurrency.getCustomCurrency(appContext);
		boolean isLowestPrices = TCGWishlistPreferenceUtils.isLowestPrices(appContext);
		for (StoreMode store : StoreMode.values()){
			// CUSTOM is skipped even when displayed; only the other stores passing
			// isDisplayedOrCustom are compared.
			if (store.isDisplayedOrCustom() && store != StoreMode.CUSTOM){
				try {
					double value = FormatTypeUtils.getPreferredValue(item, store, isLowestPrices);
					// Written as !(value <= 0.0), so NaN passes here, but NaN then fails the
					// comparison below and adds nothing.
					if (!(value <= 0.0)){
						if (isCustomCurrencyNeeded){
							// When a custom currency is needed, the comparison uses the converted
							// price. For example, a store price of 5.0 that converts to 4.5
							// matches a threshold of 4.5.
							value = TCGCurrency.getConvertedCurrency(appContext, value, store.getCurrency(), customCurrency);
						}
						LoggerMTGWishlist.debug("isValueThreshold: " + item.getCardName() + " " + value + "<=" + item.getValue());
						if ( value <= item.getValue()) {
							// The label shows the store's unconverted preferred price in that
							// store's currency, because getStringFromStore reads the value again.
							storeModeList.add(getStringFromStore(item, store, isLowestPrices));
						}
					}
				}catch (Exception e){
					LoggerMTGWishlist.debug("Error checking value threshold: " + e.getMessage(), e);
				}
			}
		}
		return storeModeList;
	}
	
	private static String getStringFromStore(TCGWishlistItem item, StoreMode storeMode, boolean isLowestPrices){
		double value = FormatTypeUtils.getPreferredValue(item, storeMode, isLowestPrices);
		return storeMode.getStoreTitle() + " - " + FormatTypeUtils.getValueWithCurrency(value, storeMode);
	}
	
	private static String getResultStringFromItem(TCGWishlistItem item, Set<String> exceededThresholdList){
		// For example, card X matching two stores gives "X (StoreA - priceA, StoreB - priceB)",
		// with labels in the TreeSet's sorted order.
		return item.getCardName() + " (" + TextUtils.getDelimitedCollection(", ", exceededThresholdList) + ")";
	}

}
