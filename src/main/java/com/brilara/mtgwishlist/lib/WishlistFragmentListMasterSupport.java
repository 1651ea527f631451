/*
 * Shows the wishlist cards as the list half of a master/detail screen, built on the androidx
 * ListFragment for hosts that are a FragmentActivity. Almost all callbacks and actions hand this
 * fragment to FragmentUtils or TCGFragmentUtils. Those helpers keep their working state on it
 * through its accessors: adapter, init flag, refresh task, bitmap cache, callbacks and activated
 * position. initMaster builds the adapter, called from onCreateDBFinished or lazily from the
 * adapter getter. The bitmap cache is parked on a RetainSupportFragment for reuse, and the static
 * finder searches the support fragment manager by tag only.
 */
package com.brilara.mtgwishlist.lib;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.NullActivityException;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.MasterSearchWatcher;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.utils.interfaces.Callbacks;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.utils.fragment.RetainSupportFragment;
import com.brilara.utils.interfaces.BitmapCache;
import com.brilara.utils.ui.ImageUtils;

import java.util.List;

/**
 * A list fragment representing a list of gatherers. This fragment also
 * supports tablet devices by allowing list items to be given an 'activated'
 * state upon selection. This helps indicate which item is currently being
 * viewed in a {@link com.brilara.mtgwishlist.lib.support.WishlistFragmentDetailMasterSupport}.
 *
 */
public class WishlistFragmentListMasterSupport extends ListFragment implements TCGMasterFragment {

    /**
     * The only key findMasterFragment uses, so the fragment must be added to the support manager
     * under exactly this string to be found.
     */
    private static final String TAG = "WishlistFragmentListMasterSupport";

    /**
     * Toggled by the helpers via setInitPerformed and read back via isInitPerformed; false for
     * every newly created instance.
     */
    private boolean                                            initPerformed        = false;

    /**
     * Stays null until a helper hands one in through setAdapter; the adapter getter runs
     * initMaster while it is null.
     */
    private TCGWishlistItemArrayAdapter                        adapter;

    /**
     * The running refresh task, exposed through getRefreshActivity so the helpers can cancel or
     * check it; null until setRefreshActivity stores one.
     */
    private AsyncTask<TCGWishlistItem, CardStore, String>      refreshActivity;

    ///////////////////////////////////////////////////////////////////////////////////////
    //  Image Cache
    ///////////////////////////////////////////////////////////////////////////////////////
    private BitmapCache            mMemoryCache;

    ///////////////////////////////////////////////////////////////////////////////////////
    //  Activity Callbacks
    ///////////////////////////////////////////////////////////////////////////////////////
    private Callbacks            mCallbacks           = sDummyCallbacks;

    ///////////////////////////////////////////////////////////////////////////////////////
    //  Activated Positions
    ///////////////////////////////////////////////////////////////////////////////////////
    private int                    mActivatedPosition   = ListView.INVALID_POSITION;

    ///////////////////////////////////////////////////////////////////////////////////////
    //  Filter Text Watcher
    ///////////////////////////////////////////////////////////////////////////////////////
    private TextWatcher            filterTextWatcher    = new MasterSearchWatcher(this);

    ///////////////////////////////////////////////////////////////////////////////////////
    //  Lifecycle
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The base class handles the bundle first; the helper then gets the same bundle, which is
        // null when there is no saved state.
        super.onActivityCreated(savedInstanceState);
        FragmentUtils.masterOnActivityCreated(this, savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // View creation is left to the helper, which receives this fragment to reach its
        // accessors.
        return FragmentUtils.masterOnCreateView(inflater, container, savedInstanceState, this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // getListView throws IllegalStateException if the content view is not created yet;
            // that and any helper failure are logged and dropped rather than crashing on rotation.
            FragmentUtils.masterOnConfigurationChanged(this, getListView());
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error changing orientation", e);
        }
    }

    @Override
    public TextWatcher getTextWatcher() {
        return filterTextWatcher;
    }

    @Override
    public void removeCardItemAction(final List<TCGWishlistItem> items) {
        FragmentUtils.removeCardItemAction(items, this);
    }

    @Override
    public void removeAllCards() {
        FragmentUtils.removeAllCards(this);
    }

