/*
 * Keeps the card-data loading task so it can be detached from an old activity and attached to a
 * new one.
 */
package com.brilara.tcgutils.model;

import com.brilara.tcgutils.utils.async.DetachableAsyncTask;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;

public class ActivityState {

	DetachableAsyncTask<TCGWishlistItem, CardStore, Exception, TCGMasterDetailActivity> loadCardData;
	
	
	void detachAll(){
		if ( loadCardData != null){
			loadCardData.detach();
		}
	}
	
	void attachAll(TCGMasterDetailActivity act){
		if ( loadCardData != null){
			loadCardData.attach(act);
		}
	}
	
	/**
	 * The old task is detached before it is replaced, so it no longer reports to the activity.
	 */
	void setLoadCardData ( DetachableAsyncTask<TCGWishlistItem, CardStore, Exception, TCGMasterDetailActivity> load){
		if (loadCardData != null){
			loadCardData.detach();
		}
		loadCardData = load;
	}
	
}
