/*
 * Routes store-specific work for wishlist cards by store class or StoreMode, and keeps per-store
 * top-seller name lists up to date. Linked-store lookups find a store class by calling its static
 * getStoreCodeResourceId through reflection, then build a link or detail logo from it. Checkout
 * and price filling branch on StoreMode and log failures instead of throwing them. getAllTopLists
 * fetches each top-list store's online list, compares it by card name with the names saved in
 * preferences, and saves the new list. It then raises a single notification naming the stores and
 * cards that are new.
 */
package com.brilara.mtgwishlist.model.utils;

import android.app.Activity;
import android.content.Context;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.MainActivity;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.ABUGames;
import com.brilara.mtgwishlist.model.utils.stores.AdventuresOn;
import com.brilara.mtgwishlist.model.utils.stores.BlackBorder;
import com.brilara.mtgwishlist.model.utils.stores.CardHaus;
import com.brilara.mtgwishlist.model.utils.stores.CardKingdom;
import com.brilara.mtgwishlist.model.utils.stores.CardPlaceRu;
import com.brilara.mtgwishlist.model.utils.stores.CardShark;
import com.brilara.mtgwishlist.model.utils.stores.CardShopSerra;
import com.brilara.mtgwishlist.model.utils.stores.ChannelFireball;
import com.brilara.mtgwishlist.model.utils.stores.DeckBox;
import com.brilara.mtgwishlist.model.utils.stores.DeckTutor;
import com.brilara.mtgwishlist.model.utils.stores.Gatherer;
import com.brilara.mtgwishlist.model.utils.stores.Hareruya;
import com.brilara.mtgwishlist.model.utils.stores.MOTL;
import com.brilara.mtgwishlist.model.utils.stores.MTGDecks;
import com.brilara.mtgwishlist.model.utils.stores.MTGFanatic;
import com.brilara.mtgwishlist.model.utils.stores.MTGMintCard;
import com.brilara.mtgwishlist.model.utils.stores.MTGOTraders;
import com.brilara.mtgwishlist.model.utils.stores.MagicCardMarket;
import com.brilara.mtgwishlist.model.utils.stores.MagicCardsInfo;
import com.brilara.mtgwishlist.model.utils.stores.MagicEvolution;
import com.brilara.mtgwishlist.model.utils.stores.ManaLeak;
import com.brilara.mtgwishlist.model.utils.stores.MastersOfPain;
import com.brilara.mtgwishlist.model.utils.stores.StarCityGames;
import com.brilara.mtgwishlist.model.utils.stores.TCDecks;
import com.brilara.mtgwishlist.model.utils.stores.TCGPlayer;
import com.brilara.mtgwishlist.model.utils.stores.clients.MKMWishlistClient;
import com.brilara.tcgutils.mkm.exception.ElementNotFound;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.GoogleAnalyticsTCGUtils;
import com.brilara.tcgutils.model.utils.TCGStoreUtils;
import com.brilara.tcgutils.stores.link.Amazon;
import com.brilara.tcgutils.stores.link.CapeFearGames;
import com.brilara.tcgutils.stores.link.CoolStuffInc;
import com.brilara.tcgutils.stores.link.Ebay;
import com.brilara.tcgutils.stores.link.FaceToFaceGames;
import com.brilara.tcgutils.stores.link.MTGMetropolis;
import com.brilara.tcgutils.stores.link.MTGSinglesGr;
import com.brilara.tcgutils.stores.link.Najada;
import com.brilara.tcgutils.stores.link.TrollAndToad;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.NotificationUtils;
import com.brilara.utils.log.UtilsLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StoreUtils {

	/**
	 * Used as the tag for UtilsLogger debug output. The other messages in this class go through
	 * LoggerMTGWishlist.
	 */
	protected static final String TAG = StoreUtils.class.getName();

	// add every new linked store HERE
	private static Class<?>[] linkedStoreClassList = new Class<?>[] { ABUGames.class, CapeFearGames.class,
			CardHaus.class, CardKingdom.class, CardShopSerra.class, CoolStuffInc.class, Ebay.class, Gatherer.class,
			MagicCardsInfo.class, MastersOfPain.class, MTGFanatic.class, MTGOTraders.class, StarCityGames.class,
			TCDecks.class, MagicEvolution.class, MTGDecks.class, Amazon.class, ManaLeak.class, Hareruya.class,
			DeckBox.class, TrollAndToad.class, FaceToFaceGames.class, MTGMetropolis.class, Najada.class,
			MTGSinglesGr.class, MTGMintCard.class };

	// add every new priced store HERE ALSO
	private static Class<?>[] pricedStoreClassList = new Class<?>[] { AdventuresOn.class, BlackBorder.class,
			DeckTutor.class, MagicCardMarket.class, MOTL.class, ChannelFireball.class, TCGPlayer.class,
			CardShark.class, CardPlaceRu.class };

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private StoreUtils() {
	}

	/**
	 * Returns the shared array itself, so a caller that writes into it changes what the link and
	 * logo lookups below scan.
	 */
	public static Class<?>[] getLinkedStoreClassList() {
		return linkedStoreClassList;
	}

	/**
	 * Only exposed to the package and subclasses; nothing in this class reads the priced list.
	 */
	protected static Class<?>[] getPricedStoreClassList() {
		return pricedStoreClassList;
	}

	/**
	 * Calls the store class's public no-argument getStoreCodeResourceId with a null receiver, so
	 * it works only when that method is static. Any failure is logged and falls back to
	 * R.string.storeCodeCustom. That covers a missing method, an instance method, or a result that
	 * is not an Integer (the cast throws ClassCastException).
	 */
	public static int getStoreCodeResourceIdFromClass(Class<?> storeClass) {
		Integer resourceId = R.string.storeCodeCustom;
		try {
			Method method = storeClass.getMethod("getStoreCodeResourceId");
			Object result = method.invoke(null);
			resourceId = (Integer) result;
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error retrieving " + storeClass.getName(), e);
		}
		return resourceId;
	}

	/**
	 * Scans the linked stores in array order and resolves each class's id by reflection on every
	 * call. The first class whose id equals resourceId builds the link. When no class matches, the
	 * method returns "".
	 */
	public static String getMTGLinkByStoreCodeResourceId(int resourceId, WishlistItem item) {
		for (Class<?> tempClass : linkedStoreClassList) {
			if (resourceId == getStoreCodeResourceIdFromClass(tempClass)) {
				return TCGStoreUtils.getLinkFromClass(MTGWishlist.getAppContext(), tempClass, item);
			}
		}
		return "";
	}

	/**
	 * Uses the same scan as the link lookup. When no linked store matches, the method returns
	 * R.id.detail_NoImage.
	 */
	public static int getDetailLogoResourceIdByStoreResourceId(int resourceId) {
		for (Class<?> tempClass : linkedStoreClassList) {
			if (resourceId == getStoreCodeResourceIdFromClass(tempClass)) {
				return TCGStoreUtils.getDetailLogoResourceIdFromClass(tempClass);
			}
		}
		return R.id.detail_NoImage;
	}

	public static void checkOut(Activity activity, List<TCGWishlistItem> cardList, StoreMode storeMode) {
		try {
			// Analytics is recorded before dispatch, so a checkout is tracked even for modes that
			// have no checkout handler below.
			GoogleAnalyticsMTGWishlistUtils.trackCheckout(activity, storeMode.getLabel());
			// Only TCGP, BB and CARDSHARK have a checkout; any other mode is tracked and then does
			// nothing.
			if (storeMode == StoreMode.TCGP) {
				TCGPlayer.checkOutTCGP(activity, cardList);
			} else if (storeMode == StoreMode.BB) {
				BlackBorder.checkOut(activity, cardList);
			} else if (storeMode == StoreMode.CARDSHARK) {
				CardShark.checkOut(activity, cardList);
			}
		} catch (Exception e) {
			// Errors from tracking or from a store's checkout are logged here and never reach the
			// caller.
			LoggerMTGWishlist.warning("Error checkingOut on " + storeMode.name(), e);
		}
	}

	public static void setStoreValues(Context context, WishlistItem card, ExpansionSetHolder expansionSet,
			StoreMode storeMode) {
		try {
			// A null mode is only logged. Because nothing inside the try throws in this case, the
			// catch blocks that call storeMode.getLabel() are never reached with null.
			if (storeMode == null) {
				LoggerMTGWishlist.warning("Empty storeMode");
			} else if (!storeMode.isDisplayedOrCustom()) {
				LoggerMTGWishlist.debug("StoreMode not displaying: " + storeMode);
			} else {
				UtilsLogger.debug(TAG, "setStoreValues: " + storeMode.name() + " - " + card.getCardName());
				switch (storeMode) {
					case TCGP :
						// doInBackground is called directly instead of execute, so the task's work
						// runs on the calling thread before setStoreValues returns.
						new MTGURLHelper.TCGPlayerGetterAsyncTask(context, card, expansionSet)
								.doInBackground();
						break;
					case MKM :
						// MKM is filled in two steps. The price getter runs first, then a wishlist
						// client built from the stored MKM access key and secret queries the item.
						new MTGURLHelper.MagicCardMarketGetterAsyncTask(context, card, expansionSet)
								.doInBackground();
						try {
							MKMWishlistClient client = new MKMWishlistClient(
									TCGWishlistPreferenceUtils.getMkmAccessKey(MTGWishlist.getAppContext()),
									TCGWishlistPreferenceUtils.getMkmAccessSecret(MTGWishlist.getAppContext()));
							client.getWishlistItemFromItem(card, expansionSet);
						} catch (ElementNotFound e) {
							UtilsLogger.debug(TAG, "MKM not found element: " + e.getMessage(), e);
						} catch (MagicCardMarketMissingCredentials e) {
							UtilsLogger.debug(TAG, "MKM missing credentials: " + e.getMessage(), e);
						} catch (InvalidURLExcepton e) {
							UtilsLogger.debug(TAG, "MKM invalid URL: " + e.getMessage(), e);
						}
						break;
					case ADVO :
						// These stores are filled through their own static methods rather than a
						// getter task.
						AdventuresOn.setStoreValues(card, expansionSet);
						break;
					case DT :
						new MTGURLHelper.DTGetterAsyncTask(context, card, expansionSet)
								.doInBackground();
						break;
					case BB :
						new MTGURLHelper.BlackBorderGetterAsyncTask(context, card, expansionSet)
								.doInBackground();
						break;
					case CARDSHARK :
						CardShark.setStoreValues(card, expansionSet);
						break;
					case CARDPLACERU :
						CardPlaceRu.setStoreValues(card, expansionSet);
						break;
					case CHF :
						ChannelFireball.fillCHFData(card, expansionSet);
						break;
					case MOTL :
						new MTGURLHelper.MOTLGetterAsyncTask(context, card, expansionSet)
								.doInBackground();
						break;
					// Any other mode passes the display check but fills nothing.
					default :
						break;
				}
			}
		} catch (DeviceNotOnlineException e) {
			LoggerMTGWishlist.debug("Device not online for " + storeMode.getLabel() + ": " + card.getCardName());
		} catch (Exception e) {
			LoggerMTGWishlist.warning(storeMode.getLabel() + " failed", card, e);
		}
	}

	/**
	 * Only TCGP, MKM and BB have a top-list key. Any other mode returns "", which the stored-list
	 * methods treat as having no top list.
	 */
	public static String getTopListPreferenceKey(StoreMode storeMode) {
		String key = "";
		switch (storeMode) {
			case TCGP :
				key = TCGPlayer.getTopListPreferenceKey();
				break;
			case MKM :
				key = MagicCardMarket.getTopListPreferenceKey();
				break;
			case BB :
				key = BlackBorder.getTopListPreferenceKey();
				break;
			default :
				break;
		}
		return key;
	}

	/**
	 * Other modes return an empty list, so getNewDifferences finds nothing new for them.
	 */
	public static List<? extends TCGWishlistItem> getOnlineTopList(StoreMode storeMode) {
		List<? extends TCGWishlistItem> list = new ArrayList<>();
		switch (storeMode) {
			case TCGP :
				list = TCGPlayer.getTopCardList();
				break;
			case MKM :
				list = MagicCardMarket.getTopCardList();
				break;
			case BB :
				list = BlackBorder.getTopCardList();
				break;
			default :
				break;
		}
		return list;
	}

	/**
	 * Rebuilds items from the saved name set, so each item carries only its card name. Order
	 * follows the set's iteration, and an empty key yields an empty list.
	 */
	public static ArrayList<TCGWishlistItem> getStoredTopList(StoreMode storeMode) {
		ArrayList<TCGWishlistItem> cardList = new ArrayList<>();
		String key = getTopListPreferenceKey(storeMode);
		if (key.length() > 0) {
			Set<String> nameSet = PreferenceUtils.getPreferenceStringSet(MTGWishlist.getAppContext(), key);
			for (String name : nameSet) {
				cardList.add(new WishlistItem(name));
			}
		}
		return cardList;
	}

	/**
	 * Collects names into a HashSet, so repeated card names count once and the list's order is
	 * lost.
	 */
	private static Set<String> getNamesFromWishlistItems(List<? extends TCGWishlistItem> items) {
		Set<String> nameSet = new HashSet<>();
		for (TCGWishlistItem item : items) {
			nameSet.add(item.getCardName());
		}
		return nameSet;
	}

	/**
	 * Writes nothing and returns false when the mode has no key or the list has no names, so an
	 * empty online fetch never clears the saved list. Otherwise it returns the result of the
	 * preference write.
	 */
	public static boolean setStoredTopList(StoreMode storeMode, List<? extends TCGWishlistItem> cardList) {
		Set<String> nameSet = getNamesFromWishlistItems(cardList);
		String key = getTopListPreferenceKey(storeMode);
		return (key.length() > 0 && nameSet.size() > 0)
				? PreferenceUtils.putPreferenceStringSet(MTGWishlist.getAppContext(), key, nameSet)
				: false;
	}

	/**
	 * Returns the names in newList that are absent from oldList, compared by name only. For
	 * example, old {A, B} and new {B, C} gives {C}. Names that dropped off the list are not
	 * reported.
	 */
	public static Set<String> getNewDifferences(List<? extends TCGWishlistItem> oldList,
			List<? extends TCGWishlistItem> newList) {
		Set<String> nameSet = new HashSet<>();
		Set<String> oldSet = getNamesFromWishlistItems(oldList);
		Set<String> newSet = getNamesFromWishlistItems(newList);
		for (String newName : newSet) {
			if (!oldSet.contains(newName)) {
				nameSet.add(newName);
			}
		}
		return nameSet;
	}

	public static void getAllTopLists() {
		try {
			Context context = MTGWishlist.getAppContext();
			// Proceeds only when the device is online, top-list checking is enabled, and the last
			// check is outdated.
			if (MTGURLHelper.isOnline() && TCGWishlistPreferenceUtils.isCheckTopListNeeded(context)
					&& TCGWishlistPreferenceUtils.isCheckTopListOutdated(context)) {
				Map<String, Set<String>> newsMap = new HashMap<>();
				ArrayList<TCGStoreMode> stores = StoreMode.getTopListStoreModes();
				for (TCGStoreMode tcgStore : stores) {
					StoreMode store = (StoreMode) tcgStore;
					List<? extends TCGWishlistItem> newList = getOnlineTopList(store);
					List<? extends TCGWishlistItem> oldList = getStoredTopList(store);
					Set<String> differences = getNewDifferences(oldList, newList);
					// The new list is saved only when it adds names. A list that merely lost
					// entries keeps the old saved names, and the store is left out of the
					// notification.
					if (differences.size() > 0) {
						setStoredTopList(store, newList);
						newsMap.put(store.getStoreTitle(), differences);
					}
				}
				// Marks the check done after every store has been processed, whether or not
				// anything changed. An exception thrown earlier skips this, so the next call tries
				// again.
				TCGWishlistPreferenceUtils.setCheckedTopList(context);
				// Re-reads the check preference and also requires the notification preference
				// before notifying.
				if (TCGWishlistPreferenceUtils.isCheckTopListNeeded(context)
						&& TCGWishlistPreferenceUtils.isCheckTopListNotificationNeeded(context)) {
					if (newsMap.size() > 0) {
						String newStores = TextUtils.getDelimitedCollection(", ", newsMap.keySet());
						// Card names are merged across stores into one set. If card X is new at
						// two stores, the summary lists X once while both store titles appear in
						// the message.
						Set<String> newCardSet = new HashSet<>();
						for (Set<String> newCardStore : newsMap.values()) {
							newCardSet.addAll(newCardStore);
						}
						String newCards = TextUtils.getDelimitedCollection(", ", newCardSet);
						String title = context.getString(R.string.topItemsNew);
						String message = context.getString(R.string.topItemsNewStores, newStores);
						String summaryText = newCards;
						String bigText = message + context.getString(R.string.topItemsNewCards, newCards);
						NotificationUtils.notifyFinished(context,
								MainActivity.class, R.drawable.ic_action_mtg_wishlist, title, message, bigText,
								summaryText);
						// Each store with new names is tracked separately with its own count, for
						// example 3 for a store that gained 3 names.
						for (String store : newsMap.keySet()) {
							GoogleAnalyticsTCGUtils.trackTopSell(MTGWishlist.getAppContext(), store,
									newsMap.get(store).size());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception stops the remaining stores and is only logged, so a caller cannot tell
			// that the refresh failed.
			LoggerMTGWishlist.warning("Error retrieving topLists: " + e.getMessage(), e);
		}
	}

}