    @Override
    public void onDestroyView() {
        // Helper before super here, unlike the other callbacks, so it runs while the list view
        // still exists.
        FragmentUtils.fragmentOnDestroyView(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentUtils.masterOnStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentUtils.masterOnResume(this);
    }

    @Override
    public void sortMenuItem(final WishlistComparator comparator, final MenuItem item) {
        TCGFragmentUtils.sortMenuItem(MTGWishlist.getAppContext(), comparator, item, this);
    }

    @Override
    public void showRemoveAllDialog() {
        FragmentUtils.showRemoveAllDialog(this);
    }

    @Override
    public void showRemoveCardDialog(final List<TCGWishlistItem> items) throws NullActivityException {
        FragmentUtils.showRemoveCardDialog(this, items);
    }

    @Override
    public void showAddCardDialog() {
        FragmentUtils.showAddCardDialog(this);
    }

    @Override
    public void refreshItem(final long id) {
        FragmentUtils.refreshItemFromDataSource(id, this);
    }

    @Override
    public void refreshCards() {
        FragmentUtils.refreshCards(this);
    }

    @Override
    public void shareWishlist() {
        FragmentUtils.shareWishlist(this);
    }

    @Override
    public String getFilterContent() {
        return FragmentUtils.getFilterContent(this);
    }

    @Override
    public void checkOut() {
        FragmentUtils.checkOut(this);
    }

    @Override
    public TCGWishlistItemArrayAdapter getWishlistItemArrayAdapter() {
        // Lazy init: initMaster is expected to hand the new adapter back through setAdapter.
        // Exceptions are only logged, so the method can still return null and callers must check.
        if (adapter == null)
			try {
				FragmentUtils.initMaster(this);
			} catch (Exception e) {
				LoggerMTGWishlist.error("Error getting ArrayAdapter", e);
			} 
        return adapter;
    }

    @Override
    public void onCreateDBFinished() {
        // No try/catch on this path, so an initMaster failure propagates to whoever reports the
        // database as ready.
        FragmentUtils.initMaster(this);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //  List Item Logic
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        super.onListItemClick(listView, view, position, id);
        // After the base class handles the click, the helper gets the list, row view, position and
        // id.
        FragmentUtils.masterOnListItemClick(listView, view, position, id, this);
    }

    @Override
    public int getActivatedPosition() {
        // -1 (ListView.INVALID_POSITION) until a position is stored through setActivatedPosition.
        return mActivatedPosition;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Base state is written to outState first, then the helper's entries.
        FragmentUtils.masterOnSaveInstanceState(this, outState);
    }

    @Override
    public void setActivateOnItemClick(final boolean activateOnItemClick) {
        // Requires a created content view; getListView throws IllegalStateException otherwise.
        FragmentUtils.setActivateOnItemClick(getListView(), activateOnItemClick);
    }

    @Override
    public void setActivatedPosition(final int activatedPosition) {
        // Stores the value only; the visible checked row is updated through
        // setActivatedPositionList.
        mActivatedPosition = activatedPosition;
    }

    @Override
    public void setActivatedPositionList(final int position) {
        FragmentUtils.setActivatedPositionList(getListView(), this, position);
    }

    @Override
    public int getPositionFromId(final long id) {
        return TCGFragmentUtils.getPositionFromId(id, this); 
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        FragmentUtils.onAttach(this, activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FragmentUtils.masterOnDetach(this);
    }

    @Override
    public final int getFragmentLayout() {
        // Declared final so subclasses cannot switch the layout.
        return R.layout.wishlist_listview;
    }

    @Override
    public void setFilterVisibility(final boolean setVisibility, final boolean alreadyVisible) {
        // getView() can be null outside the view's lifetime and is forwarded as is.
        TCGFragmentUtils.setFilterVisibility(setVisibility, alreadyVisible, getView());
    }

    @Override
    public AsyncTask<TCGWishlistItem, CardStore, String> getRefreshActivity() {
        return refreshActivity;
    }

    @Override
    public void setRefreshActivity(final AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity) {
        this.refreshActivity = refreshActivity;
    }

    @Override
    public void setAdapter(final TCGWishlistItemArrayAdapter adapterIn) {
        this.adapter = adapterIn;
    }

    @Override
    public void setInitPerformed(final boolean initPerformed) {
        this.initPerformed = initPerformed;
    }

    @Override
    public boolean isInitPerformed() {
        return initPerformed;
    }

    @Override
    public void setMemoryCache(final BitmapCache memoryCache) {
        this.mMemoryCache = memoryCache;
    }

    @Override
    public BitmapCache getMemoryCache() {
        return mMemoryCache;
    }

    @Override
    public TCGMasterDetailActivity getMasterDetailActivity() {
        // A ClassCastException results if the host activity lacks TCGMasterDetailActivity; null is
        // returned when detached.
        return (TCGMasterDetailActivity) getActivity();
    }

    @Override
    public Callbacks getCallbacks() {
        return mCallbacks;
    }

    @Override
    public void setCallbacks(final Callbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    @Override
    public void initCache() {
        // Computed on every call, but only used when the cache has to be created.
        final int cacheSize = FragmentUtils.getCacheSize(this);
        // The retained holder comes from getFragmentManager(), which in androidx is null until the
        // fragment is added, so this must run after attachment.
        final RetainSupportFragment mRetainFragment = RetainSupportFragment.findOrCreateRetainFragment(getFragmentManager());
        mMemoryCache = mRetainFragment.mRetainedCache;
        // No cache on the holder yet: create one of cacheSize and store it there, so every later
        // call picks up this same instance instead of building another.
        if (mMemoryCache == null) {
            mMemoryCache = ImageUtils.createBitmapCache(cacheSize);
            mRetainFragment.mRetainedCache = mMemoryCache;
        }
    }

    /**
     * Looks up the master fragment by TAG in the activity's support fragment manager, with no
     * fallback; returns null if no fragment carries that tag, and the cast throws if the tagged
     * fragment is not a TCGMasterFragment.
     */
    public static TCGMasterFragment findMasterFragment(final FragmentActivity activity) {
        // Find By Tag
        final TCGMasterFragment fragment = (TCGMasterFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        return fragment;
    }

    @Override
    public List<TCGWishlistItem> getItems() {
        return FragmentUtils.getItems(this);
    }

    @Override
    public void cancelRefreshActivity() {
        FragmentUtils.cancelRefreshActivity(this);
    }

    @Override
    public void showMoveCardDialog(final List<TCGWishlistItem> items) throws NullActivityException {
        FragmentUtils.showMoveCardDialog(this, items);
    }

    @Override
    public void moveCardItemAction(final List<TCGWishlistItem> items, final WishlistRow wishlistRow) {
        FragmentUtils.moveCardItemAction(items, this, wishlistRow);
    }

    @Override
    public void showCopyCardDialog(final List<TCGWishlistItem> items) throws NullActivityException {
        FragmentUtils.showCopyCardDialog(this, items);
    }

    @Override
    public void copyCardItemAction(final List<TCGWishlistItem> items, final WishlistRow wishlistRow) {
        FragmentUtils.copyCardItemAction(items, this, wishlistRow);
    }
}
