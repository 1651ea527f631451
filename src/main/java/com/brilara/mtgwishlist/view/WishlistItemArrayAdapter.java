/*
 * Binds wishlist items to list rows and filters them by name text and by card attributes.
 * setShowHolder copies display preferences into showHolder, which getView, setHeaderView and
 * isShowHolderLandscapeMode then read, so it must have run before any of them. The constructor
 * installs a WishlistItemFilter, whose performFiltering scans allItemsArrayList, matches each
 * item's names against the lowercased text and passes matches through filterItem, which checks the
 * optional FilterHolder against the card records in WishlistCardsDataSource. sort orders both the
 * filtered and the master list, so the order survives when the filter is cleared.
 */
package com.brilara.mtgwishlist.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.listener.CardDetailListener;
import com.brilara.mtgwishlist.model.CardHolder;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.model.utils.ImageUtils;
import com.brilara.mtgwishlist.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Array Adapter for the ListView; manages the Wishlist
 */
@TargetApi(11)
public class WishlistItemArrayAdapter extends TCGWishlistItemArrayAdapter
{
	// ************************************************************************
	// Fields
	// ------------------------------------------------------------------------
	protected WishlistRowShowHolder showHolder;

	// ************************************************************************
	// Constructors
	// ------------------------------------------------------------------------

	public WishlistItemArrayAdapter(TCGMasterFragment fragment,
			int textViewResourceId, ArrayList<TCGWishlistItem> arrayList)
	{
		// The superclass filter is replaced at once because clearFilter and isFiltered cast filter
		// to WishlistItemFilter.
		super(fragment, textViewResourceId, arrayList);
		filter = new WishlistItemFilter();
		// mComparator is not set by this constructor, so this call reaches sort(Comparator) with
		// whatever the superclass left there, and sort(Comparator) does nothing for null.
		sort();
	}

	// ************************************************************************
	// Public Methods
	// ------------------------------------------------------------------------
	@Override
	public View getView(int position, View listRow, ViewGroup parent)
	{
		WishlistRowHolder holder = null;
		View row = listRow;

		// The row is inflated and its child views looked up only when no recycled row is passed
		// in; the holder stored as the tag lets later binds skip findViewById.
		if (row == null)
		{
			LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			Context appContext = MTGWishlist.getAppContext();

			holder = new WishlistRowHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.rowImgIcon);
			// The icon is capped at the card size used for list rows, in pixels for the
			// application context.
			holder.imgIcon.setMaxHeight(TCGImageUtils.getPxCardHeightWishlistActivity(appContext));
			holder.imgIcon.setMaxWidth(TCGImageUtils.getPxCardWidthWishlistActivity(appContext));
			holder.cardNameTitle = (TextView) row.findViewById(R.id.rowCardNameTitle);
			holder.qtyTitle = (TextView) row.findViewById(R.id.rowQtyTitle);
			holder.rarityTitle = (TextView) row.findViewById(R.id.rowRarityTitle);
			holder.valueTitle = (TextView) row.findViewById(R.id.rowValueTitle);
			holder.valueTotalTitle = (TextView) row.findViewById(R.id.rowValueTotalTitle);
			holder.foilTitle = (CheckBox) row.findViewById(R.id.rowFoilTitle);
			holder.alteredTitle = (CheckBox) row.findViewById(R.id.rowAlteredTitle);
			holder.signedTitle = (CheckBox) row.findViewById(R.id.rowSignedTitle);
			holder.notesTitle = (TextView) row.findViewById(R.id.rowNotesTitle);
			holder.expansionTitle = (TextView) row.findViewById(R.id.rowExpansionTitle);
			holder.languageTitle = (TextView) row.findViewById(R.id.rowLanguageTitle);
			row.setTag(holder);
		}
		else
		{
			// The tag was set when this row was inflated, so the cast holds for rows this adapter
			// created.
			holder = (WishlistRowHolder) row.getTag();
		}

		// The cast requires every item in the adapter to be a WishlistItem.
		WishlistItem wishlistItem = (WishlistItem) getItem(position);

