/*
 * Abstract base adapter for wishlist items that keeps two lists: allItemsArrayList holds every
 * item and filterArrayList holds what is displayed, and getCount and getItem read only the latter.
 * add and remove change the full list, then re-run the subclass's filter with the fragment's
 * current filter text; the filter's publishResults rebuilds ArrayAdapter's own list from the
 * filtered items and refreshes the fragment's footer and filter indicator. Subclasses supply the
 * filter, row views, sorting and show-holder mode, and the sort comparator is loaded by reflection
 * from preferences.
 */
package com.brilara.tcgutils.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.log.UtilsLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class TCGWishlistItemArrayAdapter extends ArrayAdapter<TCGWishlistItem>
    implements Filterable {

    /** Constantes **/
    protected static final String TAG = TCGWishlistItemArrayAdapter.class.getName();

    /** Elementos comunes a todas las implementaciones del adapter **/
    protected ArrayList<TCGWishlistItem> filterArrayList; // ArrayList de la lista filtrada
    protected ArrayList<TCGWishlistItem> allItemsArrayList; // ArrayList de la lista no filtrada
    protected int layoutResourceId;
    /**
     * This class never assigns the filter; a subclass must set it before add or remove run, since
     * both call filter() on it directly.
     */
    protected Filter filter;
    protected Activity activity;
    protected TCGMasterFragment fragment;
    protected SharedPreferences sp;
    protected WishlistComparator mComparator;

    public abstract class TCGWishlistItemFilter extends Filter {

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            try {
                // A null result still replaces filterArrayList, so getCount drops to 0 while the
                // backing list and views are left untouched.
                filterArrayList = (ArrayList<TCGWishlistItem>) results.values;

                if (filterArrayList == null) {
                    return;
                }

                // super.clear and super.add bypass this adapter's overrides, which would wipe both
                // lists or re-run the filter. This way only ArrayAdapter's displayed list is
                // rebuilt from the filtered items.
                TCGWishlistItemArrayAdapter.super.clear();

                int numOfResults = filterArrayList.size();

                for (int index = 0; index < numOfResults; index++) {
                    TCGWishlistItemArrayAdapter.super.add(filterArrayList.get(index));
                }

                notifyDataSetInvalidated();
                refreshFooter(fragment, fragment.getListView());
                setFilterVisibility(isFiltered(), fragment.getView());
            }
            catch(IllegalStateException e) {
                // IllegalStateException is logged only as a warning and any other failure as an
                // error; neither is rethrown.
                UtilsLogger.warning(TAG, "Error publishing filter results: " + e.getMessage(),
                    e);
            }
            catch(Exception e) {
                UtilsLogger.error(TAG, "Error publishing filter results: " + e.getMessage(),
                    e);
            }
        }

        protected abstract void setFilterVisibility(boolean isFiltered, View view);

        /**
         * Comprueba si un filtro se satisface
         *
         * @param feature elemento de una caracteristica para el que se desea comprobar
         * @param filter filtro con el que hay que comparar el elemento
         * @param exactMatch true si el elemento debe coincidir exactamente con el filtro,
         *                   false si basta con que lo contenga
         * @return true si el elemento se satisface el filtro false en caso contrario
         */
        protected boolean isFilterSatisfied(String feature, String filter,
                boolean exactMatch) {

            // An empty filter accepts everything, and an empty feature fails any non-empty filter.
            // Matching is case-sensitive: feature "Dark Magician" with filter "Magician" passes
            // when exactMatch is false and fails when it is true.
            if(null == filter || "".equals(filter)) {
                return true;
            }

            if(null == feature || "".equals(feature)) {
                return false;
            }

            return exactMatch ? feature.equals(filter) : feature.contains(filter);
        }

        protected abstract void refreshFooter(TCGMasterFragment fragment, ListView listView);
    }

    public TCGWishlistItemArrayAdapter(TCGMasterFragment fragment, int layoutResourceId,
            ArrayList<TCGWishlistItem> arrayList) {
        // Both lists start as shallow clones, so later edits to the caller's list do not reach
        // them. sp is set before getDefaultComparator reads it, and setShowHolder runs last, once
        // all fields exist.
        super(fragment.getActivity(), layoutResourceId, arrayList);
        this.fragment = fragment;
        this.layoutResourceId = layoutResourceId;
        this.filterArrayList = (ArrayList<TCGWishlistItem>) arrayList.clone();
        this.allItemsArrayList = (ArrayList<TCGWishlistItem>) arrayList.clone();
        this.activity = fragment.getActivity();
        this.sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        this.mComparator = getDefaultComparator();
        setShowHolder();
    }

    @Override
    public void clear() {
        // Both copies become new empty lists before the subclass resets its filter state and
        // ArrayAdapter empties its own list.
        filterArrayList = new ArrayList<>();
        allItemsArrayList = new ArrayList<>();
        clearFilter();
        super.clear();
    }

    @Override
    public TCGWishlistItem getItem(int position) {

        // Items come from the filtered list, not ArrayAdapter's; a null list or a position at or
        // beyond its size gives null.
        if(filterArrayList != null && filterArrayList.size() > position) {
            return filterArrayList.get(position);
        }

        return null;
    }

    protected abstract boolean isShowHolderLandscapeMode();

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    protected abstract void clearFilter();

    public boolean showField(boolean isAlwaysVisible, boolean isFieldSet) {
        // A field shows only if it is set and is either always visible or landscape holder mode is
        // off; for example, a set optional field in landscape mode gives false.
        return (isAlwaysVisible || !isShowHolderLandscapeMode()) && isFieldSet;
    }

    @Override
    public int getCount() {

        return (filterArrayList != null) ? filterArrayList.size() : 0;
    }

    @Override
    public abstract Filter getFilter();

    public ArrayList<TCGWishlistItem> getFilteredItems() {
        return filterArrayList;
    }

    public ArrayList<TCGWishlistItem> getNonFilteredItems() {
        return allItemsArrayList;
    }

    public abstract boolean isFiltered();

    public void onDestroy() {
        // Implementacion por defeto sin hacer nada
    }

    @Override
    public void add(TCGWishlistItem product) {
        // super.add shows the item at once, without waiting for the asynchronous filter results,
        // and sort then reorders the display.
        allItemsArrayList.add(product);
        filter.filter(fragment.getFilterContent());
        super.add(product);
        sort();
    }

    @Override
    public void remove(TCGWishlistItem item) {
        allItemsArrayList.remove(item);
        filter.filter(fragment.getFilterContent());

        // En modo de dos paneles, si se borra el elemento mostrado en el detalle,
        // se selecciona el primero de la lista
        final TCGMasterActivity activity = (TCGMasterActivity) this.activity;

        // this.activity must implement TCGMasterActivity or the cast above throws. When the
        // removed item is the one shown in the detail pane and items remain, the first unfiltered
        // item is opened with rotation -1.
        if(activity.isTwoPane()) {
            TCGDetailFragment detailFragment = activity.getDetailFragmentImpl();

            if(detailFragment != null && (item.equals(detailFragment.getItem())) &&
                    (allItemsArrayList.size() > 0)) {
                // Lanzamos el click con los argumentos del primer item
                TCGWishlistItem firstItem = allItemsArrayList.get(0);
                onTwoPaneItemSelected(this.activity, firstItem.getId(),
                        firstItem.getCardName(), firstItem.getExpansion(), -1);
            }
        }

        notifyDataSetChanged();
        super.remove(item);
    }

    public abstract void setHeaderView(boolean landscape, ListView lista);

    protected abstract void onTwoPaneItemSelected(Activity activity,
            long itemId, String cardName, String expansion, long rotation);

    public abstract void setShowHolder();

    protected WishlistComparator getDefaultComparator() {
        WishlistComparator comparator = null;

        try {
            // The stored name must be a class with a public static no-argument getInstance
            // returning a WishlistComparator. Its direction comes from KEY_COMPARATOR_SENSE, which
            // defaults to true.
            String comparatorClassName = sp.getString("KEY_COMPARATOR_CLASS_NAME",
                    "");

            if (comparatorClassName.length() > 0) {
                //Sentencia dinámica para seleccionar el comparador
                Class<?> comparatorClass = Class.forName(comparatorClassName);
                Method get = comparatorClass.getMethod("getInstance");
                comparator = (WishlistComparator) get.invoke(null);
                comparator.setCompareSense(sp.getBoolean("KEY_COMPARATOR_SENSE",
                        true));
            }
            else {
                UtilsLogger.debug(TAG, "setAdapterOrder comparatorClassName empty for: " +
                        "KEY_COMPARATOR_CLASS_NAME");
            }
        }
        catch(Exception e) {
            // An empty name or any reflection or cast failure leaves the result null, so users of
            // mComparator must allow for null.
            UtilsLogger.error(TAG, "setAdapterOrder comparatorClassName Error setting adapter order: " +
                    e.getMessage(), e);
        }
        return comparator;
    }

    public abstract void sort();
}
