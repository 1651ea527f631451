package com.brilara.mtgwishlist.lib.model.utils;

import android.app.Activity;
import android.content.Context;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.MainActivity;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.LinkedStore;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.lib.model.utils.stores.MagicCardMarket;
import com.brilara.mtgwishlist.lib.model.utils.stores.TCGPlayer;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.GoogleAnalyticsTCGUtils;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.NotificationUtils;
import com.brilara.utils.log.UtilsLogger;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for store utilities.
 */
public class StoreUtils {

    protected static final String TAG = StoreUtils.class.getName();

    private StoreUtils() {
    }

    /**
     * @return a list of available SiteLinks.
     */
    public static List<SiteLink> getLinkedStores() {
        // One SiteLink per LinkedStore constant, in enum declaration order; priced StoreModes are
        // not included.
        return Arrays.stream(LinkedStore.values()).map(linkedStore -> linkedStore.getLinkedStore()).collect(Collectors.toList());
    }

    /**
     * @return a list of priced SiteLinks.
     */
    protected static List<SiteLink> getPricedStores() {
        // Relies on StoreMode itself being a SiteLink, so every constant is returned as-is in
        // declaration order.
        return Arrays.stream(StoreMode.values()).collect(Collectors.toList());
    }

    /**
     * @return possible free links
     */
    public static List<SiteLink> getFreeLinkStores()
    {
        // Mixes link-only stores with two priced StoreModes; the result is a fixed-size list, so
        // callers cannot add or remove entries.
        return Arrays.asList(LinkedStore.GATHERER.getLinkedStore(),
                LinkedStore.AMAZON.getLinkedStore(),
                LinkedStore.EBAY.getLinkedStore(),
                LinkedStore.CARDHOARDER.getLinkedStore(),
                StoreMode.MAGICMADHOUSE,
                StoreMode.CARDKINGDOM);
    }

    /**
     * @param storeCodeResourceId the store code resource id
     * @param item the item to bind
     * @return the link by store code resource
     */
    public static String getMTGLinkByStoreCodeResourceId(int storeCodeResourceId, WishlistItem item) {
        // Only linked stores are searched, so a resource id that belongs to a StoreMode alone is
        // never matched here.
        for (SiteLink siteLink : getLinkedStores()) {
            if (storeCodeResourceId == siteLink.getStoreCodeResourceId()) {
                return siteLink.getLink(item);
            }
        }

        // An empty string, not null, signals that no store uses this resource id.
        return "";
    }

    /**
     * Checkout to an item list.
     * @param activity the calling activity
     * @param list the items to check out
     * @param storeMode the store to check out on
     */
    public static void checkOut(Activity activity, List<TCGWishlistItem> list, StoreMode storeMode)
    {
        try {
            // Tracking happens before the checkout call, so a checkout that throws is still
            // counted.
            GoogleAnalyticsMTGWishlistUtils.trackCheckout(activity, storeMode.getLabel());
            storeMode.checkout(activity, list);
        }
        catch (Exception e)
        {
            // Any failure in tracking or checkout is logged and swallowed; the caller gets no
            // signal that checkout did not happen.
            LoggerMTGWishlist.warning("Error checkingOut on " + storeMode.name(), e);
        }
    }

    /**
     * @param context the context
     * @param wishlistItem the wishlist item to set
     * @param expansionSetHolder the expansion set holder
     * @param storeMode the store mode to use
     */
    public static void setStoreValues(Context context, WishlistItem wishlistItem, ExpansionSetHolder expansionSetHolder, StoreMode storeMode) {

        try {
            // A null mode is logged and ignored rather than thrown; the catch below would itself
            // fail on a null storeMode.
            if (storeMode == null) {
                LoggerMTGWishlist.warning("Empty storeMode");
                return;
            }

            // Stores that are neither displayed nor custom are skipped, so their values on the
            // item stay untouched.
            if (!storeMode.isDisplayedOrCustom()) {
                LoggerMTGWishlist.debug("StoreMode not displaying: " + storeMode);
                return;
            }

            UtilsLogger.debug(TAG, "setStoreValues: "+storeMode.name() + " - " + wishlistItem.getCardName());
            storeMode.setValues(wishlistItem, expansionSetHolder);

        } catch (Exception e) {
            // Failures from one store are logged and swallowed so the caller can go on to the next
            // store.
            LoggerMTGWishlist.warning(storeMode.getLabel() + " failed", wishlistItem, e);
        }
    }