		// Image loading may fail; errors are only logged
		try
		{
			ImageUtils.setWizardsImg(wishlistItem, holder.imgIcon, TCGImageUtils.ImageType.ListFragment);
		}
		catch(Exception e)
		{
			LoggerMTGWishlist.error("Error setting Image", e);
		}

		// A new listener is attached on each bind so that a recycled row opens the details of the
		// item it now shows, not the one it showed before.
		holder.imgIcon.setOnClickListener(new CardDetailListener((Activity) getContext(), wishlistItem));

		// The store mode is read from preferences on every bind, falling back to the default label
		// resource, and selects which store's value and currency are shown.
		StoreMode storeMode = StoreMode.getByLabel(sp.getString(activity.getString(R.string.key_preference_store_to_sort), 
				activity.getString(R.string.default_preference_store_to_sort)));
		Resources res = activity.getResources();
		boolean landscape = false;
		// The orientation flag is passed to showField with each field's preference, so rarity,
		// foil, altered, signed, notes, expansion and language can depend on orientation, while
		// quantity and the values use only their preference.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			landscape = true;
		}

		holder.cardNameTitle.setText(wishlistItem.getDisplayCardName());

		// Sets the Values
		if (showHolder.valueTitle)
		{
			// Text is only written for shown fields; a recycled row may keep old text in a hidden
			// view, which is harmless because visibility is set right after each field.
			holder.valueTitle.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem, storeMode));
		}
		if (showHolder.valueTotalTitle)
		{
			holder.valueTotalTitle.setText(FormatTypeUtils.getValueTotalWithCurrency(wishlistItem, storeMode));
		}
		// The total value text and visibility follow their own setting.
		TCGImageUtils.setVisibility(holder.valueTitle, showHolder.valueTitle);
		TCGImageUtils.setVisibility(holder.valueTotalTitle, showHolder.valueTotalTitle);

		// Sets the checkboxes
		if (showField(landscape, showHolder.alteredTitle))
		{
			// Checkbox states are likewise set only for shown columns and then hidden or shown
			// below.
			holder.alteredTitle.setChecked(wishlistItem.isAltered());
		}
		TCGImageUtils.setVisibility(holder.alteredTitle, showField(landscape, showHolder.alteredTitle));

		if (showField(landscape, showHolder.expansionTitle))
		{
			holder.expansionTitle.setText(wishlistItem.getExpansion());
		}
		TCGImageUtils.setVisibility(holder.expansionTitle, showField(landscape, showHolder.expansionTitle));

		if (showField(landscape, showHolder.foilTitle))
		{
			holder.foilTitle.setChecked(wishlistItem.isFoil());
		}
		TCGImageUtils.setVisibility(holder.foilTitle, showField(landscape, showHolder.foilTitle));

		// Sets the remaining fields
		if (showHolder.qtyTitle)
		{
			// The quantity is converted to text because setText with an int would be taken as a
			// resource id.
			holder.qtyTitle.setText(Integer.toString(wishlistItem.getQty()));
		}
		TCGImageUtils.setVisibility(holder.qtyTitle, showHolder.qtyTitle);

		if (showField(landscape, showHolder.rarityTitle))
		{
			// Rarity is shown as its short code.
			holder.rarityTitle.setText(wishlistItem.getRarity().getRarityCode());
		}
		TCGImageUtils.setVisibility(holder.rarityTitle, showField(landscape, showHolder.rarityTitle));

		if (showField(landscape, showHolder.signedTitle))
		{
			holder.signedTitle.setChecked(wishlistItem.isSigned());
		}
		TCGImageUtils.setVisibility(holder.signedTitle, showField(landscape, showHolder.signedTitle));

		if (showField(landscape, showHolder.notesTitle))
		{
			holder.notesTitle.setText(wishlistItem.getNotes());
		}
		TCGImageUtils.setVisibility(holder.notesTitle, showField(landscape, showHolder.notesTitle));

		if (showField(landscape, showHolder.languageTitle))
		{
			// The language setting picks between the locale code and the localized language name
			// looked up from the item's string resource.
			if (showHolder.languageCodeTitle)
			{
				holder.languageTitle.setText(wishlistItem.getLanguage().getLocaleCode());
			}
			else
			{
				holder.languageTitle.setText(res.getString(wishlistItem.getLanguage().getStringId()));
			}
		}
		TCGImageUtils.setVisibility(holder.languageTitle, showField(landscape, showHolder.languageTitle));

		// The same row view, new or recycled, is returned so the ListView can keep reusing it.
		return row;
	}// END getView

	/**
	 * Sets the Show Holder for displaying the Preference Options, such as
	 * whether or not a field should be shown.
	 */
	@Override
	public void setShowHolder()
	{
		// If the show holder is null, makes sure to re-instantiate an empty one
		showHolder = (showHolder == null) ? new WishlistRowShowHolder() : showHolder;

		// Each flag is read from the shared preferences, falling back to the matching boolean
		// resource when the key has never been saved.
		Resources res = activity.getResources();
		showHolder.qtyTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_qty),
				res.getBoolean(R.bool.default_preference_show_list_qty));
		showHolder.rarityTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_rarity),
				res.getBoolean(R.bool.default_preference_show_list_rarity));
		showHolder.valueTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_value),
				res.getBoolean(R.bool.default_preference_show_list_value));
		// The total value flag comes from a shared helper rather than a key read here.
		showHolder.valueTotalTitle = TCGWishlistPreferenceUtils.isTotalValueSingleItem(activity);
		showHolder.foilTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_foil),
				res.getBoolean(R.bool.default_preference_show_list_foil));
		showHolder.alteredTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_altered),
				res.getBoolean(R.bool.default_preference_show_list_altered));
		showHolder.signedTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_signed),
				res.getBoolean(R.bool.default_preference_show_list_signed));
		showHolder.notesTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_notes),
				res.getBoolean(R.bool.default_preference_show_list_notes));
		showHolder.expansionTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_expansion),
				res.getBoolean(R.bool.default_preference_show_list_expansion));
		showHolder.languageTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_language),
				res.getBoolean(R.bool.default_preference_show_list_language));
		showHolder.languageCodeTitle = sp.getBoolean(res.getString(R.string.key_preference_show_list_language_iso),
				res.getBoolean(R.bool.default_preference_show_list_language_iso));
		// landscapeMode is what isShowHolderLandscapeMode returns to the superclass.
		showHolder.landscapeMode = sp.getBoolean(res.getString(R.string.key_preference_show_list_landscape),
				res.getBoolean(R.bool.default_preference_show_list_landscape));
		// showFilter is read later by setFilterVisibility to decide whether the filter control
		// appears.
		showHolder.showFilter = sp.getBoolean(activity.getString(R.string.key_preference_show_filter_button),
				activity.getResources().getBoolean(R.bool.default_preference_show_filter_button));
	}// END setShowHolder

	/**
	 * Based on the Array Adapter's set Show Holder, shows or hides the Header
	 * for the given ListView
	 * 
	 * @param listView
	 *            The ListView set by the Fragment
	 */
	@Override
	public void setHeaderView(boolean landscape, ListView listView)
	{
		// Some of the Fields are optional, so this sets those which the User
		// has saved as hidden
		TCGImageUtils.setVisibility(listView.findViewById(R.id.rowValueTitleHeader), showHolder.valueTitle);
		// Each header cell uses the same preference and showField combination as its cell in
		// getView, so header columns line up with row columns in both orientations.
		TCGImageUtils.setVisibility(listView.findViewById(R.id.rowAlteredTitleHeader),
				showField(landscape, showHolder.alteredTitle));
		TCGImageUtils.setVisibility(listView.findViewById(R.id.rowExpansionTitleHeader),
				showField(landscape, showHolder.expansionTitle));
		TCGImageUtils.setVisibility(listView.findViewById(R.id.rowFoilTitleHeader),
				showField(landscape, showHolder.foilTitle));

		// All Orientations
		TCGImageUtils.setVisibility(listView.findViewById(R.id.rowQtyTitleHeader), showHolder.qtyTitle);

		// Landscape/Tablets
		TCGImageUtils.setVisibility(listView.findViewById(R.id.rowRarityTitleHeader), 
				showField(landscape, showHolder.rarityTitle));
		TCGImageUtils.setVisibility(listView.findViewById(R.id.rowSignedTitleHeader),
				showField(landscape, showHolder.signedTitle));
		TCGImageUtils.setVisibility(listView.findViewById(R.id.rowNotesTitleHeader), 
				showField(landscape, showHolder.notesTitle));
		TCGImageUtils.setVisibility(listView.findViewById(R.id.rowLanguageTitleHeader),
				showField(landscape, showHolder.languageTitle));
	}//END setHeaderView

	/**
	 * The filter is recreated if it was cleared, keeping the casts to WishlistItemFilter valid.
	 */
	@Override
	public Filter getFilter()
	{
		if (filter == null)
		{
			filter = new WishlistItemFilter();
		}
		return filter;
	}

	/**
	 * Sorts the ArrayList!
	 * 
	 * @param comparator
	 *            The comparator will determine which variables and order to
	 *            sort by, such as Card Name, Expansion Set, Value, etc.
	 */
	@Override
	public void sort(Comparator<? super TCGWishlistItem> comparator)
	{
		// A null comparator leaves both lists untouched and sends no change notification.
		if (comparator != null)
		{
			// Only a WishlistComparator is remembered in mComparator; any other comparator sorts
			// the lists this once, and a later sort() reuses the previously remembered comparator.
			if (comparator instanceof WishlistComparator)
			{
				mComparator = (WishlistComparator) comparator;
			}

			// Both lists are sorted so the order shown while filtered matches the order restored
			// when the filter is cleared.
			if (filterArrayList != null)
			{
				// Sort the filtered list
				Collections.sort(filterArrayList, comparator);
			}
	
			if (allItemsArrayList != null)
			{
				// Sort the master List
				Collections.sort(allItemsArrayList, comparator);
			}

			notifyDataSetChanged();
			// The superclass sort receives mComparator, which differs from the argument whenever
			// the argument is not a WishlistComparator.
			super.sort(mComparator);
		}
	}//END sort

	/**
	 * The store parameter is not used.
	 */
	@Override
	protected void onTwoPaneItemSelected(Activity activity, long cardId, String cardName, String expansionSet, 
			long store)
	{
		// The last argument is always passed on as -1
		ActivityUtils.onTwoPaneItemSelected(activity, cardId, cardName, expansionSet, -1);
	}//END onTwoPaneItemSelected

	/**
	 * Dereferences showHolder, so setShowHolder must already have run.
	 */
	@Override
	protected boolean isShowHolderLandscapeMode()
	{
		return showHolder.landscapeMode;
	}

	@Override
	protected void clearFilter()
	{
		((WishlistItemFilter) filter).clearFilter();
	}

	/**
	 * The list counts as filtered when the attribute holder has any non-default criterion or the
	 * fragment holds non-empty search text; for example, a holder with only artist set to the
	 * any-artist label and empty search text gives false.
	 */
	@Override
	public boolean isFiltered()
	{
		FilterHolder filterHolder = ((WishlistItemFilter) filter).getFilterHolder();
		String filterContent = fragment.getFilterContent();
		boolean isFiltered = (filterHolder != null && !filterHolder.isEmpty()) || 
				(filterContent != null && filterContent.length() > 0);
		return isFiltered;
	}

	/**
	 * Exceptions from sorting are logged with the comparator's class name and not rethrown, so a
	 * failed sort leaves the list as it was.
	 */
	@Override
	public void sort()
	{
		try
		{
			sort(mComparator);
		}
		catch(Exception e)
		{
			if (mComparator != null)
			{
				UtilsLogger.error(TAG, "Error sorting for comparator " + mComparator.getClass().getName(), e);
			}
			else
			{
				UtilsLogger.error(TAG, "Error sorting for null comparator", e);
			}
		}
	}

	// ************************************************************************
	// Static Inner Class: FilterHolder
	// ------------------------------------------------------------------------
	public static class FilterHolder
	{
		/**
		 * Each field holds a selection from the filter screen; an empty value or the matching
		 * "any" label means the field is not a criterion.
		 */
		public String cardType;
		public String color;
		public String expansionSet;
		public String artist;
		public String rarity;
		public String language;
		public String condition;
		public String priceCondition;
		public String priceValue;

		/**
		 * Artist counts as unset only when null or equal to the any-artist label, so an empty
		 * artist string counts as a criterion; the price criterion is unset when either its
		 * condition or its value is empty.
		 */
		public boolean isEmpty()
		{
			// This checks if all of the fields have their default values
			Context context = MTGWishlist.getAppContext();
			return ((TextUtils.isEmpty(cardType)) || context.getString(R.string.cardTypeAny).equals(cardType)) &&
					((TextUtils.isEmpty(color)) || context.getString(R.string.cardColorAny).equals(color)) &&
					((TextUtils.isEmpty(expansionSet)) || context.getString(R.string.filterAnySet).equals(expansionSet)) &&
					((artist == null) || context.getString(R.string.filterAnyArtist).equals(artist)) &&
					((TextUtils.isEmpty(rarity)) || context.getString(R.string.filterAnyRarity).equals(rarity)) &&
					((TextUtils.isEmpty(language)) || context.getString(R.string.languageAny).equals(language)) &&
					((TextUtils.isEmpty(condition)) || context.getString(R.string.conditionAnyLabel).equals(condition)) &&
					(TextUtils.isEmpty(priceCondition) || TextUtils.isEmpty(priceValue));
		}
	}

	// ************************************************************************
	// Instance Inner Class: WishlistItemFilter
	// ------------------------------------------------------------------------
	public class WishlistItemFilter extends TCGWishlistItemFilter
	{
		/**
		 * A null holder means only the name text filters the list.
		 */
		private FilterHolder filterHolder = null;

		/**
		 * The holder must be stored before filter runs because performFiltering reads the field
		 * rather than a parameter.
		 */
		public void filter(String constraint, FilterHolder filterHolder)
		{
			this.filterHolder = filterHolder;
			filter(constraint);
		}//END filter

		/**
		 * Dropping the holder and refiltering with the fragment's current text removes the
		 * attribute criteria but keeps the name search.
		 */
		public void clearFilter()
		{
			filterHolder = null;
			filter(fragment.getFilterContent());
		}//END clearFilter

		public FilterHolder getFilterHolder()
		{
			return filterHolder;
		}//END getFilterHolder

		/**
		 * Returns true when there is no holder; otherwise true only if at least one card record
		 * with the item's name meets all criteria, and false when the data source is missing or
		 * closed.
		 */
		private boolean filterItem(FilterHolder filterHolder, TCGWishlistItem tcgWishlistItem)
		{
			boolean filterMeetsCriteria = true;

			if (filterHolder != null)
			{
				// When the adapter no longer reports a filter, the field is cleared for later
				// calls, but this item is still checked against the holder passed in.
				if (!WishlistItemArrayAdapter.this.isFiltered())
				{
					this.filterHolder = null;
				}
				WishlistItem wishlistItem = (WishlistItem) tcgWishlistItem;

				WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
				if (ds != null && ds.isOpen())
				{
					// One wishlist name can map to several card records, for example one per
					// expansion, so each record is tried in turn.
					List<CardHolder> allCardsList = ds.getCardHolderListFromAllCards(wishlistItem.getCardName());
					boolean lowest = TCGWishlistPreferenceUtils.isLowestPrices(MTGWishlist.getAppContext());

					// Must iterate to check if any of the CardHolder objects meets all of the criteria
					for (CardHolder current : allCardsList)
					{
						// Artist is checked first and the other criteria are only evaluated when
						// it passes; artist and expansion set short-circuit on their "any" labels.
						boolean meetsAllFilterCriteria = (activity.getString(R.string.filterAnyArtist).equals(filterHolder.artist)) ||
								(isFilterSatisfied(current.getArtist(), filterHolder.artist, true));
						// Artist, type, rarity, expansion and color come from the card record,
						// while language, condition and price come from the wishlist item, so only
						// the first group varies between records.
						if (meetsAllFilterCriteria)
							meetsAllFilterCriteria = (isFilterSatisfied(current.getType(), filterHolder.cardType, false)) &&
								(isFilterSatisfied(current.getRarity(), filterHolder.rarity, true)) &&
								(isFilterSatisfied(wishlistItem.getLanguage().getLanguageCode(), 
										filterHolder.language, true)) &&
								(isFilterSatisfied(wishlistItem.getCondition().getConditionText(), 
										filterHolder.condition, true)) &&
								((activity.getString(R.string.filterAnySet).equals(filterHolder.expansionSet)) ||
								(isFilterSatisfied(current.getExpansionSet(), filterHolder.expansionSet, true))) &&
								(isFilterSatisfied(current.getColor(), filterHolder.color, true)) &&
								(isPriceFilterSatisfied(wishlistItem, filterHolder.priceCondition, 
										filterHolder.priceValue, lowest));
						
						if (meetsAllFilterCriteria)
						{
							return meetsAllFilterCriteria;
						}
					}
				}

				filterMeetsCriteria = false;
			}

			return filterMeetsCriteria;
		}//END filterItem

		/**
		 * Compares the item's preferred value, in the default store's currency or the custom
		 * currency, with the entered price; an empty price or condition passes every item.
		 */
		private boolean isPriceFilterSatisfied(WishlistItem wishlistItem, String priceCondition, String price, 
				boolean lowest)
		{
			boolean meetsPriceThreshold = true;
			if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(priceCondition))
			{
				try
				{
					// Non-numeric text throws here and the catch below keeps the item.
					double priceChargedForThisWishlistItem = Double.valueOf(price);
					
					StoreMode mode = MTGWishlistPreferenceUtils.getDefaultStoreMode();
					double valueOfThisWishlistItem = FormatTypeUtils.getPreferredValue(wishlistItem, mode, 
							lowest);

					// Conversion keeps the comparison in the same currency as the price the user
					// typed.
					if (TCGCurrency.isCustomCurrencyNeeded())
					{
						valueOfThisWishlistItem = TCGCurrency.getConvertedCurrency(MTGWishlist.getAppContext(), 
								valueOfThisWishlistItem,
								mode.getCurrency(), TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext()));
					}

					LoggerMTGWishlist.debug("isPriceFilterSatisfied: " + wishlistItem.getCardName() + ". " + 
							priceChargedForThisWishlistItem + " itemValue: " + valueOfThisWishlistItem);
					// A condition containing "=" passes on exact equality and one starting with
					// "<" or ">" passes on the strict comparison; for "<=" with price 5, a value
					// of 5 passes by equality and a value of 4 by the "<" test, while 6 fails.
					meetsPriceThreshold = (priceCondition.contains("=") && priceChargedForThisWishlistItem == 
							valueOfThisWishlistItem) ||
							(priceCondition.startsWith("<") && valueOfThisWishlistItem < priceChargedForThisWishlistItem) ||
							(priceCondition.startsWith(">") && valueOfThisWishlistItem > priceChargedForThisWishlistItem);
				}
				catch (Exception e)
				{
					// On any failure the item is kept, so a bad price entry does not empty the
					// list.
					meetsPriceThreshold = true;
					LoggerMTGWishlist.debug("isPriceFilterSatisfied Error:" + e.getMessage(), e);
				}
			}
			return meetsPriceThreshold;
		}//END isPriceFilterSatisfied

		/**
		 * The text is lowercased with Locale.US while names are lowercased with the default
		 * locale; with text "bolt" and no holder, an item named "Red Bolt" becomes "red bolt",
		 * contains "bolt" and is kept.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraintCharSeq)
		{
			String constraint = (constraintCharSeq == null) ? "" : constraintCharSeq.toString().toLowerCase(
					Locale.US);
			FilterResults result = new FilterResults();

			// With empty text and no holder the full list is returned; otherwise every item is
			// tested.
			if (!TextUtils.isEmptyTrim(constraint) || filterHolder != null)
			{
				// if constraint is not null then we have to search the list for
				// the items it is in
				ArrayList<TCGWishlistItem> filterWishlistItemList = new ArrayList<TCGWishlistItem>();

				TCGWishlistItem tcgWishlistItem;
				// Filtering always scans the master list, so earlier filter results never narrow a
				// later search.
				int size = allItemsArrayList.size();

				for (int i = 0; i < size; i++)
				{
					tcgWishlistItem = (TCGWishlistItem) allItemsArrayList.get(i);

					// An item passes the name test when its display name or card name contains the
					// text, or when the text is empty; constraint is never null after the
					// conversion above.
					if ((constraint != null) &&
							(tcgWishlistItem.getDisplayCardName().toLowerCase(
									Locale.getDefault()).contains(constraint) || 
							(tcgWishlistItem.getCardName().toLowerCase(
									Locale.getDefault()).contains(constraint))) 
							|| ((constraint == null) || ("".equals(constraint))))
					{
						// If it meets all of the criteria
						if (filterItem(filterHolder, tcgWishlistItem))
						{
							filterWishlistItemList.add(tcgWishlistItem);
						}
					}
				}

				// Now we have to inform the adapter about the new list filtered
				result.count = filterWishlistItemList.size();
				// The filtered list is a new list, so the master list is not changed by filtering.
				result.values = filterWishlistItemList;
			}
			else
			{
				// The master list is copied under the filter's lock so the results do not share
				// the list the adapter keeps.
				synchronized (this)
				{
					// If we have null values we want to restore the original values
					result.values = allItemsArrayList.clone();
					result.count = allItemsArrayList.size();
				}
			}//END if-else
			return result;
		}//END performFiltering

		// ************************************************************************
		// Protected Methods
		// ------------------------------------------------------------------------
		@Override
		protected void refreshFooter(TCGMasterFragment fragment, ListView listView)
		{
			// Footer refresh is delegated to the shared fragment helper.
			FragmentUtils.refreshFooter(fragment, listView);
		}

		@Override
		protected void setFilterVisibility(boolean isFiltered, View view)
		{
			// The filter control shows only when the showFilter preference allows it, passing the
			// current filtered state along.
			TCGFragmentUtils.setFilterVisibility(WishlistItemArrayAdapter.this.showHolder.showFilter, 
					isFiltered, view);
		}
	}//END WishlistItemFilter

	// ************************************************************************
	// Static Inner Class: WishlistRowHolder
	// ------------------------------------------------------------------------
	static class WishlistRowHolder
	{
		/**
		 * Cached child views of one row, stored as the row's tag and reused on every bind.
		 */
		ImageView imgIcon;
		TextView cardNameTitle;
		TextView qtyTitle;
		TextView rarityTitle;
		TextView valueTitle;
		TextView valueTotalTitle;
		CheckBox foilTitle;
		CheckBox alteredTitle;
		CheckBox signedTitle;
		TextView notesTitle;
		TextView expansionTitle;
		TextView languageTitle;
	}//END WishlistRowHolder

	// ************************************************************************
	// Static Inner Class: WishlistRowShowHolder
	// ------------------------------------------------------------------------
	static class WishlistRowShowHolder
	{
		/**
		 * Display flags copied from preferences by setShowHolder; languageCodeTitle chooses the
		 * locale code over the language name, and landscapeMode and showFilter control layout mode
		 * and the filter control.
		 */
		boolean qtyTitle;
		boolean rarityTitle;
		boolean valueTitle;
		boolean valueTotalTitle;
		boolean foilTitle;
		boolean alteredTitle;
		boolean signedTitle;
		boolean notesTitle;
		boolean expansionTitle;
		boolean languageTitle;
		boolean languageCodeTitle;
		boolean landscapeMode;
		boolean showFilter;
	}//END WishlistRowShowHolder

}// END WishlistItemArrayAdapter
