/*
 * Shows the wishlist as a framework ListFragment and passes lifecycle events, dialogs and list
 * actions to the FragmentUtils and TCGFragmentUtils helpers, handing itself to them each time. It
 * holds the state those helpers read and write through the TCGMasterFragment accessors: the
 * adapter, the refresh task, the init flag, the activated position, the bitmap cache and the host
 * callbacks. The adapter is built on first request through FragmentUtils.initMaster. The bitmap
 * cache is kept in a RetainFragment so it outlives the fragment instance. Callbacks start as a
 * shared do-nothing object until the host sets its own.
 */
package com.brilara.mtgwishlist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.brilara.utils.fragment.RetainFragment;
import com.brilara.utils.interfaces.BitmapCache;
import com.brilara.utils.ui.ImageUtils;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class WishlistFragmentListMaster extends ListFragment implements TCGMasterFragment{

//-------------------------------------------------------------------------------
//Constants
//-------------------------------------------------------------------------------	
    private static final String TAG = "WishlistFragmentListMaster";

//-------------------------------------------------------------------------------
//Private Vars
//-------------------------------------------------------------------------------	

	private AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity;
	/**
	 * Null until setAdapter stores one; getWishlistItemArrayAdapter treats null as "not yet
	 * initialised".
	 */
	private TCGWishlistItemArrayAdapter adapter;
	
	/**
	 * Changed only through setInitPerformed and read through isInitPerformed; nothing in this
	 * class sets it on its own.
	 */
	private boolean initPerformed = false;
    
//-------------------------------------------------------------------------------
//Lifecycle
//-------------------------------------------------------------------------------
    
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
		// getListView throws IllegalStateException if the content view is not created yet. That,
		// and any helper failure, is caught and logged, so a rotation never throws out of this
		// callback.
		try{
			FragmentUtils.masterOnConfigurationChanged(this, getListView());
		}catch (Exception e) {
			LoggerMTGWishlist.error("Error changing orientation", e);
		}
	}

	/**
	 * Built when the fragment object is constructed, so the watcher holds this fragment from the
	 * start. getTextWatcher always returns this same instance.
	 */
	private TextWatcher filterTextWatcher = new MasterSearchWatcher(this);	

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
	public void sortMenuItem(WishlistComparator currentComparator, MenuItem item) {
		TCGFragmentUtils.sortMenuItem(MTGWishlist.getAppContext(), currentComparator, item, this);		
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
	public void refreshItem(long itemLongListPosition) {
		FragmentUtils.refreshItemFromDataSource(itemLongListPosition, this);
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
		// On first use, runs initMaster and then returns whatever setAdapter has stored. If
		// initMaster throws, the error is logged and the result can still be null, so callers must
		// handle a null adapter.
		if (adapter==null){
			try {
				FragmentUtils.initMaster(this);	
			}catch (Exception e) {
				LoggerMTGWishlist.error("Error getting ArrayAdapter", e);
			}
		}
		return adapter;
	}

	@Override
	public void onCreateDBFinished() {
		// Runs master initialisation again once the database has been created; unlike the lazy
		// path above, exceptions are not caught.
		FragmentUtils.initMaster(this);
	}
 
//-------------------------------------------------------------------------------
//Non-Callback Listeners
//------------------------------------------------------------------------------- 
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FragmentUtils.masterOnListItemClick(l, v, position, id, this);
	}
	
	/**
	 * ListView.INVALID_POSITION means no row is activated. The value changes only through
	 * setActivatedPosition.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	@Override public int getActivatedPosition() {
		return mActivatedPosition;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FragmentUtils.masterOnSaveInstanceState(this, outState);
	}
	
    /**
     * Turns activate-on-click mode on or off for the list.
     */
    @Override
    public void setActivateOnItemClick(boolean activateOnItemClick) {
		// getListView throws if called before the view exists, so this must run after
		// onCreateView.
		FragmentUtils.setActivateOnItemClick(getListView(), activateOnItemClick);	
    }	

	@Override public void setActivatedPosition(int activatedPosition) {
		mActivatedPosition = activatedPosition;
	}
	
	@Override
	public void setActivatedPositionList(int activatedPosition) {
		FragmentUtils.setActivatedPositionList(getListView(), this, activatedPosition);
	}

	@Override
	public int getPositionFromId(long itemId) {
		return TCGFragmentUtils.getPositionFromId(itemId, this);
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
	 * Marked final so a subclass cannot change the layout this fragment inflates.
	 */
	@Override
	public final int getFragmentLayout() {
		return R.layout.wishlist_listview;
	}

    @Override
    public void setFilterVisibility(boolean tilesView, boolean filteredByTo) {
    	TCGFragmentUtils.setFilterVisibility(tilesView, filteredByTo, getView());
    }

	@Override
	public AsyncTask<TCGWishlistItem, CardStore, String> getRefreshActivity() {
		return this.refreshActivity;
	}

	@Override
	public void setRefreshActivity(
			AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity) {
		this.refreshActivity = refreshActivity;
	}

	@Override
	public void setAdapter(TCGWishlistItemArrayAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void setInitPerformed(boolean b) {
		initPerformed = b;
	}

	@Override
	public boolean isInitPerformed() {
		return initPerformed;
	}

	private BitmapCache mMemoryCache;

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
		return (TCGMasterDetailActivity) getActivity();
	}

	/**
	 * Starts as the shared no-op object, so helpers can call the callbacks before the host
	 * activity has set its own.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	/** A dummy implementation of the {@link Callbacks} interface that does
     * nothing.
     */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onDetailFragementVisible() {
		}
		@Override
		public void onDetailFragementKilled() {
		}
		@Override
		public void onTabChanged() {
		}
	};

	@Override
	public Callbacks getCallbacks() {
		return mCallbacks;
	}

	@Override
	public void setCallbacks(Callbacks activity) {
		mCallbacks = activity;		
	}

	@Override
	public void initCache() {
		// The size is computed every time but used only when no retained cache exists yet.
		final int cacheSize = FragmentUtils.getCacheSize(this);

		final RetainFragment mRetainFragment =
				RetainFragment.findOrCreateRetainFragment(getFragmentManager());

		// Reuses a cache kept in the RetainFragment by an earlier instance, so images cached
		// before a configuration change survive it.
		mMemoryCache = mRetainFragment.mRetainedCache;

		if (mMemoryCache == null) {
			// The first instance creates the cache and stores it back in the RetainFragment, so
			// later instances take the reuse branch above.
			mMemoryCache = ImageUtils.createBitmapCache(cacheSize);
			mRetainFragment.mRetainedCache = mMemoryCache;
		}
	}

	/**
	 * Looks up the master fragment in the activity's framework FragmentManager, first by TAG and
	 * then by the R.id.listFragment id. It returns null if neither finds one, and the cast throws
	 * if the fragment found does not implement TCGMasterFragment.
	 */
	public static TCGMasterFragment findMasterFragment(Activity activity){
		FragmentManager fm = activity.getFragmentManager();
		TCGMasterFragment returnFragment =
				(TCGMasterFragment) fm.findFragmentByTag(TAG);
		if(returnFragment==null)
			returnFragment = (TCGMasterFragment) fm.findFragmentById(R.id.listFragment);

		return returnFragment;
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
	public void showMoveCardDialog(List<TCGWishlistItem> wishlistItemList)
			throws NullActivityException {
		FragmentUtils.showMoveCardDialog(this, wishlistItemList);
		
	}

	@Override
	public void moveCardItemAction(List<TCGWishlistItem> wishlistItemList,
			WishlistRow wishlistRow) {

		FragmentUtils.moveCardItemAction(wishlistItemList, this, wishlistRow);
	}

	@Override
	public void showCopyCardDialog(List<TCGWishlistItem> wishlistItemList)
			throws NullActivityException {
		FragmentUtils.showCopyCardDialog(this, wishlistItemList);		
	}

	@Override
	public void copyCardItemAction(List<TCGWishlistItem> wishlistItemList,
			WishlistRow wishlistRow) {
		FragmentUtils.copyCardItemAction(wishlistItemList, this, wishlistRow);
	}
	
}
