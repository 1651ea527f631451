/*
 * Handles long presses on drawer list rows: the first row gets a toast saying it can't be deleted,
 * while any other row opens an options dialog for its WishlistRow. The return value tells the
 * AdapterView whether the long press was consumed.
 */
package com.brilara.mtgwishlist.lib.listener;

import android.view.View;
import android.widget.AdapterView;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.dialog.CardDialogBuilder;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.view.WishlistRowArrayAdapter;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;

public class DrawerItemOnLongClickListener implements AdapterView.OnItemLongClickListener {
	
    private TCGMasterActivity masterActivity;
	private WishlistRowArrayAdapter adapter;

	public DrawerItemOnLongClickListener(TCGMasterActivity masterActivity,
			WishlistRowArrayAdapter adapter) {
		this.masterActivity = masterActivity;
		this.adapter = adapter;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean returnValue = false;
		// The remove event below is recorded on every long press, before the position is checked,
		// so also for the protected first row.
		try {
			// Remove List
			GoogleAnalyticsUtils.trackEvent(masterActivity.getActivity(), "button", "list", "remove", null);
			
			// Position 0 is treated as the default list and is never offered for deletion.
			if (position == 0) {
				TextUtils.showToast(masterActivity.getActivity(), R.string.dontDeleteDefaultListMessage);
				returnValue = true;
			} else {
				// A failed cast or dialog error is caught below, logged, and reported as not
				// consumed; a null item also returns false.
				WishlistRow wishlistRow = (WishlistRow) parent.getItemAtPosition(position);
				if (wishlistRow != null) {
					CardDialogBuilder.getWishlistOptionsDialog(wishlistRow, adapter).show();
					returnValue = true;
				}
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error deleting item " + position, e);
			returnValue = false;
		}
		return returnValue;
	}
}
