/*
 * Static helpers shared by the master (list) and detail screens, for both the native-fragment and
 * support-library activity variants. They route a selected card either to a separate detail
 * activity or to a detail fragment in two-pane mode, and handle the results that come back from it
 * through request codes 11, 22 and 33. They also dispatch menu items, build the master screen's
 * drawer on creation and run a background sync of every wishlist card against the card stores.
 * State is shared only through the WishlistCardsDataSource singleton, default SharedPreferences
 * and the activity and fragment objects passed in.
 */
package com.brilara.mtgwishlist.model.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilara.mtgwishlist.DetailFragmentActivity;
import com.brilara.mtgwishlist.DetailFragmentSupportActivity;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.MTGWishlistAboutActivity;
import com.brilara.mtgwishlist.MTGWishlistPreferenceActivity;
import com.brilara.mtgwishlist.MainActivity;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.dialog.CardDialogBuilder;
import com.brilara.mtgwishlist.listener.DrawerItemClickListener;
import com.brilara.mtgwishlist.listener.DrawerItemOnLongClickListener;
import com.brilara.mtgwishlist.model.CardHolder;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.Rarity;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.comparator.WishlistItemCardTypeComparator;
import com.brilara.mtgwishlist.model.comparator.WishlistItemColorComparator;
import com.brilara.mtgwishlist.model.comparator.WishlistItemExpansionSetComparator;
import com.brilara.mtgwishlist.model.comparator.WishlistItemPriceComparator;
import com.brilara.mtgwishlist.model.io.ExportService;
import com.brilara.mtgwishlist.model.io.RefreshService;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.BlackBorder;
import com.brilara.mtgwishlist.view.WishlistItemArrayAdapter;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.BatteryStatusSingleton;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.comparator.WishlistItemCardNameComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemCountComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemInsertTimeComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemNotesComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemRarityComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemUpdateTimeComparator;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.model.utils.TCGCardDialogBuilder;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.async.CurrencySaver;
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
import com.brilara.utils.ui.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Activities related utils. Some are handling UI related things. Some are the shared logic for the Detail and Master activities when they are using the support version or the native ones.
 */
public class ActivityUtils {
	
	/**
	 * Throwing here means the class cannot be instantiated even through reflection; every member
	 * is static.
	 */
	private ActivityUtils(){
		throw new AssertionError("private constructor");
	}
	
	/**
	 * Starts the detailed wishlist card activity from the master activity to show the data of the selected card
	 *
	 * @param getActivity Actual Activity
	 * @param itemId selected item id for the card to be shown
	 */
	public static void startDetailFromMaster(Activity getActivity, long itemId, String cardName, String expansionSet, long cardHolderId){
		Intent detailIntent;
		Class<?> detailClass;
		
		// The native DetailFragmentActivity is used when platform fragments exist; otherwise the
		// support-library variant is used.
		if(CompatibilityUtils.isFragmentAvailable()){
			detailClass = DetailFragmentActivity.class;
		}else{
			detailClass = DetailFragmentSupportActivity.class;
		}
		
		detailIntent = new Intent(getActivity, detailClass);
		
		// Only one identifier is sent, in priority order: wishlist id, then card holder id, then
		// name and set. An itemId of 0 still counts as an id here, unlike in
		// onTwoPaneItemSelected. If nothing is usable, for example itemId -1, cardHolderId 0 and
		// an empty name, the else branch still puts -1 under the wishlist key, which is also the
		// default detailOnCreate reads.
		if(itemId >= 0){
			detailIntent.putExtra(WishlistItem.class.getName(), itemId);
		}else if(cardHolderId > 0){
			detailIntent.putExtra("CARD_HOLDER_ID", cardHolderId);
		}else if(!TextUtils.isEmpty(cardName)){
			detailIntent.putExtra("CARD_NAME", cardName);
			detailIntent.putExtra("CARD_EXPANSION_SET", expansionSet);
		}else{
			detailIntent.putExtra(WishlistItem.class.getName(), itemId);
		}
		
		LoggerMTGWishlist.debug("Starting from Master onItemSelected");
		// Request code 11 is the one masterOnResult handles in its case 11, where result code 12
		// triggers the list refreshes.
		getActivity.startActivityForResult(detailIntent, 11);
	}
	
