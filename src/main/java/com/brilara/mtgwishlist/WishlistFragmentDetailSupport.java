/*
 * Shows one wishlist item as a support-library detail fragment. It keeps the item, the card
 * holder, the ids, the card name and the refresh task in fields, and passes every lifecycle event
 * and user action to the static helpers in FragmentUtils and TCGFragmentUtils. It hands itself to
 * those helpers so they can read and change that state through the TCGDetailFragment getters and
 * setters. An item can be loaded by wishlist id, by card name plus expansion, or by card holder
 * id. Each of these calls FragmentUtils.initDetailFromData with the unused arguments set to -1 or
 * null.
 */
package com.brilara.mtgwishlist;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilara.mtgwishlist.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;

import java.util.List;

public class WishlistFragmentDetailSupport extends Fragment implements TCGDetailFragment{

	private AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity;
	
	/**
	 * -1 means no wishlist item id has been set; getItemId returns this value unchanged until
	 * setItemId replaces it.
	 */
	private long mItemId = -1;
	private TCGWishlistItem item;
	private TCGCardHolder cardHolder;
	/**
	 * -1 means no card holder id has been set; setCardHolderId overwrites it whether or not it
	 * also starts loading.
	 */
	private long mCardHolderId = -1;
	private String cardName;
	private boolean controlList;
	
	private boolean hasBeenAdded = false;
	
	private MenuItem refreshButton;

	@Override
	public void onStart() {
		super.onStart();
		FragmentUtils.detailOnStart(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentUtils.detailOnCreate(this, savedInstanceState);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Any failure here is logged as a warning and not rethrown, so the activity still starts
		// when the data is not ready yet. onCreateDBFinished later runs initDetail again.
		try {
			FragmentUtils.initDetail(this, savedInstanceState);
		} catch (Exception e) {
			LoggerMTGWishlist.warning(e.getMessage() + " Maybe DB is not created", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			TCGFragmentUtils.detailOnConfigurationChanged(newConfig, this);
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error changing orientation", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return FragmentUtils.detailOnCreateView(inflater, container, savedInstanceState, this);
	}

	@Override
	public void initViewValues(Drawable savedCardImageDrawable) {
		FragmentUtils.initDetailViewValues(this, item, savedCardImageDrawable);	
	}

	@Override
	public void initViewVars(View view) {
		FragmentUtils.initViewVars(view, this);
	}
    
    @Override
    public void initLocalizedName(){
    	TCGFragmentUtils.initLocalizedName(this);
    }

	@Override
	public void setCardId(final long id) {
		// Loads by wishlist id alone: the id goes in the first slot, the holder id is -1, and name
		// and expansion are null.
		FragmentUtils.initDetailFromData(id, this, -1, null, null);			
	}

	@Override
	public void checkout() {
    	FragmentUtils.checkOut(this);
	}
	
	
	@Override
	public void onDestroy() {
		FragmentUtils.detailOnDestroy(this, refreshButton);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		FragmentUtils.fragmentOnDestroyView(this);
		super.onDestroyView();
	}

    
	@Override
	public void updateActualWishlistItemDataSource(){
		FragmentUtils.updateActualWishlistItemDataSource(this);
	}
	
	@Override
	public TCGWishlistItem getItem() {
		return item;
	}


	@Override
	public boolean updateActualWishlistItemFromView() {
		return FragmentUtils.updateActualWishlistItemFromView(this);
	}

	@Override
	public void refreshCard() {
		FragmentUtils.refreshCard(this);	
	}

	@Override
	public void updateActualWishlistViewAllStores() {
		FragmentUtils.actualWishlistViewAllStores(getView(), item, this);	
	}

	@Override
	public void setRefreshEnabled(boolean enabled) {
		TCGFragmentUtils.setRefreshEnabled(enabled, refreshButton);		
	}

	@Override
	public TCGCardHolder getCard(List<? extends TCGCardHolder> cardHolderList) {
		return TCGFragmentUtils.getCard(cardHolderList, this);
	}

	@Override
	public void shareCard() {
		try {
			FragmentUtils.shareCard(this);
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error sharing item", e);
		}	
	}

	@Override
	public void onCreateDBFinished() {
    	// Runs initDetail again once the database exists, with a null bundle, so no saved state is
    	// restored. Unlike onActivityCreated, exceptions from this call are not caught here.
    	FragmentUtils.initDetail(this, null);	
	}

	@Override
	public ImageView getImageView() {
		return FragmentUtils.getImageView(this);
	}

	@Override
	public void setRefreshActivity(
			AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity) {
		this.refreshActivity = refreshActivity;
	}

	@Override
	public long getItemId() {
		return mItemId;
	}

	@Override
	public void setItemId(long itemId) {
		this.mItemId = itemId;
	}

	@Override
	public void setItem(TCGWishlistItem item) {
		this.item = item;		
	}

	@Override
	public AsyncTask<TCGWishlistItem, CardStore, String> getRefreshActivity() {
		return refreshActivity;
	}

	@Override
	public TCGCardHolder getCard() {
		return cardHolder;
	}

	@Override
	public boolean isControlList() {
		return controlList;
	}

	@Override
	public MenuItem getMenuItem() {
		return refreshButton;
	}

	
	@Override
	public void setCardHolder(TCGCardHolder cardHolder) {
		this.cardHolder = cardHolder;
	}

	@Override
	public TCGMasterDetailActivity getMasterDetailActivity() {
		// The cast throws ClassCastException if the host activity does not implement
		// TCGMasterDetailActivity, and gives null while the fragment is detached.
		return (TCGMasterDetailActivity) getActivity();
	}

	@Override
	public List<TCGWishlistItem> getItems() {
		return FragmentUtils.getItems(this);
	}

	@Override
	public boolean isHasBeenAdded() {
		return hasBeenAdded;
	}

	@Override
	public void setHasBeenAdded(boolean hasBeenAdded) {
		this.hasBeenAdded = hasBeenAdded;		
	}
	
	@Override
	public void setCardName(String queryString, String expansion, boolean init) {
		// The name is always stored, but loading starts only when init is true. For example,
		// setCardName("x", "y", false) records "x" and ignores the expansion "y".
		this.cardName = queryString;
		if (init){
			FragmentUtils.initDetailFromData(-1, this, -1, queryString, expansion);
		}
	}
	
	@Override
	public String getCardName() {
		// A null name becomes the empty string, so callers never get null from this getter.
		return cardName==null?"":cardName;
	}
	
	@Override
	public void setCardHolderId(long id, boolean init) {
		this.mCardHolderId = id;
		if (init){
			// Loads by card holder id: the item id is -1 and name and expansion are null, the
			// reverse of setCardId.
			FragmentUtils.initDetailFromData(-1, this, id, null, null);
		}
	}
	
	@Override
	public long getCardHolderId() {
		return mCardHolderId;
	}

	@Override
	public void cancelRefreshActivity() {
		FragmentUtils.cancelRefreshActivity(this);
	}

}