    /**
     * @param storeMode the store mode
     * @return the preference key for that store
     */
    public static String getTopListPreferenceKey(StoreMode storeMode)
    {
        // Only MKM and TCGP have a top-list key; every other mode gets an empty string, which
        // callers treat as "no top list".
        String key = "";
        switch (storeMode)
        {
            case MKM:
                key = MagicCardMarket.getTopListPreferenceKey();
                break;
            case TCGP:
                key = TCGPlayer.getTopListPreferenceKey();
                break;
        }

        return key;
    }

    /**
     * @param storeMode the mode to check
     * @return the current list online
     */
    public static List<? extends TCGWishlistItem> getOnlineTopList(StoreMode storeMode)
    {
        // Modes without a top list fall through the switch and get an empty list, not null.
        List<? extends TCGWishlistItem> finalList = new ArrayList<>();
        switch (storeMode)
        {
            case MKM:
                // workaround parametric hell
                TCGStoreMode tcgStoreMode = StoreMode.MKM.getTcgStoreMode();
                // MKM's top list is an instance method, so the store mode object is cast to its
                // concrete class; a different TCGStoreMode behind MKM would throw
                // ClassCastException here.
                MagicCardMarket magicCardMarket = (MagicCardMarket) tcgStoreMode;
                finalList = magicCardMarket.getTopCardList();
                break;
            case TCGP:
                finalList = TCGPlayer.getTopCardList();
                break;
        }
        return finalList;
    }

    /**
     * @param mode the mode to check
     * @return the stored best sellers for that store
     */
    public static ArrayList<TCGWishlistItem> getStoredTopList(StoreMode mode) {
        ArrayList<TCGWishlistItem> returnList = new ArrayList<>();
        String topListKey = getTopListPreferenceKey(mode);

        // An empty key means the mode has no stored top list, so the preference store is not read.
        if (topListKey.length() > 0) {
            Set<String> returnSet = PreferenceUtils.getPreferenceStringSet(MTGWishlist.getAppContext(), topListKey);

            // convert to a list of items
            for (String cardName : returnSet) {
                // Only names are persisted, so rebuilt items carry a card name and nothing else.
                returnList.add(new WishlistItem(cardName));
            }
        }
        return returnList;
    }

    /**
     * Duplicate card names collapse into one entry, and order is lost.
     */
    private static Set<String> getNamesFromWishlistItems(List<? extends TCGWishlistItem> list)
    {
        Set<String> returnSet = new HashSet<>();
        for (TCGWishlistItem wishlistItem : list)
        {
            returnSet.add(wishlistItem.getCardName());
        }
        return returnSet;
    }

    /**
     * @param mode the mode
     * @param topList the list
     * @return whether or not it was successfully set
     */
    public static boolean setStoredTopList(StoreMode mode, List<? extends TCGWishlistItem> topList)
    {
        Set<String> topListString = getNamesFromWishlistItems(topList);
        String topListKey = getTopListPreferenceKey(mode);
        // An empty set is never written, so a failed or empty download cannot wipe the previously
        // stored list.
        int size = topListString.size();// check to make sure it gets updated
        // Returns false both for modes without a key and for an empty list, as well as when the
        // write itself fails.
        if (topListKey.length() > 0 && size > 0)
        {
            return PreferenceUtils.putPreferenceStringSet(MTGWishlist.getAppContext(), topListKey, topListString);
        }
        return false;
    }

