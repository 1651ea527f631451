/*
 * Static helpers that run the wishlist's master and detail screens. A selected card goes either to
 * a separate detail activity through intent extras or, in two-pane mode, to the master activity's
 * detail fragment through fragment arguments, using the same keys in both cases. The options-menu
 * handlers dispatch menu ids to the master or detail fragment and log each click to analytics.
 * masterOnResult handles the results of the detail, preference and import screens that this class
 * starts with request codes. masterOnCreateActivity builds the drawer and action bar and ends by
 * calling startRefreshIntent. refreshAllItems updates stored items one at a time and checks
 * stopRefresh before and after each item's network work.
 */
package com.brilara.mtgwishlist.lib.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.gson.Gson;
import com.brilara.mtgwishlist.lib.DetailFragmentActivity;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.MTGWishlistAboutActivity;
import com.brilara.mtgwishlist.lib.MTGWishlistPreferenceActivity;
import com.brilara.mtgwishlist.lib.MainActivity;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.dialog.CardDialogBuilder;
import com.brilara.mtgwishlist.lib.listener.DrawerItemClickListener;
import com.brilara.mtgwishlist.lib.listener.DrawerItemOnLongClickListener;
import com.brilara.mtgwishlist.lib.model.CardHolder;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.Rarity;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemCardTypeComparator;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemColorComparator;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemExpansionSetComparator;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemPriceComparator;
import com.brilara.mtgwishlist.lib.model.io.ExportService;
import com.brilara.mtgwishlist.lib.model.io.RefreshService;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.lib.view.WishlistItemArrayAdapter;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.BatteryStatusSingleton;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.comparator.WishlistItemCardNameComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemCountComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemInsertTimeComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemNotesComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemRarityComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemUpdateTimeComparator;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.model.utils.TCGCardDialogBuilder;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.ads.GoogleAdImplementer;
import com.brilara.tcgutils.utils.async.CurrencySaver;
import com.brilara.tcgutils.utils.interfaces.AdImplementer;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.tcgutils.view.WishlistRowArrayAdapter;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.DialogBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ActivityUtils {
    /**
     * Log tag passed to UtilsLogger in masterOnResult and getEnglishItemFromLocale.
     */
    private static String TAG = ActivityUtils.class.getName();

    /**
     * Throwing here means the class cannot be instantiated even through reflection; every member
     * is static.
     */
    private ActivityUtils(){
        throw new AssertionError("private constructor");
    }

    /**
     * Start the detail of the item.
     *
     * @param id long the id of the item.
     */
    public static void startDetailFromMaster(Activity activity, long id, String name, String expansion, long idHolder) {
        // The extras are chosen by precedence: a non-negative wishlist id, then a positive
        // card-holder id, then a non-empty name with its expansion. If none applies, the negative
        // id is still sent under the wishlist key. For example, id -1, idHolder 0 and name "X"
        // send CARD_NAME and CARD_EXPANSION_SET only. Unlike onTwoPaneItemSelected, an id of 0
        // counts as a wishlist id here.
        Intent detailIntent = new Intent(activity, DetailFragmentActivity.class);

        if (id >= 0) {
            detailIntent.putExtra(WishlistItem.class.getName(), id);
        } else {
            if(idHolder > 0) {
                detailIntent.putExtra("CARD_HOLDER_ID", idHolder);
            } else {
                if (!TextUtils.isEmpty(name)) {
                    detailIntent.putExtra("CARD_NAME", name);
                    detailIntent.putExtra("CARD_EXPANSION_SET", expansion);
                } else {
                    detailIntent.putExtra(WishlistItem.class.getName(), id);
                }
            }
        }

        LoggerMTGWishlist.debug("Starting from Master onItemSelected");

        final int requestCode = ConstantsUtils.REQUEST_CODE_WISHLIST_ITEM_DETAIL;
        // Started for a result so that masterOnResult's REQUEST_CODE_WISHLIST_ITEM_DETAIL branch
        // receives what the detail screen returns.
        activity.startActivityForResult(detailIntent, requestCode);
    }

    /**
     * Does nothing unless the activity is a TCGMasterActivity with a master fragment. Any
     * exception in a branch is logged and swallowed, so a failure part-way skips the rest of that
     * branch without crashing the activity.
     */
    public static void masterOnResult(final int requestCode, final int resultCode,
                                      final Intent data, final Activity activity) {
        if(!(activity instanceof TCGMasterActivity)) {
            return;
        }

        try {
            final TCGMasterActivity masterActivity = (TCGMasterActivity) activity;
            final TCGMasterFragment masterFragment = masterActivity.getMasterFragmentImpl();

            if(masterFragment == null) {
                return;
            }

            switch (requestCode) {
                // Detail shown
                case ConstantsUtils.REQUEST_CODE_WISHLIST_ITEM_DETAIL:
                    if (resultCode == ConstantsUtils.RESULT_CODE_WISHLIST_ITEM_DETAIL) {
                        // A missing extra defaults to -1, and only positive ids refresh a single
                        // row and notify the activity.
                        final long id = data.getLongExtra("RESULT_WISHLIST_ID", -1);
                        if (id > 0) {
                            masterFragment.refreshItem(id);
                            masterActivity.notifyItemChanged();
                        }

                        // The footer is also refreshed when no item id came back but the detail
                        // screen set EXTRA_CHANGE_FOOTER.
                        if(id > 0 || data.getBooleanExtra("EXTRA_CHANGE_FOOTER", false)) {
                            FragmentUtils.refreshFooter(masterFragment, masterFragment.getListView());
                        }

                        // When a card was added, the master list is rebuilt and its filter
                        // cleared. The cast assumes the adapter's filter is a WishlistItemFilter;
                        // any other type throws and is caught by the outer catch.
                        if(data.getBooleanExtra("CARD_ELEMENT_ADDED", false)) {
                            FragmentUtils.initMaster(masterFragment);
                            ((WishlistItemArrayAdapter.WishlistItemFilter) masterFragment.getWishlistItemArrayAdapter().getFilter()).clearFilter();
                        }
                    }
                    break;

                // Preferences shown
                case ConstantsUtils.REQUEST_CODE_PREFERENCES:
                    // The holder display and list header are refreshed for any result code,
                    // including a cancelled preference screen. The steps below run only for
                    // RESULT_CODE_PREFERENCES.
                    final TCGWishlistItemArrayAdapter wishlistItemAdapter = masterFragment.getWishlistItemArrayAdapter();
                    if(wishlistItemAdapter != null) {
                        wishlistItemAdapter.setShowHolder();
                        TCGFragmentUtils.refreshListHeader(masterFragment, masterFragment.getListView());
                        if (resultCode == ConstantsUtils.RESULT_CODE_PREFERENCES) {
                            final SharedPreferences sharedPreferences = PreferenceManager
                                    .getDefaultSharedPreferences(activity);

                            // When the user never set the preference, the default comes from the
                            // boolean resource.
                            final boolean showFilter = sharedPreferences.getBoolean(
                                    activity.getString(R.string.key_preference_show_filter_button),
                                    activity.getResources().getBoolean(R.bool.default_preference_show_filter_button));

                            masterFragment.setFilterVisibility(showFilter, masterFragment.getWishlistItemArrayAdapter().isFiltered());

                            final boolean isImageDeletionNeeded = data.getBooleanExtra(
                                    "IMAGE_DELETION_NEEDED", false);

                            // The application context is used for picture deletion and currency
                            // work, not the activity.
                            final Context context = MTGWishlist.getAppContext();

                            if (isImageDeletionNeeded) {
                                TCGImageUtils.deleteAllPictures(context);
                            }

                            // Deleting pictures also forces this refresh path, even without
                            // CHANGE_VIEW_NEEDED.
                            if (isImageDeletionNeeded || data.getBooleanExtra("CHANGE_VIEW_NEEDED", false)) {

                                final boolean isChangeCurrencyNeeded = data.getBooleanExtra("EXTRA_CHANGE_CURRENCY_NEEDED", false);
                                // Stored rates are only reloaded when a currency change was
                                // flagged. If they cannot be restored, the divisor is set to -1.0
                                // and a CurrencySaver task is started. Failures to start it are
                                // logged, and the footer refresh below still runs.
                                if (isChangeCurrencyNeeded && !TCGCurrency.setCurrencyValuesFromStoredXref(context)) {
                                    TCGCurrency.setFromCustomCurrencyToEuroDivisorCurrency(context, -1.0);
                                    try {
                                        new CurrencySaver(MTGWishlist.getAppContext()).execute(new String[0]);
                                    } catch(Exception ex) {
                                        LoggerMTGWishlist.error("Error setting currencies: " + ex.getMessage(), ex);
                                    }
                                }

                                FragmentUtils.refreshFooter(masterFragment, masterFragment.getListView());

                                masterActivity.notifyItemChanged();
                            }

                            boolean changeAutocomplete = data.getBooleanExtra(
                                    "EXTRA_CHANGE_AUTOCOMPLETE_NEEDED", false);

                            if (changeAutocomplete) {
                                // Rebuilds the autocomplete filter of the search box found in the
                                // master activity's layout.
                                FragmentUtils.setAutoCompleteFilter((AutoCompleteTextView)
                                        masterActivity.getActivity().findViewById(R.id.search_box), activity);
                            }

                            final boolean changeConsentInfo = data.getBooleanExtra(
                                    "EXTRA_CHANGE_CONSENT_INFO", false);

                            // When the ad view's tag holds ConsentInformation, that consent is
                            // reset and the stored consent flag is cleared. The ad is then set up
                            // again with the current free-mode and online state, and setup errors
                            // are only logged at debug level.
                            if(changeConsentInfo){
                                final View adView = GoogleAdImplementer.getAdView(activity);
                                if(adView != null && adView.getTag() instanceof ConsentInformation) {
                                    ((ConsentInformation) adView.getTag()).reset();
                                    TCGWishlistPreferenceUtils.setConsentProvided(activity, false);
                                }

                                try {
                                    AdImplementer.getInstance(activity).setupAd(
                                            activity, VersionUtils.isFreeMode(activity), URLUtils.isOnline(activity, false));
                                } catch(Exception e){
                                    UtilsLogger.debug(TAG, "Error onCreateActivity: " +
                                            e.getMessage(), e);
                                }
                            }
                        }
                    }
                    break;
                // Activity must be recreated
                case ConstantsUtils.REQUEST_CODE_IMPORT:
                    // A successful import relaunches MainActivity and finishes the current one, so
                    // the whole screen is rebuilt.
                    if(resultCode == ConstantsUtils.RESULT_CODE_IMPORT) {
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    }
                    break;
            }
        } catch(Exception ex) {
            LoggerMTGWishlist.error("Error onResult:" + ex.getMessage(), ex);
        }
    }

    /**
     * Start the detail of the item.
     *
     * @param id long the id of the item.
     */
    public static void onTwoPaneItemSelected(final Activity activity, long id,
                                             String name, String expansion, long idHolder) {
        // Non-master activities are ignored, and the cast below relies on this check.
        if(!TCGActivityUtils.isMasterActivity(activity)) {
            return;
        }

        final TCGMasterActivity masterActivity = (TCGMasterActivity) activity;
        TCGDetailFragment detailFragment = masterActivity.getDetailFragmentImpl();

        // When a detail fragment is already showing, updateActualWishlistItemDataSource runs on
        // the card it currently shows and the footer is refreshed before the fragment is switched
        // to the new card. Errors there are logged, and the switch still happens.
        if (detailFragment != null) {
            try {
                detailFragment.updateActualWishlistItemDataSource();
                TCGMasterFragment masterFragment = masterActivity.getMasterFragmentImpl();
                FragmentUtils.refreshFooter(masterFragment, masterFragment.getListView());
            } catch(Exception e){
                LoggerMTGWishlist.error("Error updating element onTwoPaneItemSelected", e);
            }
			// Same precedence as startDetailFromMaster, except that the id must be positive. If
			// nothing applies, the fragment keeps showing its current card.
			if(id > 0) {
	            detailFragment.setCardId(id);
			} else {
				if(idHolder > 0) {
					detailFragment.setCardHolderId(idHolder, true);
				} else {
					if (!TextUtils.isEmpty(name)) {
						detailFragment.setCardName(name, expansion, true);
					}
				}
			}
        } else {

            // When no detail fragment exists yet, a new one is created with arguments under the
            // same keys as the detail intent extras. If nothing applies, it gets an empty bundle.
            detailFragment = FragmentUtils.createDetailFragment();

            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            if(id > 0) {
                arguments.putLong(WishlistItem.class.getName(), id);
            } else {
				if(idHolder > 0) {
					arguments.putLong("CARD_HOLDER_ID", idHolder);
				} else {
					if (!TextUtils.isEmpty(name)) {
						arguments.putString("CARD_NAME", name);
						arguments.putString("CARD_EXPANSION_SET", expansion);
					}
				}
            }
            detailFragment.setArguments(arguments);

            masterActivity.startDetailFragment(detailFragment);
        }

        // Marks the list row for the id as activated. For holder or name selections, the
        // non-positive id is passed to getPositionFromId as it is.
        final TCGMasterFragment masterFragment = masterActivity.getMasterFragmentImpl();
        if (masterFragment != null) {
            masterFragment.setActivatedPositionList(masterFragment.getPositionFromId(id));
        }
    }

    /**
     * Options menu for master
     *
     * @param activity activity to review
     * @param item item selected
     * @return boolean true if the menu option has been managed. False, otherwise.
     */
    public static boolean masterOnOptionsItemSelectedAction(Activity activity, MenuItem item) {

        // Home toggles the navigation drawer: it closes it when open and opens it otherwise.
        if (item.getItemId() == android.R.id.home) {
            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_home_master", null);
            DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            View view = activity.findViewById(R.id.left_drawer);
            if (drawerLayout.isDrawerOpen(view)) {
                drawerLayout.closeDrawer(view);
            } else {
                drawerLayout.openDrawer(view);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_about) {
            // A failure to open the about screen is logged, and the click is still tracked.
            try {
                activity.startActivity(new Intent(activity, MTGWishlistAboutActivity.class));
            } catch(Exception ex) {
                LoggerMTGWishlist.error("Error opening about", ex);
            }

            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_about", null);

            return true;
        } else if(item.getItemId() == R.id.menu_preferences) {
            // Started with REQUEST_CODE_PREFERENCES so that masterOnResult can apply the changed
            // settings.
            activity.startActivityForResult(new Intent(activity, MTGWishlistPreferenceActivity.class), ConstantsUtils.REQUEST_CODE_PREFERENCES);
            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_preferences", null);
            return true;
        }

        //Only master fragment will open below
        if(!TCGActivityUtils.isMasterActivity(activity)) {
            return false;
        }

        final TCGMasterActivity masterActivity = (TCGMasterActivity) activity;
        TCGMasterFragment masterFragment;
        // An exception while fetching the fragment is treated the same as having no fragment.
        try {
            masterFragment = masterActivity.getMasterFragmentImpl();
        } catch(Exception e){
            LoggerMTGWishlist.warning("Error getting Master on menu", e);
            masterFragment = null;
        }

        if(masterFragment == null) {
            return false;
        }

        TCGDetailFragment detailFragment = masterActivity.getDetailFragmentImpl();

        if (item.getItemId() == R.id.menu_add) {
            masterFragment.showAddCardDialog();

            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_add_card", null);
            return true;
        } else if (item.getItemId() == R.id.menu_refresh) {
            // When offline, a toast is shown and nothing is refreshed. When online, the cards are
            // only reloaded if no detail fragment is present, but the footer is refreshed either
            // way.
            if (URLUtils.isOnline(activity)) {
                try {
                    if (detailFragment == null) {
                        masterFragment.refreshCards();
                    }
                    FragmentUtils.refreshFooter(masterFragment, masterFragment.getListView());
                } catch(Exception e){
                    LoggerMTGWishlist.error("Error refreshing", e);
                }
            } else {
                TextUtils.showToast(activity, activity.getString(R.string.message_not_connected));
            }

            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_refresh", null);
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            masterFragment.shareWishlist();
            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_share", null);
            return true;
        } else if (item.getItemId() == R.id.menu_searchEnabled) {
            // The checkable item is toggled by hand, and the search view's visibility follows the
            // new state. The state is tracked as 1 or 0.
            item.setChecked(!item.isChecked());
            TCGImageUtils.setVisibility(FragmentUtils.getSearchView(masterFragment.getView()), item.isChecked());
            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_search", item.isChecked() ? 1L : 0L);
            return true;
        } else if (item.getItemId() == R.id.menu_sortByName) {
            // Each sort item passes a shared comparator instance and the menu item to
            // sortMenuItem. Sort clicks are not tracked in analytics.
            masterFragment.sortMenuItem(WishlistItemCardNameComparator.getInstance(), item);
            return true;
        } else if (item.getItemId() == R.id.menu_sortByPrice) {
            masterFragment.sortMenuItem(WishlistItemPriceComparator.getInstance(), item);
            return true;
        } else if (item.getItemId() == R.id.menu_sortByNotes) {
            masterFragment.sortMenuItem(WishlistItemNotesComparator.getInstance(), item);
            return true;
        } else if (item.getItemId() == R.id.menu_sortByCardType) {
            masterFragment.sortMenuItem(WishlistItemCardTypeComparator.getInstance(), item);
            return true;
        } else if (item.getItemId() == R.id.menu_sortByInsertDate) {
            masterFragment.sortMenuItem(WishlistItemInsertTimeComparator.getInstance(), item);
            return true;
        } else if (item.getItemId() == R.id.menu_sortByColor) {
            masterFragment.sortMenuItem(WishlistItemColorComparator.getInstance(), item);
            return true;
        } else if (item.getItemId() == R.id.menu_sortBySet) {
            masterFragment.sortMenuItem(WishlistItemExpansionSetComparator.getInstance(), item);
            return true;
        } else if (item.getItemId() == R.id.menu_sortByRarity) {
            masterFragment.sortMenuItem(WishlistItemRarityComparator.getInstance(), item);
            return true;
        } else if (item.getItemId() == R.id.menu_sortByQty) {
            masterFragment.sortMenuItem(WishlistItemCountComparator.getInstance(), item);
            return true;
        } else if (item.getItemId() == R.id.menu_clearList) {
            // Delete the complete wishlist
            masterFragment.showRemoveAllDialog();
            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_clear", null);
            return true;
        } else if (item.getItemId() == R.id.menu_checkoutTcgp) {
            // Checkout the all the wishlist
            masterFragment.checkOut();

            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_checkout", null);
            return true;
        } else if (item.getItemId() == R.id.menu_export) {

            // The export and import dialogs are built around the master activity, and their clicks
            // are not tracked here.
            CardDialogBuilder.getExportDialog(masterActivity).show();

            return true;
        } else if (item.getItemId() == R.id.menu_import) {

            CardDialogBuilder.getImportDialog(masterActivity).show();

            return true;
        } else if (item.getItemId() == R.id.menu_topStores) {

            CardDialogBuilder.getTopItemsStoreDialog(masterActivity).show();
            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_top_items", null);
            return true;

        } else {
            // Returning false lets the caller fall back to the default menu handling.
            return false;
        }
    }

    /**
     * Prepare wishlist item for insertion.
     *
     * @param item {@link WishlistItem} the item to save.
     * @return {@link WishlistItem} the item prepared for saving.
     */
    public static WishlistItem getPreparedWishlistItem(WishlistItem item) {
        // Looks up every card with the item's name across all sets and keeps the one whose
        // expansion has the highest order. The first card is the starting choice, and highestOrder
        // starts at 0, so only an order above 0 can replace it and ties keep the earlier card. For
        // example, cards in sets with orders 3, 7 and 5 yield the card of order 7.
        final WishlistCardsDataSource wishlistCardDataSource = WishlistCardsDataSource.getInstance(false);

        final List<CardHolder> listCardHolders = wishlistCardDataSource.getCardHolderListFromAllCards(
                item.getCardName());

        // Take the card from the expansion with the highest order
        CardHolder cardClosest = listCardHolders.size() > 0 ? listCardHolders.get(0) : null;
        int highestOrder = 0;
        for (int i = 0; i < listCardHolders.size(); i++) {
            final CardHolder cardDiff = listCardHolders.get(i);
            final ExpansionSetHolder setHolder = wishlistCardDataSource.getExpansionFromMWSCode(cardDiff.getExpansionSet());
            if(setHolder.getOrder() > highestOrder) {
                highestOrder = setHolder.getOrder();
                cardClosest = cardDiff;
            }
        }

        // With a match, the item takes that card's expansion and rarity and is flagged as
        // existing, then the card copies its own values into the item. Without a match, only the
        // flag is cleared and the expansion stays as it was.
        if (cardClosest != null) {
            item.setExpansion(cardClosest.getExpansionSet());
            wishlistCardDataSource.getExpansionFromMWSCode(cardClosest.getExpansionSet());
            item.setRarity(Rarity.getRarityFromCode(cardClosest.getRarity()));
            item.setCardNameExists(true);
            cardClosest.setWishlistItemValues(item);
        } else {
            item.setCardNameExists(false);
        }

        // The insertion time is set in milliseconds in both cases, so calling this on an existing
        // item overwrites its previous insertion time. The same object that was passed in is
        // returned.
        item.setInsertionDate(new Date().getTime());

        return item;
    }

    /**
     * Bind all elements related to the master activity
     *
     * @param masterActivity TCGMasterActivity activity which to bind elements
     * @param savedInstanceState Bundle saved instance
     */
    public static void masterOnCreateActivity(TCGMasterActivity masterActivity, Bundle savedInstanceState) {

        // A null activity is only logged, and nothing is built.
        if(masterActivity == null) {
            LoggerMTGWishlist.debug("Null master activity on masterOnCreateActivity");
            return;
        }

        final Activity activity = masterActivity.getActivity();

        // Stop and cancel refresh in case it exists
        try {
            // Any running refresh is cancelled before the layout is replaced. Throwable is caught
            // so that creation continues even if cancelling fails.
            if (masterActivity.getMasterFragmentImpl() != null) {
                masterActivity.getMasterFragmentImpl().cancelRefreshActivity();
            }
        } catch (Throwable ex) {
            LoggerMTGWishlist.warning("Error: " + ex.getMessage());
        }

        // The content view must be set before any findViewById call below, or those lookups return
        // null.
        activity.setContentView(R.layout.main_drawer_layout);
        final ListView drawerListView = (ListView) activity.findViewById(R.id.left_drawer);

        // Add footer view with information for adding a new wishlist
        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        // The "add wishlist" footer row is added before setAdapter, which ListView required before
        // API level 19.
        final View wishlistFooterView = layoutInflater.inflate(R.layout.list_item, drawerListView, false);
        final TextView wishlistFooterView1 = (TextView) wishlistFooterView.findViewById(R.id.list_item);
        wishlistFooterView1.setText(activity.getString(R.string.addWishlist));
        wishlistFooterView1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_wishlist_card, 0, 0, 0);
        drawerListView.addFooterView(wishlistFooterView);

        // Set the adapter for the list view
        final List<WishlistRow> wishlistRows = WishlistCardsDataSource.getInstance(activity, false).getWishlistRows();
        final WishlistRowArrayAdapter wishlistRowArrayAdapter = new WishlistRowArrayAdapter(activity,
                android.R.layout.simple_list_item_1, wishlistRows);

        drawerListView.setAdapter(wishlistRowArrayAdapter);
        // Set click and long click listeners
        drawerListView.setOnItemClickListener(
                new DrawerItemClickListener(masterActivity, wishlistRowArrayAdapter));
        drawerListView.setOnItemLongClickListener(new DrawerItemOnLongClickListener(
                masterActivity, wishlistRowArrayAdapter));
        // Specify the current selected option
        DrawerItemClickListener.selectItem(masterActivity);

        // If layout definition includes an item detail container, then the activity
        // should be in two-pane mode.
        if (activity.findViewById(R.id.item_detail_container) != null) {

            // Two-pane mode is detected from the inflated layout, so the layout resources alone
            // decide whether isTwoPane routes selections to onTwoPaneItemSelected.
            masterActivity.setTwoPane(true);

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            masterActivity.setActivateOnItemClick(true);
        } else {
            masterActivity.setTwoPane(false);
        }

        // Set the activity actionbar
        if (CompatibilityUtils.isActionMenuAvailable()) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            if(activity instanceof AppCompatActivity) {
                ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // Tracking information (analytics)
        TCGActivityUtils.onCreateActivity(activity);
        try {
            // A failure to track the visit is logged so that it does not stop the screen from
            // being created.
            VersionUtils.trackVisit(activity);
        } catch(Exception e){
            LoggerMTGWishlist.error("Error tracking visit", e);
        }
        // Show drawer the first time the application is opened.
        if (!TCGWishlistPreferenceUtils.isDrawerVisited(activity)) {
            final DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

            drawerLayout.openDrawer(drawerListView);
            TCGWishlistPreferenceUtils.setDrawerVisited(activity);
        }

        DialogBuilder.showChangeLogIfNeeded(activity);

        // The background refresh is requested last, after the layout and listeners are in place.
        startRefreshIntent(activity);

    }

    /**
     * Show the selected item, in the detail pane when two-pane mode is on or in a new activity otherwise.
     *
     * @param masterActivity TCGMasterActivity activity
     * @param id String the id of the item.
     * @param name String the card name.
     * @param expansion String the card expansion.
     * @param idHolder long the id of the card holder.
     */
    public static void masterOnItemSelected(TCGMasterActivity masterActivity, String id, String name,
                                            String expansion, long idHolder) {
        // The id string must be a decimal long. Null or non-numeric text throws
        // NumberFormatException, which is not caught here.
        final long itemId = Long.parseLong(id);
        final Activity activity = masterActivity.getActivity();
        if (masterActivity.isTwoPane()) {
            LoggerMTGWishlist.debug("masterOnItemSelected: " + id + "-" + name + "-" + idHolder);
            onTwoPaneItemSelected(activity, itemId, name, expansion, idHolder);
        } else {
            startDetailFromMaster(activity, itemId, name, expansion, idHolder);
        }
    }

    /**
     * Options menu for detail
     *
     * @param detailActivity activity to review
     * @param item item selected
     * @return boolean true if the menu option has been managed. False, otherwise.
     */
    public static boolean detailOnOptionsItemSelected(TCGDetailActivity detailActivity, MenuItem item) {
        // Home works even without a detail fragment: it behaves like the back button. Every other
        // item needs the fragment, otherwise false is returned.
        final TCGDetailFragment detailFragment = detailActivity.getDetailFragmentImpl();
        final Activity activity = detailActivity.getActivity();

        if (item.getItemId() == android.R.id.home) {
            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_home_detail", null);
            activity.onBackPressed();
            return true;
        }

        if(detailFragment == null) {
            return false;
        }

        if (item.getItemId() == R.id.menu_share) {
            detailFragment.shareCard();
            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_detail_share", null);
            return true;
        } else if (item.getItemId() == R.id.menu_refresh) {
            // Offline refresh requests only show a toast, but the click is tracked either way.
            if (URLUtils.isOnline(activity)) {
                detailFragment.refreshCard();
            } else {
                TextUtils.showToast(activity, activity.getString(R.string.message_not_connected));
            }
            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_detail_refresh", null);
            return true;
        } else if (item.getItemId() == R.id.menu_checkoutTcgp) {
            detailFragment.checkout();
            GoogleAnalyticsUtils.trackMenuClick(activity, "menu_detail_checkout", null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bind all elements related to the detail activity
     *
     * @param detailActivity TCGDetailActivity activity which to bind elements
     * @param savedInstanceState Bundle saved instance
     */
    public static void detailOnCreate(TCGDetailActivity detailActivity, Bundle savedInstanceState) {
        final Activity activity = detailActivity.getActivity();

        try {
            // If the layout cannot be set, the activity is finished, but the rest of this method
            // still runs.
            activity.setContentView(R.layout.activity_item_detail);
        } catch (Exception e) {
            activity.finish();
            LoggerMTGWishlist.error("Error setting detail fragment", e);
        }

        // Set the activity actionbar
        if (CompatibilityUtils.isActionMenuAvailable()) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            if(activity instanceof AppCompatActivity) {
                ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // Create the detail fragment only the first time
        if (savedInstanceState == null) {
            // Only on first creation, because after a recreation the fragment manager restores the
            // existing fragment. Only the wishlist id extra is copied into the arguments, -1 when
            // the intent has none.
            Bundle arguments = new Bundle();
            arguments.putLong(WishlistItem.class.getName(),
                    activity.getIntent().getLongExtra(WishlistItem.class.getName(), -1));
            detailActivity.startFragment(arguments);
        }

        TCGActivityUtils.onCreateActivity(activity);
    }

    /**
     * Update the english name of a given item.
     *
     * @param item {@link WishlistItem} the original item.
     * @return {@link WishlistItem} the updated item.
     */
    public static WishlistItem getEnglishItemFromLocale(WishlistItem item) {

        // Asks the database for the English name of a localized item. A non-blank result renames
        // the item in place and prepares it with getPreparedWishlistItem. It is stored only if
        // that name matches a known card.
        final String cardName = item.getCardName();

        final WishlistCardsDataSource wishlistCardDataSource =
                WishlistCardsDataSource.getInstance(false);

        final String englishCardName = wishlistCardDataSource.getEnglishCardNameByLocalItem(item);
        UtilsLogger.debug(TAG, "English name for " + cardName + " is: " + englishCardName);

        WishlistItem itemEnglish = null;
        if (!TextUtils.isEmptyTrim(englishCardName)) {
            // The rename is kept on the passed item even when no card matches the English name,
            // because getPreparedWishlistItem works on the same object.
            item.setCardName(englishCardName);
            itemEnglish = getPreparedWishlistItem(item);
            if (itemEnglish.isCardNameExists()) {
                wishlistCardDataSource.updateWishlistItemNonEditable(itemEnglish);
            }
        }

        // When the English name is blank, the item comes back unchanged. Otherwise the prepared
        // item is returned, which is the same object.
        return itemEnglish != null ? itemEnglish : item;
    }

    /**
     * Export the wishlist asynchronously.
     *
     * @param activity Activity to perform the export.
     * @param importExportMode String with the mode of the export.
     */
    public static void startExport(Activity activity, String importExportMode) {

        LoggerMTGWishlist.debug("StartExport");
        // The export service receives a current timestamp in milliseconds and the chosen
        // import/export mode as extras.
        Intent exportIntent = new Intent(activity, ExportService.class);
        exportIntent.putExtra("timestamp", new Date().getTime());
        exportIntent.putExtra("IMPORT_EXPORT_MODE", importExportMode);

        activity.startService(exportIntent);
    }

    /**
     * Increase number of app visits and ask for feedback every tenth visit.
     */
    public static void trackVisit(Activity activity) {
        final SharedPreferences sharedPreferences;
        final long countVisits;

        // The counter is incremented and written with commit, which saves synchronously before the
        // dialog check.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        countVisits = sharedPreferences.getLong("COUNT_APP_VISITS",
                0) + 1;
        sharedPreferences.edit().putLong("COUNT_APP_VISITS",
                countVisits).commit();

        LoggerMTGWishlist.debug("MTG Wishlist Visits: " + countVisits);

        // The feedback dialog needs a connection and no earlier feedback visit, and it appears
        // only when the count is a multiple of 10. For example, it shows on visits 10 and 20 but
        // not on 11.
        if (URLUtils.isOnline(activity)) {
            if (!sharedPreferences.getBoolean("LEAVE_FEEDBACK_VISITED", false)) {
                if (countVisits % 10 == 0) {
                    TCGCardDialogBuilder.getVisitGooglePlayDialog(
                            activity.getString(R.string.leaveFeedbackMessage), activity).show();
                }
            }
        }
    }

    /**
     * Check black border load should start
     *
     * @param context Context
     * @return true from the second app visit on
     */
    public static boolean isBlackBorderLoadNeeded(Context context) {
        // Uses the visit count kept by TCGActivityUtils, not the COUNT_APP_VISITS counter written
        // by trackVisit.
        return TCGActivityUtils.getAppVisits(context) >= 2;
    }

    /**
     * True when the refresh must not run or continue: no connection, the database helper running,
     * an upgrade in progress, no data source, or a data source still being created. The static
     * checks come before the null check on the source.
     */
    private static boolean stopRefresh(WishlistCardsDataSource wishlistCardsDataSource, Context context) {
        if(!URLUtils.isOnline(context)) {
            return true;
        }

        if(WishlistCardsDataSource.isDBHelperRunning()) {
            return true;
        }

        if(VersionUtils.isUpgrade(context)) {
            return true;
        }

        if(wishlistCardsDataSource == null) {
            return true;
        }

        if(wishlistCardsDataSource.isCreating()) {
            return true;
        }

        return false;
    }
    /**
     * Refresh all items loaded in the database, the least recently updated first.
     * For every item the store values of all stores are refreshed and the image is downloaded.
     * The refresh stops when it can no longer run, when an item is not outdated or after the
     * third update that changes nothing.
     */
    public static void refreshAllItems() {
        Context context = MTGWishlist.getAppContext();

        // Cheap checks run before the data source is obtained. stopRefresh then repeats them
        // together with the checks on the source.
        if(!URLUtils.isOnline(context)){
            return;
        }
        if(WishlistCardsDataSource.isDBHelperRunning()){
            return;
        }
        LoggerMTGWishlist.warning("refreshAllItems start");
        context = MTGWishlist.getAppContext();
        int noUpdateInARowCounter = 0;
        final WishlistCardsDataSource wishlistCardsDataSource =
                WishlistCardsDataSource.getInstance(false);

        if(stopRefresh(wishlistCardsDataSource, context)) {
            return;
        }

        // Every stored wishlist card is loaded through a raw cast to a list of WishlistItem.
        final List<WishlistItem> listItems = (List) wishlistCardsDataSource.getAllWishlistCards();

        // The loop stops at the first item that is not outdated, so it depends on this ordering to
        // reach the outdated items before that point.
        Collections.sort(listItems, new WishlistItemUpdateTimeComparator());

        final int wishListsSize = listItems.size();
        LoggerMTGWishlist.warning("Syncing Items: " + wishListsSize);
        for (final WishlistItem wishlistItem : listItems) {
            // Re-checked before every item because the connection or the database state can change
            // during a long run.
            if(stopRefresh(wishlistCardsDataSource, context)) {
                LoggerMTGWishlist.debug("Sync skipped1 for "
                        + wishlistItem.getCardName() + ": " + URLUtils.isOnline(context)
                        + "-" + WishlistCardsDataSource.isDBHelperRunning() + "-" +
                        VersionUtils.isUpgrade(context));
                break;
            }
            if(!TCGWishlistPreferenceUtils.isCardOutdated(
                    context, wishlistItem.getRealUpdateDate())) {
                LoggerMTGWishlist.debug("Sync skipped2 for "
                        + wishlistItem.getCardName() + ": " + wishlistItem.getUpdateDateString());
                break;
            }

            WishlistItem finalItem = wishlistItem;
            // For an item whose name is unknown in the card database and has no card holders, the
            // English name is tried, and finalItem then refers to the renamed item.
            if (!finalItem.isCardNameExists()) {
                final List<CardHolder> cardHolders = wishlistCardsDataSource
                        .getCardHolderListFromAllCards(finalItem.getCardName());
                if (cardHolders == null || cardHolders.size() == 0) {
                    // Get english name and update if possible
                    final WishlistItem itemEnglish =
                            ActivityUtils.getEnglishItemFromLocale(finalItem);
                    if (itemEnglish != null) {
                        finalItem = itemEnglish;
                    }
                }
            }

            // The expansion may be missing, and a null set is still passed to the store and image
            // helpers below.
            final ExpansionSetHolder expansionSet = wishlistCardsDataSource.getExpansionFromMWSCode(finalItem.getExpansion());
            String debugSetCode = "empty expansion";
            if(expansionSet != null){
                debugSetCode = expansionSet.getExpansionCode();
            }
            LoggerMTGWishlist.debug("Syncing: " + finalItem.getCardName() + " " + debugSetCode);

            // For every store mode in turn, the store values are fetched for the item, and the
            // card store is then switched to that mode.
            final CardStore cardStore = new CardStore(finalItem, StoreMode.TCGP);
            // Download latest prices for the next refresh
			StoreMode[] stores = StoreMode.values();
            for(StoreMode store : stores) {
                StoreUtils.setStoreValues(
                        context, finalItem, expansionSet,
                        store);
                cardStore.setStore(store);
            }

            // The card image is downloaded and written after the prices, for the same item and
            // expansion.
            ImageUtils.downloadImageAndWrite(finalItem, expansionSet);

            // Checked again after the network work so that nothing is written once the database or
            // connection state no longer allows it.
            if(stopRefresh(wishlistCardsDataSource, context)) {
                LoggerMTGWishlist.debug("Sync skipped3 for "
                        + finalItem.getCardName() + ": " + URLUtils.isOnline(context)
                        + "-" + wishlistCardsDataSource.isCreating());
                break;
            }

            // A result of 0 means no row was updated. The counter is never reset after a
            // successful update, so the run stops at the third zero result overall. For example,
            // the results 1, 0, 1, 0, 0 stop the loop at the fifth item.
            final int result = wishlistCardsDataSource.updateWishlistItemNonEditable(finalItem);
            if(result == 0){
                LoggerMTGWishlist.debug("Sync update result for card " +
                        finalItem.getCardName() + " is 0, probably the item has been deleted");
                noUpdateInARowCounter++;
                if(noUpdateInARowCounter > 2){
                    LoggerMTGWishlist.warning("Third empty update, stop syncing items");
                    break;
                }
            }else{
                LoggerMTGWishlist.debug("Sync update result for card "
                        + finalItem.getCardName() + " is: " + result);
            }
        }
    }

    /**
     * Start the background refresh of all items.
     *
     * @param activity Context that requested to update the wishlist.
     */
    public static void startRefreshIntent(final Context activity) {

        try {
            // The service starts only when the battery allows it, a connection exists and no
            // upgrade is running. Both exceptions and errors are caught, so a failure never
            // reaches the caller.
            if (BatteryStatusSingleton.getInstance().isBatteryAvailable() &&
                    URLUtils.isOnline(activity) && !VersionUtils.isUpgrade(activity)) {
                Intent refreshIntent = new Intent(activity, RefreshService.class);


                // When called from an activity, the data URI of its launching intent is passed on
                // to the service.
                if(activity instanceof Activity) {
                    // Pass the data of the launching intent
                    refreshIntent.setData(((Activity) activity).getIntent().getData());
                }

                LoggerMTGWishlist.debug("Starting RefreshIntent");
                activity.startService(refreshIntent);
            }
        } catch(Exception ex) {
            LoggerMTGWishlist.warning("Error starting refresh intent: " + ex.getMessage(), ex);
        } catch(Error er) {
            LoggerMTGWishlist.warning("Error starting refresh intent: " + er.getMessage(), er);
        }
    }

    /**
     * Open search list fragment
     *
     * @param activity TCGMasterActivity activity
     * @param filter Filter to present
     */
    public static void openSearchList(TCGMasterActivity activity, WishlistItemArrayAdapter.FilterHolder filter) {

        final Bundle arguments = new Bundle();
        try {
            // The filter is serialized with Gson under CARD_FILTER_SEARCH, and the list fragment
            // is titled with the search results string. Failures are logged only at debug level.
            arguments.putString("CARD_FILTER_SEARCH",
                    new Gson().toJson(filter));

            activity.startPreferredListFragment(arguments,
                    activity.getActivity().getString(R.string.searchResults));
        } catch (Exception e) {
            LoggerMTGWishlist.debug("openTopList error: " + e.getMessage(), e);
        }
    }

    /**
     * Open top list fragment
     *
     * @param activity TCGMasterActivity activity
     * @param top store of the top list
     */
    public static void openTopList(TCGMasterActivity activity, StoreMode top) {

        final Bundle arguments = new Bundle();
        try {
            // The store is passed by its enum name and shown in the title through its store title.
            // A null store throws inside the try and is only logged.
            arguments.putString("CARD_TOP_LIST", top.name());

            activity.startPreferredListFragment(arguments,
                    activity.getActivity().getString(R.string.topSells, top.getStoreTitle()));
        } catch (Exception e) {
            LoggerMTGWishlist.debug("openTopList error: " + e.getMessage(), e);
        }
    }

    /**
     * Starts the {@link TCGMasterActivity} fragment based on user default preferences
     *
     * @param activity Activity that calls the fragment
     */
    public static void startPreferredListFragment(TCGMasterActivity activity) {

        // A null activity is ignored.
        if(activity == null) {
            return;
        }

        final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
        final WishlistRow defaultWishlistRow = dataSource.getWishlistRowDefault();
        String title = null;
        // The default wishlist's name becomes the title only when that row exists and has a
        // non-negative id. Otherwise the title stays null, and an empty bundle is passed in either
        // case.
        if(defaultWishlistRow != null && defaultWishlistRow.getId() >= 0) {
            title = defaultWishlistRow.getName();
        }

        activity.startPreferredListFragment(new Bundle(), title);
    }
}
