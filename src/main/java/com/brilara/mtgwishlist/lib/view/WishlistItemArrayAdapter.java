/*
 * Binds wishlist entries to list rows and narrows them by search text and by attribute criteria.
 * setShowHolder reads display preferences into one shared WishlistRowShowHolder. getView uses it
 * for each row and setHeaderView for the matching headers, so columns and headers agree. Searching
 * runs through the inner WishlistItemFilter, which keeps a FilterHolder of chosen criteria and
 * matches each entry of allItemsArrayList against the text and those criteria; isFiltered reports
 * whether either is active. Sorting applies one comparator to both the full and filtered lists and
 * keeps WishlistComparator instances in mComparator for later resorts.
 */
package com.brilara.mtgwishlist.lib.view;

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

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.listener.CardDetailListener;
import com.brilara.mtgwishlist.lib.model.CardHolder;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.lib.model.utils.ImageUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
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
 * Builds on the shared wishlist adapter and relies on its inherited fields fragment, activity, sp,
 * filter, mComparator and the two item lists; sp is read as preferences through getString and
 * getBoolean.
 */
public class WishlistItemArrayAdapter extends TCGWishlistItemArrayAdapter {

    /**
     * Caches the child views of one inflated row, stored as that row's tag, so a recycled row can
     * be rebound without repeating the findViewById lookups.
     */
    static class WishlistRowHolder {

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
    }

    /**
     * Each flag says whether its column is shown, and getView and setHeaderView read the same
     * flags. languageCodeTitle picks the locale code over the localized language name,
     * landscapeMode is returned by isShowHolderLandscapeMode, and showFilter drives
     * setFilterVisibility.
     */
    static class WishlistRowShowHolder {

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
    }

    /**
     * Null until setShowHolder runs; getView, setHeaderView, isShowHolderLandscapeMode and the
     * filter's setFilterVisibility all dereference it, so setShowHolder must be called before any
     * of them.
     */
    protected WishlistRowShowHolder showHolder;

    /**
     * The filter is installed before sorting so the adapter can be searched from the start; sort()
     * uses the inherited mComparator and changes nothing while that is still null.
     */
    public WishlistItemArrayAdapter(final TCGMasterFragment fragment, final int textViewResourceId, final ArrayList<TCGWishlistItem> objects) {
        super(fragment, textViewResourceId, objects);
        filter = new WishlistItemFilter();
        sort();
    }