    /**
     * Compares current and new and returns a list of differences
     * @param currentTopList the stored top list
     * @param newTopList the freshly retrieved top list
     * @return the card names in the new list that are not in the current one
     */
    public static Set<String> getNewDifferences(List<? extends TCGWishlistItem> currentTopList, List<? extends TCGWishlistItem> newTopList)
    {
        // Only additions count: names that dropped off the new list are not reported. For example,
        // current {A, B} and new {B, C} give {C}.
        Set<String> newWishlistItemNames = new HashSet<>();
        Set<String> currentWishlistItemNames = getNamesFromWishlistItems(currentTopList);
        for (String newTopItemName : getNamesFromWishlistItems(newTopList))
        {
            if (!currentWishlistItemNames.contains(newTopItemName))
            {
                newWishlistItemNames.add(newTopItemName);
            }
        }
        return newWishlistItemNames;
    }

    /**
     * Get all the top lists for all stores if necessary
     */
    public static void getAllTopLists() {
        try {
            // check to see if service is necessary
            Context context = MTGWishlist.getAppContext();

            // All three gates must pass: the device is online, the user wants top-list checks, and
            // the last check is old enough.
            if (!MTGURLHelper.isOnline() || !TCGWishlistPreferenceUtils.isCheckTopListNeeded(context) || !TCGWishlistPreferenceUtils.isCheckTopListOutdated(context)) {
                return;
            }

            // Keyed by store title, so two modes sharing a title would overwrite each other's
            // changed cards.
            Map<String, Set<String>> storesChangeMap = new HashMap<>();
            // go through all possible stores
            for (TCGStoreMode storeMode : StoreMode.getTopListStoreModes()) {
                // Assumes every top-list mode is a StoreMode; any other implementation throws
                // ClassCastException, which aborts the whole run.
                StoreMode realStoreMode = (StoreMode) storeMode;
                // get online list
                List<? extends TCGWishlistItem> onlineTopList = getOnlineTopList(realStoreMode);
                ArrayList<TCGWishlistItem> currentStoredList = getStoredTopList(realStoreMode);

                Set<String> newTopListCards = getNewDifferences(currentStoredList, onlineTopList);
                // The stored list is rewritten only when a new name appears, so a list that only
                // shrank keeps its old stored copy.
                if (newTopListCards.size() > 0) {
                    // set new
                    setStoredTopList(realStoreMode, onlineTopList);

                    storesChangeMap.put(realStoreMode.getStoreTitle(),newTopListCards);
                }
            }

            // The check time is recorded even when nothing changed, so the next check waits out
            // the full interval; an exception earlier skips this and allows a retry.
            TCGWishlistPreferenceUtils.setCheckedTopList(context);

            // show notifications if needed
            if (TCGWishlistPreferenceUtils.isCheckTopListNeeded(context) && TCGWishlistPreferenceUtils.isCheckTopListNotificationNeeded(context)) {
                // The notification preference is checked after saving, so suppressed notifications
                // still update the stored lists.
                if (storesChangeMap.size() > 0) {
                    String changedStoreTitles = TextUtils.getDelimitedCollection(", ", storesChangeMap.keySet());

                    // put all the card names into one list
                    Set<String> cards = new HashSet<>();
                    for (Set<String> cardSet : storesChangeMap.values())
                    {
                        cards.addAll(cardSet);
                    }

                    String cardsString = TextUtils.getDelimitedCollection(", ", cards);
                    String title = context.getString(R.string.topItemsNew);
                    String storesDescription = context.getString(R.string.topItemsNewStores, changedStoreTitles);
                    String description = storesDescription + context.getString(R.string.topItemsNewCards, cardsString);

                    NotificationUtils.notifyFinished(context, MainActivity.class, R.drawable.ic_action_mtg_wishlist, title, storesDescription, description, cardsString);

                    // also send an analytics
                    for (String storeTitle : storesChangeMap.keySet())
                    {
                        // Counts are per store, so a card new in two stores is counted in both.
                        GoogleAnalyticsTCGUtils.trackTopSell(MTGWishlist.getAppContext(), storeTitle, storesChangeMap.get(storeTitle).size());
                    }
                }
            }

        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error retrieving topLists: " + e.getMessage(), e);
        }
    }

}
