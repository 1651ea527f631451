/*
 * Static helpers shared by the list (master) and detail fragments of a card wishlist screen. They
 * fill and show or hide detail widgets, re-inflate the detail scroll view on configuration
 * changes, and match the fragment's wishlist item to a card holder. They also select spinner
 * entries, sort and search the list adapter, and wire multi-select or long-press actions that pass
 * the chosen items to the fragment's dialogs. Views are found by resource id under a supplied
 * root, and several helpers log exceptions instead of throwing them. The only state kept between
 * calls is the selected-position set captured by the listeners that setListMultiChoiceModeListener
 * creates.
 */
package com.brilara.tcgutils.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TCGFragmentUtils {
	
	protected final static String TAG = TCGFragmentUtils.class.getName();
	
	
	/**
	 * Throwing here blocks instantiation even through reflection, so the class is used only
	 * through its static methods.
	 */
	private TCGFragmentUtils() {
		throw new AssertionError("private constructor");
	}

	
	/**
	 * The label text comes from getTextConditionLabel, using the TextView's own context to resolve
	 * the strings.
	 */
	public static void setTextViewConditionLabel(TextView tv, String language, int titleId, int nullStringId) {
        tv.setText(getTextConditionLabel(tv.getContext(), language, titleId, nullStringId));
	}
	
	/**
	 * A non-empty language is formatted into the titleId string, so "EN" becomes
	 * getString(titleId, "EN"). An empty or null language falls back to the plain nullStringId
	 * string. A null result is turned into "" so callers always get a non-null label.
	 */
	public static String getTextConditionLabel(Context context, String language, int titleId, int nullStringId) {
		String label = "";
		if (!TextUtils.isEmpty(language)) {
			label = context.getString(titleId, language);
		} else {
			label = context.getString(nullStringId);
		}
		if (label == null) {
			label = "";
		}
		return label;
	}
	
	/**
	 * Only hiding is handled. Passing true leaves every listed widget's visibility unchanged, so
	 * showing them again must happen elsewhere.
	 */
	public static void setControlList(View view, boolean visible) {
		try {
			if (!visible) {
				if (view != null) {
					TCGImageUtils.setVisibility(view.findViewById(R.id.detail_conditionTitle), visible);
					TCGImageUtils.setVisibility(view.findViewById(R.id.detail_signedTitle), visible);
					TCGImageUtils.setVisibility(view.findViewById(R.id.detail_alteredTitle), visible);
					TCGImageUtils.setVisibility(view.findViewById(R.id.detail_control_list), visible);
					TCGImageUtils.setVisibility(view.findViewById(R.id.detail_languageLabel), visible);
					TCGImageUtils.setVisibility(view.findViewById(R.id.detail_languageTitle), visible);
				}
			}
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Error setting control list", e);
		}
	}
	
	/**
	 * The order matters. The current image is captured and the form values are saved into the item
	 * before the old scroll view is discarded. The new layout is then inserted at the old index,
	 * and view references and values are rebuilt with the saved drawable. This requires that the
	 * fragment view contains a scroll_view child; exceptions here are not caught.
	 */
	public static void detailOnConfigurationChanged(Configuration newConfig, TCGDetailFragment fragment) {

		// Re-inflate the detail scroll view, keeping the current image
		if (fragment != null && fragment.getImageView() != null) {
			UtilsLogger.debug(TAG, "detailOnConfigurationChanged");
			Drawable imageDrawable = fragment.getImageView().getDrawable();
			// This must run before removeView so that edits still held only in the old widgets are
			// copied into the wishlist item.
			fragment.updateActualWishlistItemFromView();
			View oldView = fragment.getView().findViewById(R.id.scroll_view);
			ViewGroup parent = (ViewGroup) oldView.getParent();
			int index = parent.indexOfChild(oldView);
			parent.removeView(oldView);
			LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
			View v = null; 
			v = inflater.inflate(R.layout.ref_wishlist_detail_scrollview, parent, false);
			// Reusing the removed view's index keeps its position among its siblings in the
			// parent.
			parent.addView(v, index);
			// Field references still point at the detached widgets, so they are re-bound to the
			// newly inflated ones before values are written.
			fragment.initViewVars(fragment.getView());
			fragment.initViewValues(imageDrawable);
		}
	}
	
	/**
	 * Any failure, such as a missing label or a null item, is only logged at debug level, and the
	 * label keeps its previous text.
	 */
	public static void updateActualUpdateDate(View view, TCGWishlistItem actualWishlistItem) {
		try {
			TextView updateDateLabel = (TextView)view.findViewById(R.id.detail_updateDateLabel);
			updateDateLabel.setText(view.getContext().getString(R.string.label_update_date, actualWishlistItem.getUpdateDateString()));
		} catch (Exception e) {
			UtilsLogger.debug(TAG, e);
		}
	}
	
	public static void initLocalizedName(TCGDetailFragment fragment) {
		try {
			TCGWishlistItem wishlistItem = fragment.getItem();
			
			if (wishlistItem != null && fragment.getView() != null) {
				String localized = wishlistItem.getLocalizedName();
				TextView TCGLocalizedName = (TextView)fragment.getView().findViewById(R.id.detail_cardNameLocalizedTitle);
				// An empty localized name hides the localized title. A null name throws inside the
				// try, so the card name title is also left unset and only a warning is logged.
				boolean visible = localized.length() > 0;
				if (visible) {
					TCGLocalizedName.setText(wishlistItem.getLocalizedName());
				}
				TCGImageUtils.setVisibility(TCGLocalizedName, visible);
				((TextView)fragment.getView().findViewById(R.id.detail_cardNameTitle)).setText(wishlistItem.getCardName());
			}
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Error initLocalizedName: " + e.getMessage(), e);
		}
	}
	
	public static void setRefreshEnabled(boolean enable, MenuItem item) {
		if (item != null) {
			try {
				item.setEnabled(enable);
			} catch (Exception e) {
				UtilsLogger.debug(TAG, "Error setting refresh enable", e);
			}
		}
	}
	
	/**
	 * A holder matches when its card name equals the item's ignoring case and its expansion equals
	 * the item's, unless the item's expansion is empty. When the default game is Yu-Gi-Oh, rarity
	 * is also compared. With holders [A/R, A/SR] and item rarity SR, A/R is kept as a fallback and
	 * then A/SR replaces it and ends the loop. For other games the first match wins. The
	 * fragment's holder is set only when a card is found, and null is returned otherwise.
	 */
	public static TCGCardHolder getCard(List<? extends TCGCardHolder> cardList, TCGDetailFragment fragment) {
		TCGCardHolder card = null;
		TCGWishlistItem item = fragment.getItem();
		String cardName = item.getCardName();
		String expCode = item.getExpansion();
		boolean extraSearch = TcgGames.getDefaultGame(fragment.getActivity()).equals(TcgGames.YUGIOH);
		for (TCGCardHolder holder : cardList) {
			if (cardName.equalsIgnoreCase(holder.getCardName()) && 
					(expCode.length() == 0 || expCode.equals(holder.getExpansionSet()))) {
				if (extraSearch) {
					// Prefer a card with the same rarity, otherwise keep the first match
					boolean equals = holder.getRarity().equals(item.getRarity());
					// Once a fallback is held, later matches with a different rarity are skipped,
					// so the first name and expansion match stays the fallback.
					if (card != null && !equals) {
						continue;
					} else if (!equals) {
						card = holder;
						continue;
					}
				}
				card = holder;
				break;
			}
		}
		if (card != null) {
			fragment.setCardHolder(card);
		}
		return card;
	}
	
	/**
	 * Returns null when the root view is null or has no filterImage child, and callers must check
	 * for that.
	 */
	public static ImageButton getFilterView(View view) {
		ImageButton iv = null;
		if (view != null) {
			iv = (ImageButton)view.findViewById(R.id.filterImage);
		}
		return iv;
	}
	
	public static void setFilterVisibility(boolean show, boolean selected, View view) {
		ImageButton iv = getFilterView(view);
		if (iv != null) {
			TCGImageUtils.setVisibility(iv, show);
			// The icon shows whether a filter is currently applied, independent of whether the
			// button is shown.
			iv.setImageResource(selected ? R.drawable.ic_action_filter_filtered : R.drawable.ic_action_filter);
		}
	}
	
	public static void clearSearch(TCGMasterFragment mActualFragment) {
		((EditText)mActualFragment.getView().findViewById(R.id.search_box)).setText("");
	}
	
	public static void setSearchVisibility(boolean visible, View view) {
		try {
			View search = view.findViewById(R.id.listview_linear_layout_search);							
			TCGImageUtils.setVisibility(search, visible);
		} catch (Exception e) {
			UtilsLogger.error(TAG, "Error setting visibility", e);
		}
	}
	
	/**
	 * An empty code selects the first entry when there is one. Otherwise the scan selects the
	 * first entry whose expansion code or toString equals the code. When nothing matches, the
	 * current selection is left as it is.
	 */
	public static void initSpinner(Spinner spinner, final String code) {
		boolean equals = true;
		if ("".equals(code) && spinner.getCount() > 0) {
			spinner.setSelection(0);
		} else {
			for (int i = 0; i < spinner.getCount(); i++) {
				equals = true;
				Object object = spinner.getItemAtPosition(i);
				if (object instanceof TCGExpansionSetHolder) {
					equals = (((TCGExpansionSetHolder)object).getExpansionCode()).equals(code)
							|| object.toString().equals(code);
				} else {
					equals = object.toString().equals(code);
				}
				if (equals) {
					spinner.setSelection(i);
					break;
				}
			}
		}
	}
	
	/**
	 * The adapter is sorted first, then the comparator is clicked, and only then is its icon read.
	 * The menu icon therefore reflects the comparator's state after the click.
	 */
	public static void sortMenuItem(Context context, WishlistComparator comparator, MenuItem menuItem, TCGMasterFragment fragment) {
		try {
			fragment.getWishlistItemArrayAdapter().sort(comparator);
			comparator.click(context);
			menuItem.setIcon(comparator.getImageId());
		} catch (Exception e) {
			UtilsLogger.error(TAG, "Error calling comparator: " + comparator.getClass().getName(), e);
		}
	}
	
	
	/**
	 * A linear scan over the adapter that returns the first item with the given id, or null if
	 * none has it.
	 */
	public static TCGWishlistItem findWishlistItemById(final long id, TCGMasterFragment fragment) {
		TCGWishlistItem result = null;
		final TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		for (int positionId = 0; positionId < adapter.getCount(); positionId++) {
			final TCGWishlistItem item = adapter.getItem(positionId);
			if (item.getId() == id) {
				result = adapter.getItem(positionId);
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the adapter position of the first item with the id, or -1 when there is none.
	 */
	public static int getPositionFromId(long actualId, TCGMasterFragment fragment) {
		int result = -1;
		TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		for (int positionId = 0; positionId < adapter.getCount(); positionId++) {
			if (actualId == adapter.getItem(positionId).getId()) {
				result = positionId;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Sets the list header through the adapter when the preference is enabled
	 * @param fragment		The main fragment
	 * @param mListView		ListView in the main fragment
	 */
	public static void refreshListHeader(TCGMasterFragment fragment, 
			ListView mListView) {
		// The header is applied only when the show-header preference (defaulting to the resource
		// value) is on and an adapter exists. The current orientation is passed so the adapter can
		// choose a landscape or portrait header.
		if (mListView == null) {
			return;
		}
		Activity activity = fragment.getActivity();
		Resources rs = activity.getResources();
		boolean showHeader = PreferenceManager.getDefaultSharedPreferences(activity).
				getBoolean(rs.getString(R.string.key_preference_show_list_header),
						rs.getBoolean(R.bool.default_preference_show_list_header));
		final TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		// prepare the listview head
		if (showHeader && adapter != null) {
			boolean landscape = rs.getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE;
			adapter.setHeaderView(landscape, mListView);
		}
	}
	
	/**
	 * Where the multi-choice listener is available, rows are selected in a modal contextual action
	 * bar and the chosen action gets every selected row. Otherwise a long press on one row opens
	 * the remove dialog for that row alone. The position set is shared by all callbacks of the
	 * listener created here.
	 */
	public static void setListMultiChoiceModeListener(final ListView listView, 
			final TCGMasterFragment fragment,
			final boolean showHeader, final boolean showFooter) {
		final Set<Integer> deleteOpsList = new HashSet<Integer>();
		if (CompatibilityUtils.isMultiChoiceModeListenerAvailable()) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
				
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
					// Track the selected positions
					if (checked) {
						// A Set keeps each checked position once, even if a position is reported
						// as checked more than once.
						deleteOpsList.add(position);
					} else {
						deleteOpsList.remove(position);
					}
				}
				
				@Override
				public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
					// Respond to clicks on the actions in the CAB
					boolean canfinish = false;
					final int itemId = item.getItemId();
					List<TCGWishlistItem> items = new ArrayList<TCGWishlistItem>();
					try {
						// HashSet iteration is unordered, so the items reach the dialogs in no
						// guaranteed position order.
						for (Integer position : deleteOpsList) {
							if (showHeader && position == 0) {
								UtilsLogger.debug(TAG, "Clicking header");
							}
							if (showFooter && position == listView.getCount() - 1) {
								UtilsLogger.debug(TAG, "Clicking footer");
							}
							items.add((TCGWishlistItem) listView.getItemAtPosition(position));
						}
						// Only the delete, move and copy actions with at least one item return
						// true. Any other action id returns false.
						if (items.size() > 0) {
							if (itemId == R.id.menu_delete) {
								fragment.showRemoveCardDialog(items);
								canfinish = true;
							} else if (itemId == R.id.menu_move) {
								fragment.showMoveCardDialog(items);
								canfinish = true;
							} else if (itemId == R.id.menu_copy) {
								fragment.showCopyCardDialog(items);
								canfinish = true;
							}
						}
					} catch (Exception e) {
						UtilsLogger.error(TAG, "Error running MultiChoiceModeMenu");
					}
					// The mode is finished in every case, including after an exception, which
					// triggers onDestroyActionMode and clears the selection.
					mode.finish(); // Action mode finishes
					return canfinish;
				}
				
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					// Inflate the menu for the CAB
					MenuInflater inflater = mode.getMenuInflater();
					inflater.inflate(R.menu.menu_context_action_bar, menu);
					return true;
				}
				
				@Override
				public void onDestroyActionMode(ActionMode mode) {
					// Forget the selected positions
					deleteOpsList.clear();
				}
				
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// Returning false tells the framework that the menu was not changed.
					return false;
				}
			});
		} else {
			// Returning true consumes the long press only when the remove dialog was opened. A
			// failure is logged and lets the event pass through.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(
        				AdapterView<?> parentView,
        				View selectedItemView, final int position, long id) {
   					boolean result = false;
        			try {
						if (showHeader && position == 0) {
							UtilsLogger.debug(TAG, "Clicking header onLongClick");
						}
						if (showFooter && position == listView.getCount() - 1) {
							UtilsLogger.debug(TAG, "Clicking footer onLongClick");
						}
						final TCGWishlistItem wl = (TCGWishlistItem) listView.getItemAtPosition(position);
						List<TCGWishlistItem> items = new ArrayList<TCGWishlistItem>();
						items.add(wl);
						if (items.size() > 0) {
							fragment.showRemoveCardDialog(items);
							result = true;
						}
					} catch (Exception e) {
						UtilsLogger.debug(TAG, "Error deleting item " + position, e);
					}
        			return result;
				}
			});

		}
	}

}
