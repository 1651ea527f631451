/*
 * Shows the wishlist cards as the list half of a master/detail screen, built on the platform
 * ListFragment. Nearly every lifecycle callback and user action is forwarded to FragmentUtils or
 * TCGFragmentUtils with this fragment as the argument. Those helpers then read and write the
 * fragment's working state through its getters and setters: the adapter, the init flag, the
 * running refresh task, the bitmap cache, the callbacks and the activated position. The adapter is
 * built by FragmentUtils.initMaster, either from onCreateDBFinished or lazily on first request.
 * The image cache is kept on a helper fragment so it can be reused, and the static finder locates
 * this fragment by tag or by layout id.
 */
package com.brilara.mtgwishlist.lib;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import com.brilara.utils.fragment.RetainFragment;
import com.brilara.utils.interfaces.BitmapCache;
import com.brilara.utils.ui.ImageUtils;

import java.util.List;

/**
 * A list fragment representing a list of gatherers. This fragment also
 * supports tablet devices by allowing list items to be given an 'activated'
 * state upon selection. This helps indicate which item is currently being
 * viewed in a {@link com.brilara.mtgwishlist.lib.WishlistFragmentDetailMaster}.
 *
 */
public class WishlistFragmentListMaster extends ListFragment implements TCGMasterFragment {
    
    /**
     * findMasterFragment looks this tag up first, so it only finds the fragment if it was added
     * under this same string.
     */
    private static final String TAG = "WishlistFragmentListMaster";

    /**
     * Written and read by the helpers through setInitPerformed and isInitPerformed; a new instance
     * always starts false.
     */
    private boolean                                            initPerformed        = false;

    /**
     * Null until a helper calls setAdapter; getWishlistItemArrayAdapter treats null as its cue to
     * run initMaster.
     */
    private TCGWishlistItemArrayAdapter                        adapter;

    /**
     * Handle on the background refresh task, kept so the helpers can reach it through
     * getRefreshActivity, e.g. when cancelling it; null until setRefreshActivity is called.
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
        // super runs first so the base class finishes its own handling before the helper acts; the
        // bundle passed on is null on a fresh start.
        super.onActivityCreated(savedInstanceState);
        FragmentUtils.masterOnActivityCreated(this, savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The helper builds the view and is given this fragment, so it can use the accessors the
        // fragment exposes.
        return FragmentUtils.masterOnCreateView(inflater, container, savedInstanceState, this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // getListView throws IllegalStateException when the content view does not exist yet,
            // and the helper can fail as well; the catch logs any exception and swallows it, so a
            // configuration change does not crash the screen.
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
        // The helper runs before super, the reverse of the other callbacks, so it still sees the
        // view hierarchy before the base class releases it.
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
        // Lazy init: initMaster is expected to build the adapter and store it through setAdapter.
        // Any exception is logged and swallowed, so callers must handle a null return when setup
        // failed or never called setAdapter.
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
        // Unlike the lazy path in getWishlistItemArrayAdapter, exceptions from initMaster are not
        // caught here and reach the caller.
        FragmentUtils.initMaster(this);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //  List Item Logic
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        super.onListItemClick(listView, view, position, id);
        // super first keeps the base ListFragment behaviour; the helper then receives the clicked
        // position and row id.
        FragmentUtils.masterOnListItemClick(listView, view, position, id, this);
    }

    @Override
    public int getActivatedPosition() {
        // ListView.INVALID_POSITION (-1) until setActivatedPosition stores a real position.
        return mActivatedPosition;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper adds its own entries to outState after the base class has written its state.
        FragmentUtils.masterOnSaveInstanceState(this, outState);
    }

    @Override
    public void setActivateOnItemClick(final boolean activateOnItemClick) {
        // getListView throws IllegalStateException if called before the content view exists, so
        // this is only valid once the view is created.
        FragmentUtils.setActivateOnItemClick(getListView(), activateOnItemClick);
    }

    @Override
    public void setActivatedPosition(final int activatedPosition) {
        // Only records the number; the list's checked row is changed separately through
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
        // final, so any subclass keeps this layout.
        return R.layout.wishlist_listview;
    }

    @Override
    public void setFilterVisibility(final boolean setVisibility, final boolean alreadyVisible) {
        // getView() returns null before onCreateView and after onDestroyView; it is passed on
        // unchecked.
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
        // Throws ClassCastException if the host activity does not implement
        // TCGMasterDetailActivity, and returns null while the fragment is detached.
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
        // The size is computed up front but only used if no cache exists yet.
        final int cacheSize = FragmentUtils.getCacheSize(this);
        // The cache is stored on a separate fragment found or created through this fragment's
        // manager, so later calls reuse the one already stored there.
        final RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
        mMemoryCache = mRetainFragment.mRetainedCache;
        // First call: the helper fragment holds no cache, so one is created with cacheSize and
        // stored back on it; on every later call the stored cache is reused and cacheSize is
        // ignored.
        if (mMemoryCache == null) {
            mMemoryCache = ImageUtils.createBitmapCache(cacheSize);
            mRetainFragment.mRetainedCache = mMemoryCache;
        }
    }

    /**
     * Static lookup of the master fragment an activity holds: by TAG first, then by the layout id
     * R.id.listFragment. Returns null if neither matches, and the cast throws ClassCastException
     * if the match is not a TCGMasterFragment.
     */
    public static TCGMasterFragment findMasterFragment(final Activity activity) {
        TCGMasterFragment fragment;
        final FragmentManager manager = activity.getFragmentManager();
        fragment = (TCGMasterFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            // Find By Resource
            fragment = (TCGMasterFragment) manager.findFragmentById(R.id.listFragment);
        }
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