    /**
     * Reuses convertView when given, otherwise inflates a row and caches its views in a
     * WishlistRowHolder tag. Each optional field is written only when its flag allows it, but its
     * visibility is set on every call, because a recycled row may still show a column from its
     * earlier binding.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;

        final WishlistRowHolder holder;
        if (convertView == null) {
            final LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);
            final Context appContext = MTGWishlist.getAppContext();
            holder = new WishlistRowHolder();
            holder.imgIcon = (ImageView) v.findViewById(R.id.rowImgIcon);
            // Caps the thumbnail at the card size used in the wishlist screen, computed in pixels
            // from the app context.
            holder.imgIcon.setMaxHeight(TCGImageUtils.getPxCardHeightWishlistActivity(appContext));
            holder.imgIcon.setMaxWidth(TCGImageUtils.getPxCardWidthWishlistActivity(appContext));
            holder.cardNameTitle = (TextView) v.findViewById(R.id.rowCardNameTitle);
            holder.qtyTitle = (TextView) v.findViewById(R.id.rowQtyTitle);
            holder.rarityTitle = (TextView) v.findViewById(R.id.rowRarityTitle);
            holder.valueTitle = (TextView) v.findViewById(R.id.rowValueTitle);
            holder.valueTotalTitle = (TextView) v.findViewById(R.id.rowValueTotalTitle);
            holder.foilTitle = (CheckBox) v.findViewById(R.id.rowFoilTitle);
            holder.alteredTitle = (CheckBox) v.findViewById(R.id.rowAlteredTitle);
            holder.signedTitle = (CheckBox) v.findViewById(R.id.rowSignedTitle);
            holder.notesTitle = (TextView) v.findViewById(R.id.rowNotesTitle);
            holder.expansionTitle = (TextView) v.findViewById(R.id.rowExpansionTitle);
            holder.languageTitle = (TextView) v.findViewById(R.id.rowLanguageTitle);

            // The tag lets the else branch recover the same holder when the list passes this view
            // back as convertView.
            v.setTag(holder);
        } else {
            holder = (WishlistRowHolder) v.getTag();
        }

        // The cast requires every entry of this adapter to be a WishlistItem, not just a
        // TCGWishlistItem.
        final WishlistItem wishlistItem = (WishlistItem) getItem(position);

        // A failed image load is only logged, so one bad image does not stop the rest of the row
        // from binding.
        try {
            ImageUtils.setWizardsImg(wishlistItem, holder.imgIcon, TCGImageUtils.ImageType.ListFragment);
        } catch (final Exception e) {
            LoggerMTGWishlist.error("Error setting Image", e);
        }
        // A new listener is attached on every bind, since a recycled view would otherwise open the
        // detail of the item it showed before.
        holder.imgIcon.setOnClickListener(new CardDetailListener((Activity) getContext(), wishlistItem));

        // The store preference is reread for every row, so a change of store shows in the prices
        // on the next redraw; the label maps to the StoreMode used by both price columns.
        final String storeString = sp.getString(activity.getString(R.string.key_preference_store_to_sort),
                activity.getString(R.string.default_preference_store_to_sort));
        final StoreMode storeMode = StoreMode.getByLabel(storeString);

        final Resources resources = activity.getResources();
        // Orientation feeds showField for the optional columns; value, total and quantity ignore
        // it and follow their preference alone.
        final boolean isLandscapeMode = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        holder.cardNameTitle.setText(wishlistItem.getDisplayCardName());

        if (showHolder.valueTitle) {
            holder.valueTitle.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem, storeMode));
        }
        if (showHolder.valueTotalTitle) {
            holder.valueTotalTitle.setText(FormatTypeUtils.getValueTotalWithCurrency(wishlistItem, storeMode));
        }

        TCGImageUtils.setVisibility(holder.valueTitle, showHolder.valueTitle);
        TCGImageUtils.setVisibility(holder.valueTotalTitle, showHolder.valueTotalTitle);

        if (showField(isLandscapeMode, showHolder.alteredTitle)) {
            holder.alteredTitle.setChecked(wishlistItem.isAltered());
        }
        TCGImageUtils.setVisibility(holder.alteredTitle, showField(isLandscapeMode, showHolder.alteredTitle));

        if (showField(isLandscapeMode, showHolder.expansionTitle)) {
            holder.expansionTitle.setText(wishlistItem.getExpansion());
        }
        TCGImageUtils.setVisibility(holder.expansionTitle, showField(isLandscapeMode, showHolder.expansionTitle));

        if (showField(isLandscapeMode, showHolder.foilTitle)) {
            holder.foilTitle.setChecked(wishlistItem.isFoil());
        }
        TCGImageUtils.setVisibility(holder.foilTitle, showField(isLandscapeMode, showHolder.foilTitle));

        if (showHolder.qtyTitle) {
            holder.qtyTitle.setText(Integer.toString(wishlistItem.getQty()));
        }
        TCGImageUtils.setVisibility(holder.qtyTitle, showHolder.qtyTitle);

        if (showField(isLandscapeMode, showHolder.rarityTitle)) {
            holder.rarityTitle.setText(wishlistItem.getRarity().getRarityCode());
        }
        TCGImageUtils.setVisibility(holder.rarityTitle, showField(isLandscapeMode, showHolder.rarityTitle));

        if (showField(isLandscapeMode, showHolder.signedTitle)) {
            holder.signedTitle.setChecked(wishlistItem.isSigned());
        }
        TCGImageUtils.setVisibility(holder.signedTitle, showField(isLandscapeMode, showHolder.signedTitle));

        if (showField(isLandscapeMode, showHolder.notesTitle)) {
            holder.notesTitle.setText(wishlistItem.getNotes());
        }
        TCGImageUtils.setVisibility(holder.notesTitle, showField(isLandscapeMode, showHolder.notesTitle));

        // With the ISO flag set the locale code is shown; otherwise the localized language name is
        // looked up from its string resource.
        if (showField(isLandscapeMode, showHolder.languageTitle)) {
            if (showHolder.languageCodeTitle) {
                holder.languageTitle.setText(wishlistItem.getLanguage().getLocaleCode());
            } else {
                holder.languageTitle.setText(resources.getString(wishlistItem.getLanguage().getStringId()));
            }
        }
        TCGImageUtils.setVisibility(holder.languageTitle, showField(isLandscapeMode, showHolder.languageTitle));

        return v;
    }

    /**
     * Keeps an existing holder so references to it remain valid, then overwrites each flag from
     * shared preferences, falling back to boolean resources for unset keys. The total-value flag
     * comes from TCGWishlistPreferenceUtils instead of a direct key lookup.
     */
    @Override
    public void setShowHolder() {
        showHolder = showHolder == null ? new WishlistRowShowHolder() : showHolder;
        final Resources resources = activity.getResources();
        showHolder.qtyTitle = sp.getBoolean(resources.getString(R.string.key_preference_show_list_qty),
                resources.getBoolean(R.bool.default_preference_show_list_qty));
        showHolder.rarityTitle = sp.getBoolean(resources.getString(R.string.key_preference_show_list_rarity),
                resources.getBoolean(R.bool.default_preference_show_list_rarity));
        showHolder.valueTitle = sp.getBoolean(resources.getString(R.string.key_preference_show_list_value),
                resources.getBoolean(R.bool.default_preference_show_list_value));
        showHolder.valueTotalTitle = TCGWishlistPreferenceUtils.isTotalValueSingleItem(activity);

        showHolder.foilTitle = sp.getBoolean(resources.getString(R.string.key_preference_show_list_foil),
                resources.getBoolean(R.bool.default_preference_show_list_foil));
        showHolder.alteredTitle = sp.getBoolean(resources.getString(R.string.key_preference_show_list_altered),
                resources.getBoolean(R.bool.default_preference_show_list_altered));
        showHolder.signedTitle = sp.getBoolean(resources.getString(R.string.key_preference_show_list_signed),
                resources.getBoolean(R.bool.default_preference_show_list_signed));
        showHolder.notesTitle = sp.getBoolean(resources.getString(R.string.key_preference_show_list_notes),
                resources.getBoolean(R.bool.default_preference_show_list_notes));
        showHolder.expansionTitle = sp.getBoolean(resources.getString(R.string.key_preference_show_list_expansion),
                resources.getBoolean(R.bool.default_preference_show_list_expansion));

        showHolder.languageTitle = sp.getBoolean(resources.getString(R.string.key_preference_show_list_language),
                resources.getBoolean(R.bool.default_preference_show_list_language));
        showHolder.languageCodeTitle = sp.getBoolean(resources.getString(R.string.key_preference_show_list_language_iso),
                resources.getBoolean(R.bool.default_preference_show_list_language_iso));
        showHolder.landscapeMode = sp.getBoolean(resources.getString(R.string.key_preference_show_list_landscape),
                resources.getBoolean(R.bool.default_preference_show_list_landscape));
        showHolder.showFilter = sp.getBoolean(activity.getString(R.string.key_preference_show_filter_button),
                activity.getResources().getBoolean(R.bool.default_preference_show_filter_button));
    }

