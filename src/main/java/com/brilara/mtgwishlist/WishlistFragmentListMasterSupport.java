/*
 * Presents a wishlist of trading cards as a list fragment that acts as the master pane of a
 * master/detail screen. Nearly every lifecycle callback and user action is forwarded to static
 * helpers in FragmentUtils or TCGFragmentUtils, with this fragment passed in. Those helpers read
 * and write the fragment's state through the getter and setter pairs here: adapter, refresh task,
 * init flag, bitmap cache, callbacks and activated position. The fragment itself keeps only that
 * state, plus the retained-cache lookup in initCache and the tag-based lookup in
 * findMasterFragment.
 */
package com.brilara.mtgwishlist;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilara.mtgwishlist.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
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

public class WishlistFragmentListMasterSupport extends ListFragment implements TCGMasterFragment {

    /**
     * Serves as the fragment-manager tag that findMasterFragment searches for, so the fragment
     * must be added under this same string for the lookup to succeed.
     */
    private static final String TAG = "WishlistFragmentListMasterSupport";

    private TCGWishlistItemArrayAdapter adapter;
    private AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity;
    private boolean initPerformed = false;
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Holds -1 until setActivatedPosition stores a real row index, and getActivatedPosition
     * returns it unchanged.
     */
    private int mActivatedPosition =  -1;
    /**
     * Built during field initialization with a reference to this fragment, so the watcher exists
     * before any view does, and getTextWatcher always hands out this same instance.
     */
    private TextWatcher filterTextWatcher = new MasterSearchWatcher(this);
    private BitmapCache mMemoryCache;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentUtils.masterOnActivityCreated(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return FragmentUtils.masterOnCreateView(inflater, container, savedInstanceState, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getListView throws when the fragment's content view is not yet created or already
        // destroyed, so the whole call is wrapped. Any failure is only logged, and the orientation
        // change carries on without the list update.
        try {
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
    public void removeCardItemAction(List<TCGWishlistItem> cards) {
        FragmentUtils.removeCardItemAction(cards, this);

    }

    @Override
    public void removeAllCards() {
        FragmentUtils.removeAllCards(this);
    }

    @Override
    public void onDestroyView() {
        // The helper runs before super.onDestroyView, while the list view still belongs to the
        // fragment.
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
    public void sortMenuItem(WishlistComparator comparator, MenuItem mItem) {
        TCGFragmentUtils.sortMenuItem(MTGWishlist.getAppContext(), comparator, mItem, this);
    }

    @Override
    public void showRemoveAllDialog() {
        FragmentUtils.showRemoveAllDialog(this);
    }

    @Override
    public void showRemoveCardDialog(List<TCGWishlistItem> wishlistItemList) throws NullActivityException {
        FragmentUtils.showRemoveCardDialog(this, wishlistItemList);

    }

    @Override
    public void showAddCardDialog() {
        FragmentUtils.showAddCardDialog(this);
    }

    @Override
    public void refreshItem(long id) {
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

    /**
     * Lazily initializes the adapter. When the field is null it runs FragmentUtils.initMaster and
     * then returns whatever the field holds afterwards. Exceptions are logged and swallowed, so
     * callers can still receive null if initialization failed or never called setAdapter.
     */
    @Override
    public TCGWishlistItemArrayAdapter getWishlistItemArrayAdapter() {
        if(adapter == null) {
            try {
                FragmentUtils.initMaster(this);
            } catch (Exception e) {
                LoggerMTGWishlist.error("Error getting ArrayAdapter", e);
            }
        }
        return adapter;
    }

    @Override
    public void onCreateDBFinished() {
        // Unlike getWishlistItemArrayAdapter, this call is not guarded, so an exception from
        // initMaster propagates to whoever reports the database as finished.
        FragmentUtils.initMaster(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        FragmentUtils.masterOnListItemClick(l, v, position, id, this);
    }

    @Override
    public int getActivatedPosition() {
        return mActivatedPosition;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentUtils.masterOnSaveInstanceState(this, outState);
    }

    @Override
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // Uses getListView, so it may only be called once the fragment's view exists.
        FragmentUtils.setActivateOnItemClick(getListView(), activateOnItemClick);
    }

    @Override
    public void setActivatedPosition(int position) {
        mActivatedPosition = position;
    }

    @Override
    public void setActivatedPositionList(int position) {
        FragmentUtils.setActivatedPositionList(getListView(), this, position);
    }

    @Override
    public int getPositionFromId(long id) {
        // The id-to-position lookup is delegated together with this fragment, so the helper can
        // consult its adapter or items.
        return TCGFragmentUtils.getPositionFromId(id, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentUtils.onAttach(this, activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FragmentUtils.masterOnDetach(this);
    }

    /**
     * Declared final so that every subclass inflates the same layout resource through the shared
     * view-creation helper.
     */
    @Override
    public final int getFragmentLayout() {
        return R.layout.wishlist_listview;
    }

    @Override
    public void setFilterVisibility(boolean visibility, boolean filtered) {
        // getView returns null before onCreateView and after onDestroyView, and that null value is
        // passed straight to the helper.
        TCGFragmentUtils.setFilterVisibility(visibility, filtered, getView());
    }

    @Override
    public AsyncTask<TCGWishlistItem, CardStore, String> getRefreshActivity() {
        return refreshActivity;
    }

    @Override
    public void setRefreshActivity(AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity) {
        this.refreshActivity = refreshActivity;
    }

    @Override
    public void setAdapter(TCGWishlistItemArrayAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setInitPerformed(boolean b) {
        this.initPerformed = b;
    }

    @Override
    public boolean isInitPerformed() {
        return initPerformed;
    }

    @Override
    public void setMemoryCache(BitmapCache cache) {
        mMemoryCache = cache;
    }

    @Override
    public BitmapCache getMemoryCache() {
        return mMemoryCache;
    }

    @Override
    public TCGMasterDetailActivity getMasterDetailActivity() {
        // The cast fails with ClassCastException if the host activity does not implement
        // TCGMasterDetailActivity. It yields null while the fragment is not attached.
        return (TCGMasterDetailActivity) getActivity();
    }

    @Override
    public Callbacks getCallbacks() {
        return mCallbacks;
    }

    @Override
    public void setCallbacks(Callbacks activity) {
        mCallbacks = activity;
    }

    /**
     * Shares one bitmap cache between instances through a fragment looked up in this fragment's
     * manager. If that fragment already holds a cache, the cache is reused as is and the newly
     * computed size is ignored. Otherwise a cache of cacheSize is created and stored back, so a
     * later call that finds the same fragment picks it up.
     */
    @Override
    public void initCache() {
        int cacheSize = FragmentUtils.getCacheSize(this);

        RetainSupportFragment mRetainFragment =
                RetainSupportFragment.findOrCreateRetainFragment(getFragmentManager());

        mMemoryCache = mRetainFragment.mRetainedCache;

        // A null retained cache means no earlier instance stored one. This is the only branch that
        // allocates a new cache.
        if (mMemoryCache == null) {
            mMemoryCache = ImageUtils.createBitmapCache(cacheSize);
            mRetainFragment.mRetainedCache = mMemoryCache;
        }

    }

    /**
     * Looks up the fragment registered under TAG in the activity's support fragment manager. When
     * no fragment carries that tag, findFragmentByTag returns null, and the cast passes null
     * through.
     */
    public static TCGMasterFragment findMasterFragment(FragmentActivity activity) {
        return (TCGMasterFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TAG);
    }

    @Override
    public List<TCGWishlistItem> getItems() {
        return FragmentUtils.getItems(this);
    }

    @Override
    public void cancelRefreshActivity() {
        // The helper receives the fragment and can reach the running task through
        // getRefreshActivity. The stored reference itself is changed only via setRefreshActivity.
        FragmentUtils.cancelRefreshActivity(this);
    }

    @Override
    public void showMoveCardDialog(List<TCGWishlistItem> wishlistItemList) throws NullActivityException {
        FragmentUtils.showMoveCardDialog(this, wishlistItemList);
    }

    @Override
    public void moveCardItemAction(List<TCGWishlistItem> wishlistItemList, WishlistRow wishlistRow) {
        // The target row is forwarded together with the selected items. Moving and copying differ
        // only in which helper handles the pair.
        FragmentUtils.moveCardItemAction(wishlistItemList, this, wishlistRow);

    }

    @Override
    public void showCopyCardDialog(List<TCGWishlistItem> wishlistItemList) throws NullActivityException {
        FragmentUtils.showCopyCardDialog(this, wishlistItemList);
    }

    @Override
    public void copyCardItemAction(List<TCGWishlistItem> wishlistItemList, WishlistRow wishlistRow) {
        FragmentUtils.copyCardItemAction(wishlistItemList, this, wishlistRow);
    }


}
