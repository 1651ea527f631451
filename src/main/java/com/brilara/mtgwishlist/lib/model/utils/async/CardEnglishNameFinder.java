/*
 * Resolves the English version of a wishlist item off the UI thread, then asks the hosting
 * activity to refresh. doInBackground handles only the first item passed. onPostExecute ignores
 * the result and calls notifyItemChanged only when the weakly held context is still alive and is a
 * TCGMasterActivity.
 */
package com.brilara.mtgwishlist.lib.model.utils.async;

import android.content.Context;
import android.os.AsyncTask;

import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;

import java.lang.ref.WeakReference;

public class CardEnglishNameFinder extends AsyncTask<WishlistItem, String, WishlistItem> {

	/**
	 * Held weakly so a pending task does not keep a closed activity from being garbage collected.
	 */
	private WeakReference<Context> wrc;
	
	public CardEnglishNameFinder(Context context) {
		this.wrc = new WeakReference<Context>(context);
	}

	@Override
	protected WishlistItem doInBackground(WishlistItem... wishlistItems) {
		WishlistItem returnItem = null;
		if (wishlistItems.length > 0) {
			WishlistItem cardToFind = wishlistItems[0];
			returnItem = ActivityUtils.getEnglishItemFromLocale(cardToFind);
		}
		return returnItem;
	}
	
	@Override
	protected void onPostExecute(WishlistItem result) {
		Context c = wrc.get();
		if (c != null && c instanceof TCGMasterActivity){
			TCGMasterActivity tcgma = (TCGMasterActivity)c;
			tcgma.notifyItemChanged();
		}
	}

}