    /**
     * Applies the same flags and showField checks as getView to the header cells, so each header
     * hides or shows with its column; the total-value column has no header handled here.
     */
    @Override
    public void setHeaderView(final boolean isLandscapeMode, final ListView listView) {
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowValueTitleHeader), showHolder.valueTitle);
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowAlteredTitleHeader), showField(isLandscapeMode, showHolder.alteredTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowExpansionTitleHeader), showField(isLandscapeMode, showHolder.expansionTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowFoilTitleHeader), showField(isLandscapeMode, showHolder.foilTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowQtyTitleHeader), showHolder.qtyTitle);
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowRarityTitleHeader), showField(isLandscapeMode, showHolder.rarityTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowSignedTitleHeader), showField(isLandscapeMode, showHolder.signedTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowNotesTitleHeader), showField(isLandscapeMode, showHolder.notesTitle));
        TCGImageUtils.setVisibility(listView.findViewById(R.id.rowLanguageTitleHeader), showField(isLandscapeMode, showHolder.languageTitle));
    }

    /**
     * Recreates the filter if the inherited field is null, so callers get a WishlistItemFilter.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new WishlistItemFilter();
        }
        return filter;
    }

    /**
     * A null comparator leaves everything untouched. Otherwise the filtered and full lists are
     * both sorted in place, so a later filter pass, which copies from allItemsArrayList, keeps the
     * order. Only WishlistComparator instances are remembered in mComparator, and the base sort
     * then runs with that stored comparator.
     */
    @Override
    public void sort(final Comparator<? super TCGWishlistItem> comparator) {
        if (comparator != null) {
            if (comparator instanceof WishlistComparator) {
                mComparator = (WishlistComparator) comparator;
            }
            if (filterArrayList != null) {
                Collections.sort(filterArrayList, comparator);
            }
            if (allItemsArrayList != null) {
                Collections.sort(allItemsArrayList, comparator);
            }
            this.notifyDataSetChanged();
            super.sort(mComparator);
        }
    }

    /**
     * The thread id received is replaced with -1L when forwarding to ActivityUtils.
     */
    @Override
    protected void onTwoPaneItemSelected(Activity activity, long id, String name, String row, long threadId) {
        ActivityUtils.onTwoPaneItemSelected(activity, id, name, row, -1L);
    }

    /**
     * Reports the landscape preference cached by setShowHolder, not the device's current
     * orientation.
     */
    @Override
    protected boolean isShowHolderLandscapeMode() {
        return showHolder.landscapeMode;
    }

    /**
     * Handles both text search and the attribute criteria of a FilterHolder. The holder stays in
     * filterHolder between runs, so a change of search text still applies the last chosen criteria
     * until clearFilter.
     */
    public class WishlistItemFilter extends TCGWishlistItemFilter {

        private FilterHolder filterHolder = null;

        /**
         * Stores the criteria before starting the base Filter run, because performFiltering reads
         * this field on the filtering thread instead of taking the holder as an argument.
         */
        public void filter(final String constraint, final FilterHolder filterHolderTemp) {
            filterHolder = filterHolderTemp;
            filter(constraint);
        }

        /**
         * Drops the criteria but refilters with the fragment's current search text, so an active
         * text search survives the clearing.
         */
        public void clearFilter() {
            filterHolder = null;
            filter(WishlistItemArrayAdapter.this.fragment.getFilterContent());
        }

        public FilterHolder getFilterHolder() {
            return filterHolder;
        }

        /**
         * A null holder passes every item, leaving the decision to the text match. With criteria,
         * every printing with the card's name is fetched, and the item passes if any one printing
         * meets them all; type, rarity, artist, set and color come from the printing, while
         * language, condition and price come from the wishlist entry. A missing or closed data
         * source returns false, dropping the item.
         */
        private boolean filterItem(final FilterHolder mFilterHolder, final TCGWishlistItem itemTemp) {
            if (mFilterHolder == null) {
                return true;
            }
            // When isFiltered reports nothing active, the stored holder is cleared for later runs;
            // this call still uses the holder it was given.
            if (!isFiltered()) {
                filterHolder = null;
            }

            final WishlistItem item = (WishlistItem) itemTemp;
            final WishlistCardsDataSource datasource = WishlistCardsDataSource.getInstance(false);
            if (datasource != null && datasource.isOpen()) {
                final List<CardHolder> cardList = datasource.getCardHolderListFromAllCards(item.getCardName());
                // Read once per item, before the loop, since the price check does not depend on
                // the printing.
                final boolean lowestPrices = TCGWishlistPreferenceUtils.isLowestPrices(MTGWishlist.getAppContext());

                for (final CardHolder card : cardList) {
                    // The double negation means the artist check passes when the criterion is the
                    // any-artist label or the printing's artist satisfies it.
                    if (!(!activity.getString(R.string.filterAnyArtist).equals(mFilterHolder.artist) &&
                            !isFilterSatisfied(card.getArtist(), mFilterHolder.artist, true))) {
                        // The any-set label short-circuits the set check in this chain; every
                        // other criterion relies on isFilterSatisfied alone.
                        if (isFilterSatisfied(card.getType(), mFilterHolder.cardType, false)
                                && isFilterSatisfied(card.getRarity(), mFilterHolder.rarity, true)
                                && isFilterSatisfied(item.getLanguage().getLanguageCode(), mFilterHolder.language, true)
                                && isFilterSatisfied(item.getCondition().getConditionText(), mFilterHolder.condition, true)
                                && (activity.getString(R.string.filterAnySet).equals(mFilterHolder.expansionSet)
                                || isFilterSatisfied(card.getExpansionSet(), mFilterHolder.expansionSet, true))
                                && isFilterSatisfied(card.getColor(), mFilterHolder.color, true)
                                && isPriceFilterSatisfied(item, mFilterHolder.priceCondition, mFilterHolder.priceValue, lowestPrices)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Passes when either price field is empty. Otherwise the item's preferred price for the
         * default store, converted to the custom currency when one is needed, is compared with the
         * typed value. A condition containing = allows equality and one starting with < or >
         * allows the strict comparison: for 2.5 with <=, a price of 2.0 passes through the <
         * branch and 2.5 through the = branch. A parse or lookup error is logged and the item is
         * kept.
         */
        private boolean isPriceFilterSatisfied(final WishlistItem wishlistItem, final String priceCondition,
                                               final String priceValue, final boolean lowestPrices) {
            boolean priceFilterSatisfied;
            if (TextUtils.isEmpty(priceValue) || TextUtils.isEmpty(priceCondition)) {
                priceFilterSatisfied = true;
            } else {
                try {
                    final double priceDouble = Double.valueOf(priceValue);
                    final StoreMode storeMode = MTGWishlistPreferenceUtils.getDefaultStoreMode();
                    double itemPrice = storeMode.getPreferredValue(wishlistItem, lowestPrices);
                    if (TCGCurrency.isCustomCurrencyNeeded()) {
                        itemPrice = TCGCurrency.getConvertedCurrency(MTGWishlist.getAppContext(),
                                itemPrice, storeMode.getCurrency(), TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext()));
                    }

                    LoggerMTGWishlist.debug("isPriceFilterSatisfied: " + wishlistItem.getCardName()
                            + ". " + priceDouble + " itemValue: " + itemPrice);

                    priceFilterSatisfied = (priceCondition.contains("=") && priceDouble == itemPrice) ||
                            (priceCondition.startsWith("<") && itemPrice < priceDouble) ||
                            (priceCondition.startsWith(">") && itemPrice > priceDouble);
                } catch (final Exception e) {
                    LoggerMTGWishlist.debug("isPriceFilterSatisfied Error:" + e.getMessage(), e);
                    priceFilterSatisfied = true;
                }
            }
            return priceFilterSatisfied;
        }

        /**
         * With no text and no holder the result is a clone of the full list, so later in-place
         * sorts of the adapter's lists do not alter the published result.
         */
        @Override
        protected Filter.FilterResults performFiltering(final CharSequence constraintTemp) {
            // A null constraint becomes an empty string, and an empty constraint matches every
            // name in the loop below, so only filterItem can then exclude an item.
            String constraint = (constraintTemp == null) ? "" : constraintTemp.toString().toLowerCase(Locale.US);

            // Create a FilterResults object
            final Filter.FilterResults results = new Filter.FilterResults();

            // If there is no search text and no filter holder, the result is
            // a copy of the full item list
            if (TextUtils.isEmptyTrim(constraint) && filterHolder == null) {
                synchronized (this) {
                    results.values = WishlistItemArrayAdapter.this.allItemsArrayList.clone();
                    results.count = WishlistItemArrayAdapter.this.allItemsArrayList.size();
                }
            } else {
                // Some search text or filter holder is set, so filter accordingly
                final ArrayList<TCGWishlistItem> filteredItems = new ArrayList<>();

                // Go through all the items and keep those matching the search text
                // and the filter holder
                final int length = WishlistItemArrayAdapter.this.allItemsArrayList.size();
                for (int i = 0; i < length; i++) {
                    final TCGWishlistItem item = WishlistItemArrayAdapter.this.allItemsArrayList.get(i);

                    // An item passes when its display name or card name contains the lowercased
                    // text, or the text is empty, and it also meets the criteria; for example, the
                    // text ang matches a card named Serra Angel.
                    if ((constraint == null || item.getDisplayCardName().toLowerCase(Locale.getDefault()).contains
                            (constraint) || item.getCardName().toLowerCase(Locale.getDefault()).contains(constraint) ||
                            (constraint == null || "".equals(constraint))) && filterItem(filterHolder, item)) {
                        filteredItems.add(item);
                    }
                }

                results.count = filteredItems.size();
                results.values = filteredItems;
            }

            return results;
        }

        /**
         * Footer refresh is delegated to FragmentUtils for the given fragment and list.
         */
        @Override
        protected void refreshFooter(final TCGMasterFragment mFragment, final ListView mListResults) {
            FragmentUtils.refreshFooter(mFragment, mListResults);
        }

        /**
         * Visibility of the filter control also depends on the showFilter preference cached in
         * showHolder.
         */
        @Override
        protected void setFilterVisibility(final boolean loading, final View viewLoading) {
            TCGFragmentUtils.setFilterVisibility(showHolder.showFilter, loading, viewLoading);
        }
    }

    /**
     * The cast is needed because the filter field is typed by the base class; this class only
     * stores WishlistItemFilter instances in it.
     */
    @Override
    protected void clearFilter() {
        ((WishlistItemFilter) filter).clearFilter();
    }

    /**
     * Active when the stored criteria are non-empty or the fragment's search text has any
     * characters; a holder whose fields are all unset or set to their any labels counts as
     * inactive.
     */
    @Override
    public boolean isFiltered() {
        final FilterHolder filterHolder = ((WishlistItemFilter) filter).getFilterHolder();
        final String filterText = fragment.getFilterContent();
        return (filterHolder != null && !filterHolder.isEmpty()) || (filterText != null && filterText.length() > 0);
    }

    /**
     * Criteria chosen for filtering; each field holds a label or typed value, and the any labels
     * from resources mean no restriction on that attribute.
     */
    public static class FilterHolder {
        public String color;
        public String cardType;
        public String expansionSet;
        public String artist;
        public String rarity;
        public String language;
        public String condition;
        public String priceCondition;
        public String priceValue;

        /**
         * Each criterion must be blank or equal to its any label for the holder to count as empty.
         * Artist counts as unset only when null or equal to the any-artist label. The price
         * criterion is unset when either its condition or its value is blank, matching
         * isPriceFilterSatisfied, which passes every item in that case.
         */
        public boolean isEmpty() {
            final Context appContext = MTGWishlist.getAppContext();
            return (TextUtils.isEmpty(cardType) || appContext.getString(R.string.cardTypeAny).equals(cardType)) &&
                    (TextUtils.isEmpty(color) || appContext.getString(R.string.cardColorAny).equals(color)) &&
                    (TextUtils.isEmpty(expansionSet) || appContext.getString(R.string.filterAnySet).equals(expansionSet)) &&
                    (artist == null || appContext.getString(R.string.filterAnyArtist).equals(artist)) &&
                    (TextUtils.isEmpty(rarity) || appContext.getString(R.string.filterAnyRarity).equals(rarity)) &&
                    (TextUtils.isEmpty(language) || appContext.getString(R.string.languageAny).equals(language)) &&
                    (TextUtils.isEmpty(condition) || appContext.getString(R.string.conditionAnyLabel).equals(condition)) &&
                    (TextUtils.isEmpty(priceCondition) || TextUtils.isEmpty(priceValue));
        }
    }

    /**
     * Resorts with the remembered comparator; any exception is logged with the comparator's class
     * name instead of being thrown, so the constructor's call cannot fail on it.
     */
    @Override
    public void sort() {
        try {
            sort(mComparator);
        } catch (final Exception e) {
            if (mComparator != null) {
                UtilsLogger.error(TAG, "Error sorting for comparator " + mComparator.getClass().getName(), e);
            } else {
                UtilsLogger.error(TAG, "Error sorting for null comparator", e);
            }
        }
    }
}