	/**
	 * Acts only for activities that implement TCGMasterActivity and only while a master fragment
	 * exists. Every exception is caught and logged, so a failed refresh after returning from
	 * another screen never propagates to the caller.
	 */
	public static void masterOnResult(int requestCode, int resultCode, Intent data, Activity getActivity){
		if(getActivity instanceof TCGMasterActivity){
			try {
				TCGMasterActivity masterActivity = ((TCGMasterActivity) getActivity);
				TCGMasterFragment fragment = masterActivity.getMasterFragmentImpl();
				Context c;
				SharedPreferences defaultSharedPreferences;

				if(fragment != null){
					switch (requestCode) {
					case 11:
						if (resultCode == 12) {
							// The default of -1 and any id of 0 or below skip the single-row
							// refresh; a positive id reloads just that item and notifies the
							// activity.
							long wishlistId = data.getLongExtra("RESULT_WISHLIST_ID", -1);
							if (wishlistId > 0) {
								fragment.refreshItem(wishlistId);
								masterActivity.notifyItemChanged();
							}
							if (data.getBooleanExtra("EXTRA_CHANGE_FOOTER", false)) {
								FragmentUtils.refreshFooter(fragment, fragment.getListView());
							}
							// When a card was added, the master list is rebuilt and the adapter's
							// filter is cleared, so the full list is shown again.
							if (data.getBooleanExtra("CARD_ELEMENT_ADDED", false)) {
								FragmentUtils.initMaster(fragment);
								((WishlistItemArrayAdapter.WishlistItemFilter) fragment.getWishlistItemArrayAdapter().getFilter()).clearFilter();
							}
						}
						break;
					// Request code 22 comes from the preferences activity started in
					// masterOnOptionsItemSelectedAction. The holder display and the list header
					// are refreshed whatever the result; the other changes apply only when the
					// result code is 23.
					case 22:
						TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
						if(adapter != null){
							adapter.setShowHolder();
							TCGFragmentUtils.refreshListHeader(fragment, fragment.getListView());
							if(resultCode == 23){
								defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity);
								fragment.setFilterVisibility(defaultSharedPreferences.getBoolean(getActivity.getString(R.string.key_preference_show_filter_button), getActivity.getResources().getBoolean(R.bool.default_preference_show_filter_button)), fragment.getWishlistItemArrayAdapter().isFiltered());
								boolean deletePictures = data.getBooleanExtra("IMAGE_DELETION_NEEDED", false);
								c = MTGWishlist.getAppContext();
								// Deleting pictures also counts as a view change, so the footer is
								// refreshed and the activity notified even when CHANGE_VIEW_NEEDED
								// is false.
								if(deletePictures){
									TCGImageUtils.deleteAllPictures(c);
								}
								if(deletePictures || data.getBooleanExtra("CHANGE_VIEW_NEEDED", false)){
									if (data.getBooleanExtra("EXTRA_CHANGE_CURRENCY_NEEDED", false)) {
										// If the stored currency cross-reference cannot be
										// applied, the divisor is set to -1.0 and a CurrencySaver
										// task is started. Its failure is only logged, so the
										// footer refresh below still runs.
										if(!TCGCurrency.setCurrencyValuesFromStoredXref(c)){
											TCGCurrency.setFromCustomCurrencyToEuroDivisorCurrency(c, -1.0);
											try {
												CurrencySaver currencySaver = new CurrencySaver(MTGWishlist.getAppContext());
												currencySaver.execute();
											} catch (Exception e) {
												LoggerMTGWishlist.error("Error setting currencies: "+e.getMessage(), e);
											}
										}
									}
									FragmentUtils.refreshFooter(fragment, fragment.getListView());
									masterActivity.notifyItemChanged();
								}
								if(data.getBooleanExtra("EXTRA_CHANGE_AUTOCOMPLETE_NEEDED", false)){
									AutoCompleteTextView editText = (AutoCompleteTextView) masterActivity.getActivity().findViewById(R.id.search_box);
									FragmentUtils.setAutoCompleteFilter(editText, getActivity);
								}
							}
						}
						break;
					// Result code 34 relaunches MainActivity and finishes the current activity, so
					// the master screen is rebuilt from scratch.
					case 33:
						if(resultCode == 34){
							Intent intent = new Intent(getActivity, MainActivity.class);
							getActivity.startActivity(intent);
							getActivity.finish();
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				LoggerMTGWishlist.error("Error onResult:"+e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Does nothing unless the activity is a master activity. When a detail fragment is already
	 * shown, its current item is saved and the master footer refreshed before the fragment is
	 * switched to the new card; a failure there is logged and the switch still happens. Here a
	 * longId must be above 0 to be used; otherwise the card holder id, then the name and set, are
	 * tried in that order.
	 */
	public static void onTwoPaneItemSelected(Activity getActivity, long longId, String cardName, String expansionSet, long cardHolderId) {
		if(TCGActivityUtils.isMasterActivity(getActivity)){
			TCGMasterActivity masterActivity = ((TCGMasterActivity) getActivity);
			TCGDetailFragment fragment = masterActivity.getDetailFragmentImpl();
			if(fragment != null){
				try {
					fragment.updateActualWishlistItemDataSource();
					TCGMasterFragment fragmentMaster = masterActivity.getMasterFragmentImpl();
					FragmentUtils.refreshFooter(fragmentMaster, fragmentMaster.getListView());
				} catch (Exception e) {
					LoggerMTGWishlist.error("Error updating element onTwoPaneItemSelected", e);
				}
				if(longId > 0){
					fragment.setCardId(longId);
				}else if (cardHolderId > 0){
					fragment.setCardHolderId(cardHolderId, true);
				}else if(!TextUtils.isEmpty(cardName)) {
					fragment.setCardName(cardName, expansionSet, true);
				}
			}else{
				// With no detail fragment yet, a new one is created and given the same identifier
				// keys as the intent extras in startDetailFromMaster, then handed to the activity
				// to show.
				fragment = FragmentUtils.createDetailFragment();
				Bundle arguments = new Bundle();
				if(longId > 0){
					arguments.putLong(WishlistItem.class.getName(), longId);
				}else if (cardHolderId > 0){
					arguments.putLong("CARD_HOLDER_ID", cardHolderId);
				}else if(!TextUtils.isEmpty(cardName)) {
					arguments.putString("CARD_NAME", cardName);
					arguments.putString("CARD_EXPANSION_SET", expansionSet);
				}
				fragment.setArguments(arguments);
				masterActivity.startDetailFragment(fragment);
			}
			// The row is highlighted by longId only, so a selection made by holder id or name
			// highlights whatever position getPositionFromId returns for that value.
			TCGMasterFragment masterFragment = masterActivity.getMasterFragmentImpl();
			if(masterFragment != null){
				masterFragment.setActivatedPositionList(masterFragment.getPositionFromId(longId));
			}
		}
	}

	/**
	 * Returns true when the item was handled, and false so the calling activity can pass the item
	 * on. Home, about and preferences work for any activity; every other item needs a
	 * TCGMasterActivity with a master fragment.
	 */
	public static boolean masterOnOptionsItemSelectedAction(Activity getActivity, MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_home_master", null);
			DrawerLayout mDrawerLayout = (DrawerLayout) getActivity.findViewById(R.id.drawer_layout);
			View mDrawerList = getActivity.findViewById(R.id.left_drawer);
			// The home button toggles the navigation drawer instead of navigating up.
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}

		}else if (item.getItemId() == R.id.menu_about) {
			try{
				getActivity.startActivity(new Intent(getActivity, MTGWishlistAboutActivity.class));
			}catch(Exception e){
				LoggerMTGWishlist.error("Error opening about", e);
			}
			GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_about", null);
		} else if (item.getItemId() == R.id.menu_preferences) {
			// Opened for a result with request code 22 so that masterOnResult can apply changed
			// preferences on return.
			getActivity.startActivityForResult(new Intent(getActivity, MTGWishlistPreferenceActivity.class), 22);
			GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_preferences", null);
		}else if(!TCGActivityUtils.isMasterActivity(getActivity)){
			result = false;
		}else{
			TCGMasterActivity masterActivity = ((TCGMasterActivity) getActivity);
			TCGMasterFragment fragment = null;
			try{
				fragment = masterActivity.getMasterFragmentImpl();
			}catch(Exception e){
				LoggerMTGWishlist.warning("Error getting Master on menu", e);
			}
			if(fragment == null){
				result = false;
			}else{
				TCGDetailFragment fragmentDetail = masterActivity.getDetailFragmentImpl();
				if (item.getItemId() == R.id.menu_add) {
					fragment.showAddCardDialog();
					GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_add_card", null);
				} else if (item.getItemId() == R.id.menu_refresh) {
					// When offline, only a toast is shown, but the click is still tracked.
					if (URLUtils.isOnline(getActivity)){
						try{
							// The whole list is refreshed only when no detail fragment is shown;
							// the footer is refreshed in both cases.
							if(fragmentDetail == null){
								fragment.refreshCards();
							}
							FragmentUtils.refreshFooter(fragment, fragment.getListView());
						}catch(Exception e){
							LoggerMTGWishlist.error("Error refreshing", e);
						}
					}else{
						TextUtils.showToast(getActivity, getActivity.getString(R.string.message_not_connected));
					}
					GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_refresh", null);
				} else if (item.getItemId() == R.id.menu_share) {
					fragment.shareWishlist();
					GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_share", null);
				} else if (item.getItemId() == R.id.menu_searchEnabled) {
					// Flips the checked state, then shows or hides the search view to match;
					// analytics record 1 for visible and 0 for hidden.
					item.setChecked(!item.isChecked() ? true : false);
					TCGImageUtils.setVisibility(FragmentUtils.getSearchView(fragment.getView()), item.isChecked());
					GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_search", item.isChecked()?1L:0L);
				} else if (item.getItemId() == R.id.menu_sortByName) {
					// Each sort item passes a shared comparator instance and the menu item to the
					// fragment; unlike the other items, sorting is not tracked here.
					fragment.sortMenuItem(WishlistItemCardNameComparator.getInstance(), item);
				} else if (item.getItemId() == R.id.menu_sortByPrice) {
					fragment.sortMenuItem(WishlistItemPriceComparator.getInstance(), item);
				} else if (item.getItemId() == R.id.menu_sortByNotes) {
					fragment.sortMenuItem(WishlistItemNotesComparator.getInstance(), item);
				} else if (item.getItemId() == R.id.menu_sortByCardType) {
					fragment.sortMenuItem(WishlistItemCardTypeComparator.getInstance(), item);
				} else if (item.getItemId() == R.id.menu_sortByInsertDate) {
					fragment.sortMenuItem(WishlistItemInsertTimeComparator.getInstance(), item);
				} else if (item.getItemId() == R.id.menu_sortByColor) {
					fragment.sortMenuItem(WishlistItemColorComparator.getInstance(), item);
				} else if (item.getItemId() == R.id.menu_sortBySet) {
					fragment.sortMenuItem(WishlistItemExpansionSetComparator.getInstance(), item);
				} else if (item.getItemId() == R.id.menu_sortByRarity) {
					fragment.sortMenuItem(WishlistItemRarityComparator.getInstance(), item);
				} else if (item.getItemId() == R.id.menu_sortByQty) {
					fragment.sortMenuItem(WishlistItemCountComparator.getInstance(), item);
				} else if (item.getItemId() == R.id.menu_clearList) {
					fragment.showRemoveAllDialog();
					GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_clear", null);
				} else if (item.getItemId() == R.id.menu_checkoutTcgp) {
					fragment.checkOut();
					GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_checkout", null);
				} else if (item.getItemId() == R.id.menu_export) {
					CardDialogBuilder.getExportDialog(masterActivity).show();
				} else if (item.getItemId() == R.id.menu_import) {
					CardDialogBuilder.getImportDialog(masterActivity).show();
				} else if (item.getItemId() == R.id.menu_topStores) {
					CardDialogBuilder.getTopItemsStoreDialog(masterActivity).show();
					GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_top_items", null);
				}  else { 
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Completes a wishlist item that has only a name, using the catalogue. Among all card holders
	 * with that name, the one whose expansion has the highest order wins. For example, holders in
	 * sets with orders 3, 7 and 5 give the set with order 7. The passed object itself is changed
	 * and returned.
	 */
	public static WishlistItem getPreparedWishlistItem(WishlistItem idLessCard){
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);

		List<CardHolder> temp = dataSource.getCardHolderListFromAllCards(idLessCard.getCardName());
		// The first holder is the fallback, so it is kept when no expansion order is above the
		// starting value of 0.
		CardHolder card = null;
		if(temp.size() > 0){
			card = temp.get(0);
		}

		int tempVal = 0;
		for(int i = 0; i<temp.size(); i++){
			CardHolder tempCarHolder = temp.get(i);
			ExpansionSetHolder expansionSet = dataSource.getExpansionFromMWSCode(tempCarHolder.getExpansionSet());
			if(expansionSet.getOrder() > tempVal){
				tempVal = expansionSet.getOrder();
				card = tempCarHolder;
			}
		}

		if(card != null){
			idLessCard.setExpansion(card.getExpansionSet());
			dataSource.getExpansionFromMWSCode(card.getExpansionSet());
			idLessCard.setRarity(Rarity.getRarityFromCode(card.getRarity()));
			// The item is marked as existing only when at least one holder matched the name; the
			// insertion time is reset to now in both cases.
			idLessCard.setCardNameExists(true);
		}else{
			idLessCard.setCardNameExists(false);
		}

		idLessCard.setInsertionDate(new Date().getTime());
		return idLessCard;
	}

	/**
	 * Builds the master screen. Any pending refresh in an existing master fragment is cancelled,
	 * the drawer is filled with the wishlist rows, two-pane mode is detected, the up button is
	 * enabled, and finally the background refresh service is started. A null activity is only
	 * logged.
	 */
	@SuppressLint("NewApi")
	public static void masterOnCreateActivity(final TCGMasterActivity masterActivity, Bundle savedInstanceState) {
		if(masterActivity == null){
			LoggerMTGWishlist.debug("Null master activity on masterOnCreateActivity");
		}else{
			Activity getActivity = masterActivity.getActivity();

			// Throwable is caught so that a failed cancel cannot stop the layout from being built.
			try{
				if(masterActivity.getMasterFragmentImpl() != null){
					masterActivity.getMasterFragmentImpl().cancelRefreshActivity();
				}
			}catch(Throwable t){
				LoggerMTGWishlist.warning("Error: "+t.getMessage());
			}

			getActivity.setContentView(R.layout.main_drawer_layout);
			ListView mDrawerList = (ListView) getActivity.findViewById(R.id.left_drawer);

			// The "add wishlist" footer is added before setAdapter, because ListView on older
			// platform versions accepts footers only before an adapter is set.
			View footer = getActivity.getLayoutInflater().inflate(R.layout.list_item, mDrawerList, false);
			TextView footerText = (TextView) footer.findViewById(R.id.list_item);
			footerText.setText(getActivity.getString(R.string.addWishlist));
			footerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_wishlist_card, 0, 0, 0);
			mDrawerList.addFooterView(footer);

			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(getActivity, false);
			List<WishlistRow> wishlistRows = dataSource.getWishlistRows();
			WishlistRowArrayAdapter adapter = new WishlistRowArrayAdapter(getActivity, android.R.layout.simple_list_item_1, wishlistRows);

			mDrawerList.setAdapter(adapter);
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener(masterActivity, adapter));
			mDrawerList.setOnItemLongClickListener(new DrawerItemOnLongClickListener(masterActivity, adapter));

			DrawerItemClickListener.selectItem(masterActivity);

			// Two-pane mode is decided only by whether the loaded layout contains the detail
			// container view.
			if (getActivity.findViewById(R.id.item_detail_container) != null) {
				masterActivity.setTwoPane(true);
				masterActivity.setActivateOnItemClick(true);
			}else{
				masterActivity.setTwoPane(false);
			}
			// The native action bar is used when available; otherwise the support action bar is
			// used, but only if the activity is an ActionBarActivity.
			if(CompatibilityUtils.isActionMenuAvailable()){
				getActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
			}else if(getActivity instanceof ActionBarActivity){
				((ActionBarActivity)getActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}

			TCGActivityUtils.onCreateActivity(getActivity);
			try{
				VersionUtils.trackVisit(getActivity);
			}catch(Exception e){
				LoggerMTGWishlist.error("Error tracking visit", e);
			}
			// On the first launch the drawer is opened once and marked as visited, so later
			// launches start with it closed.
			if(!TCGWishlistPreferenceUtils.isDrawerVisited(getActivity)){
				DrawerLayout mDrawerLayout = (DrawerLayout) getActivity.findViewById(R.id.drawer_layout);
				mDrawerLayout.openDrawer(mDrawerList);
				TCGWishlistPreferenceUtils.setDrawerVisited(getActivity);
			}

			DialogBuilder.showChangeLogIfNeeded(getActivity);

			startRefreshIntent(getActivity);
		}
	}

	/**
	 * The id string must parse as a long; a non-numeric value throws NumberFormatException to the
	 * caller. Two-pane layouts show the card in a fragment, single-pane layouts start a separate
	 * detail activity.
	 */
	public static void masterOnItemSelected(TCGMasterActivity masterActivity, String id, String cardName, String expansionSet, long cardHolderId) {
		// In single-pane mode, simply start the detail activity
		// for the selected item ID.
		long longId = Long.parseLong(id);
		Activity getActivity = masterActivity.getActivity();
		if (masterActivity.isTwoPane()) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			LoggerMTGWishlist.debug("masterOnItemSelected: "+id+"-"+cardName+"-"+cardHolderId);
			onTwoPaneItemSelected(getActivity, longId, cardName, expansionSet, cardHolderId);
		} else {
			startDetailFromMaster(getActivity, longId, cardName, expansionSet, cardHolderId);
		}
	}

	/**
	 * Home is handled even without a detail fragment by delegating to onBackPressed. The other
	 * items need the fragment, and anything unhandled returns false.
	 */
	public static boolean detailOnOptionsItemSelected(TCGDetailActivity activity, MenuItem item) {
		boolean result = true;
		TCGDetailFragment fragment = activity.getDetailFragmentImpl();
		Activity getActivity = activity.getActivity();
		if (item.getItemId() == android.R.id.home) {
			GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_home_detail", null);
			getActivity.onBackPressed();
		} else if (fragment == null) {
			result = false;
		} else if (item.getItemId() == R.id.menu_share) {
			fragment.shareCard();
			GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_detail_share", null);
		} else if (item.getItemId() == R.id.menu_refresh) {
			if (URLUtils.isOnline(getActivity)){
				fragment.refreshCard();
			}else{
				TextUtils.showToast(getActivity, getActivity.getString(R.string.message_not_connected));
			}
			GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_detail_refresh", null);
		} else if (item.getItemId() == R.id.menu_checkoutTcgp) {
			fragment.checkout();
			GoogleAnalyticsUtils.trackMenuClick(getActivity, "menu_detail_checkout", null);
		} else { 
			result = false;
		} 
		return result;	
	}

	/**
	 * If the layout cannot be set, the activity is finished, but the rest of the method still
	 * runs.
	 */
	@SuppressLint("NewApi")
	public static void detailOnCreate(TCGDetailActivity activity, Bundle savedInstanceState) {
		Activity getActivity = activity.getActivity();
		
		try {
			getActivity.setContentView(R.layout.activity_item_detail);
		} catch (Exception e) {
			getActivity.finish();
			LoggerMTGWishlist.error("Error setting detail fragment", e);
		}
		
		// The up button is enabled the same way as on the master screen: native action bar first,
		// then the support action bar.
		if(CompatibilityUtils.isActionMenuAvailable()){
			getActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
		}else if(getActivity instanceof ActionBarActivity){
			((ActionBarActivity)getActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		
		// Create the detail fragment and add it to the activity
		if (savedInstanceState == null) {
			
			// Only the wishlist item id is forwarded to the fragment arguments, with -1 when the
			// intent has no such extra.
			Bundle arguments = new Bundle();
			arguments.putLong(WishlistItem.class.getName(), getActivity.getIntent().getLongExtra(WishlistItem.class.getName(), -1));
			activity.startFragment(arguments);
		}
		
		TCGActivityUtils.onCreateActivity(getActivity);
	}

	/**
	 * Tries to replace a localized card name with its English name. When an English name is found,
	 * the name is set on the item and the item is completed through getPreparedWishlistItem. It is
	 * stored only if that name exists in the catalogue, but the passed item keeps the new name
	 * either way. A blank lookup returns the item unchanged.
	 */
	public static WishlistItem getEnglishItemFromLocale(WishlistItem item) {
		WishlistItem returnItem = null;
		String englishName = MTGURLHelper.getDTEnglishNameFromLocale(item);
		if(!TextUtils.isEmptyTrim(englishName)){
			item.setCardName(englishName);
			returnItem = getPreparedWishlistItem(item);
			//The card needs to be edited as now is in english
			if(returnItem.isCardNameExists()){
				WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
				dataSource.updateWishlistItemNonEditable(returnItem);
			}
		}
		return returnItem != null ? returnItem : item;
	}

	/**
	 * Starts the service for importing or exporting Wishlists
	 */
	public static void startExport(Activity context, String exportMode) {
		LoggerMTGWishlist.debug("StartExport");
		Intent intent = new Intent(context, ExportService.class);
		intent.putExtra("timestamp", new Date().getTime());
		intent.putExtra("IMPORT_EXPORT_MODE", exportMode);
		context.startService(intent);
	}
	
	/**
	 * The visit counter is incremented and written with commit, which saves immediately. While
	 * online, and as long as the feedback screen has not been visited, every tenth visit shows the
	 * feedback dialog: the visits that bring the count to 10, 20 and so on, and not visit 9 or 11.
	 */
	public static void trackVisit(Activity context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long visits = sp.getLong("COUNT_APP_VISITS", 0) + 1;
		sp.edit().putLong("COUNT_APP_VISITS", visits).commit();
		LoggerMTGWishlist.debug("MTG Wishlist Visits: "+visits);
		if(URLUtils.isOnline(context) && !sp.getBoolean("LEAVE_FEEDBACK_VISITED", false)){
			if(visits % 10 == 0){
				TCGCardDialogBuilder.getVisitGooglePlayDialog(context.getString(R.string.leaveFeedbackMessage), context).show();
			}
		}
	}

	/**
	 * True from the second counted visit onward, as read by TCGActivityUtils.getAppVisits.
	 */
	public static boolean isBlackBorderLoadNeeded(Context c){
		long users = TCGActivityUtils.getAppVisits(c);
		return users >= 2;
	}

	/**
	 * True when the sync must stop: offline, the database helper running, an upgrade in progress,
	 * no data source, or the database still being created. The null check on dataSource comes
	 * after the other checks, so those run first.
	 */
	private static boolean stopRefresh(WishlistCardsDataSource dataSource, Context context){
		return !URLUtils.isOnline(context) || WishlistCardsDataSource.isDBHelperRunning() || VersionUtils.isUpgrade(context) || dataSource == null || dataSource.isCreating();
	}

	/**
	 * Runs the whole sync on the calling thread, including store and image downloads for each
	 * card. It returns early when offline or while the database helper is running. Conditions are
	 * checked again before each card and before each write, so a sync that is already running
	 * stops as soon as connectivity or the database state changes.
	 */
	public static void refreshAllItems(){
		if(!URLUtils.isOnline(MTGWishlist.getAppContext()) || WishlistCardsDataSource.isDBHelperRunning()){
			return;
		}
		
		LoggerMTGWishlist.warning("refreshAllItems start");
		Context context = MTGWishlist.getAppContext();
		int updateResult;
		int zeroUpdatesCount = 0;
		WishlistItem idLessCard;
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
		ArrayList<TCGWishlistItem> cardList;

		if(!stopRefresh(dataSource,context)){
			cardList = dataSource.getAllWishlistCards();
			WishlistItemUpdateTimeComparator comparator = new WishlistItemUpdateTimeComparator();
			Collections.sort(cardList,comparator);
			boolean checkLocale = TCGWishlistPreferenceUtils.isLocalNameChecked(context);
			TCGWishlistItem card;
			LoggerMTGWishlist.warning("Syncing Items: "+cardList.size());
			for(int i = 0; i < cardList.size(); i++){
				if(stopRefresh(dataSource,context)){
					LoggerMTGWishlist.debug("Sync skipped1 for "+cardList.get(i).getCardName()+": "+URLUtils.isOnline(context)+"-"+WishlistCardsDataSource.isDBHelperRunning()+"-"+VersionUtils.isUpgrade(context));
					return;
				}
				card = cardList.get(i);
				// The list is sorted by update time, so the first up to date card ends the sync
				if(!TCGWishlistPreferenceUtils.isCardOutdated(context, card.getRealUpdateDate())){
					LoggerMTGWishlist.debug("Sync skipped2 for "+card.getCardName()+": "+card.getUpdateDateString());
					return;
				}
				idLessCard = (WishlistItem)card;
				// With the locale option on, an English name is looked up only for cards whose
				// name matches nothing in the catalogue.
				if(checkLocale){
					List<CardHolder> cardHolderList = dataSource.getCardHolderListFromAllCards(idLessCard.getCardName());
					if(cardHolderList == null || cardHolderList.size() == 0){
						idLessCard = getEnglishItemFromLocale(idLessCard);
					}
				}
				ExpansionSetHolder expansionSet = dataSource.getExpansionFromMWSCode(idLessCard.getExpansion());
				String expansionString;
				// A missing expansion only changes the log text; the null expansionSet is still
				// passed to the store and image steps below.
				if(expansionSet != null){
					expansionString = expansionSet.getExpansionCode();
				}else{
					expansionString = "empty expansion";
				}
				LoggerMTGWishlist.debug("Syncing: "+idLessCard.getCardName()+" "+expansionString);
				
				// The CardStore starts in TCGP mode, then, for every StoreMode value, the item's
				// values are set first and the store switched after.
				CardStore cardStore = new CardStore(idLessCard, StoreMode.TCGP);
				for(StoreMode storeMode : StoreMode.values()){
					StoreUtils.setStoreValues(context, idLessCard, expansionSet, storeMode);
					cardStore.setStore(storeMode);
				}
				ImageUtils.downloadImageAndWrite(idLessCard, expansionSet);
				try{
					// The BlackBorder lookup runs only for items without a product id yet; a
					// non-zero result switches the card store to BB. Errors are only logged, so
					// one failed lookup does not end the sync.
					if(idLessCard.getBbProductId() == 0){
						int productId = BlackBorder.getProductId(idLessCard, expansionSet);
						if(productId != 0){
							cardStore.setStore(StoreMode.BB);
						}
					}
				}catch(Exception e){
					LoggerMTGWishlist.warning("Error getting productId", idLessCard, e);
				}
				// Checked again because the network steps above take time; no write happens if the
				// database or connectivity changed meanwhile.
				if(stopRefresh(dataSource,context)){
					LoggerMTGWishlist.debug("Sync skipped3 for "+cardList.get(i).getCardName()+": "+URLUtils.isOnline(context)+"-"+dataSource.isCreating());
					return;
				}
				
				// An update that affects no rows is counted, and the third such update ends the
				// whole sync. For example, results 0, 5, 0, 0 stop after the fourth card.
				updateResult = dataSource.updateWishlistItemNonEditable(idLessCard);
				if(updateResult == 0){
					LoggerMTGWishlist.debug("Sync update result for card "+card.getCardName()+" is 0, probably the item has been deleted");
					zeroUpdatesCount++;
					if(zeroUpdatesCount>2){
						LoggerMTGWishlist.warning("Third empty update, stop syncing items");
						return;
					}
				}else{
					LoggerMTGWishlist.debug("Sync update result for card "+card.getCardName()+" is: "+updateResult);
				}
			}
		}
	}

	/**
	 * Start intent in order to check changes in the store for the wishlist cards
	 *
	 * @param context Context for starting the intent
	 */
	public static void startRefreshIntent(Context context) {
		try{
			if(BatteryStatusSingleton.getInstance().isBatteryAvailable()){
				if(URLUtils.isOnline(context) && !VersionUtils.isUpgrade(context)){
					Intent intent = new Intent(context, RefreshService.class);
					if(context instanceof Activity){
						intent.setData(((Activity)context).getIntent().getData());
					}
					LoggerMTGWishlist.debug("Starting RefreshIntent");
					context.startService(intent);
				}
			}
		}catch(Exception e){
			LoggerMTGWishlist.warning("Error starting refresh intent: "+e.getMessage(),e);
		}catch(Error e){
			LoggerMTGWishlist.warning("Error starting refresh intent: "+e.getMessage(),e);
		}
	}

	/**
	 * The filter is serialized to JSON with Gson and passed under CARD_FILTER_SEARCH, with the
	 * search-results string as the list title. A serialization failure is only logged.
	 */
	public static void openSearchList(TCGMasterActivity masterActivity, WishlistItemArrayAdapter.FilterHolder filterHolder) {
		Bundle args = new Bundle();
		try {
			Gson gson = new Gson();
			String json = gson.toJson(filterHolder);
			args.putString("CARD_FILTER_SEARCH", json);
			masterActivity.startPreferredListFragment(args, masterActivity.getActivity().getString(R.string.searchResults));
		} catch (Exception e) {
			LoggerMTGWishlist.debug("openTopList error: "+e.getMessage(),e);
		}
	}

	/**
	 * The store mode is passed by its enum name under CARD_TOP_LIST, and the title is the
	 * formatted top-sells string for that store.
	 */
	public static void openTopList(TCGMasterActivity masterActivity, StoreMode storeMode) {
		Bundle args = new Bundle();
		try{
			args.putString("CARD_TOP_LIST", storeMode.name());
			masterActivity.startPreferredListFragment(args, masterActivity.getActivity().getString(R.string.topSells, storeMode.getStoreTitle()));
		}catch(Exception e){
			LoggerMTGWishlist.debug("openTopList error: "+e.getMessage(),e);
		}
	}

	/**
	 * Opens the default wishlist with empty arguments. The title stays null when there is no
	 * default row or its id is negative. A null activity does nothing.
	 */
	public static void startPreferredListFragment(TCGMasterActivity masterActivity){
		if(masterActivity != null){
			WishlistCardsDataSource instance = WishlistCardsDataSource.getInstance(false);
			WishlistRow wishlistHolder = instance.getWishlistRowDefault();
			String listName = null;
			if(wishlistHolder != null && wishlistHolder.getId() >= 0){
				listName = wishlistHolder.getName();
			}
			masterActivity.startPreferredListFragment(new Bundle(), listName);
		}
	}
}
