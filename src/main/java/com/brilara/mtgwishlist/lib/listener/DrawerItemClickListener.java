/*
 * Handles taps in the drawer of wishlists. A tapped row whose view carries a tag is a list: a
 * WishlistRowHolder tag has its id saved as the preferred list, then selectItem opens that list
 * and, in two-pane layouts, shows its first card. A row without a tag acts as the add-list entry,
 * which opens the add dialog or, in free mode with four or more rows, an upgrade dialog, and the
 * outcome is recorded as an analytics event.
 */
package com.brilara.mtgwishlist.lib.listener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.dialog.CardDialogBuilder;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.view.WishlistRowArrayAdapter;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;

import java.util.ArrayList;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

	private TCGMasterActivity masterActivity;
	private WishlistRowArrayAdapter adapter;
	
	public DrawerItemClickListener(TCGMasterActivity masterActivity,
			WishlistRowArrayAdapter adapter) {
		this.masterActivity = masterActivity;
		this.adapter = adapter;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Sent as the analytics action; switched to remove when the list limit blocks the add.
		String action = "add";
    	// A null view makes the tap do nothing, with no event tracked.
    	if (view != null) {
	    	Object holder = view.getTag();
	    	Activity activity = masterActivity.getActivity();
	    	if (holder != null) {
	    		//click on a list
	    		if (holder instanceof WishlistRowArrayAdapter.WishlistRowHolder) {
	    			// Saved before selectItem runs, which then starts the preferred list fragment.
	    			PreferenceUtils.putPreferenceLong(activity, "KEY_WISHLIST_ROW", ((WishlistRowArrayAdapter.WishlistRowHolder) holder).id);
	    		}
	    		selectItem(masterActivity);
	    	} else {
	    		// Example: in free mode with 4 rows already in the adapter the upgrade dialog
	    		// appears; with 3 rows the add dialog opens.
	    		if (MTGWishlist.isFreeMode() && adapter.getCount() >= 4) {
        			CardDialogBuilder.getUpgradeDialog(activity.getString(R.string.dialogMaxCountListReached, 4, activity.getString(R.string.app_name_upgraded)), activity).show();
	    			action = "remove";
        		} else {
        			CardDialogBuilder.showAddWishlistDialog(activity, adapter);
        		}
	    		
	    		// Track list button event
	    		GoogleAnalyticsUtils.trackEvent(activity, "button", "list", action, null);
	    	}
    	}
    }
    
    public static void selectItem(TCGMasterActivity masterActivity) {
		masterActivity.startPreferredListFragment();
		
		if (masterActivity.isTwoPane()) {
			// In two-pane mode the detail pane gets the first card from the data source, with -1
			// as the last argument; a null or empty card list leaves the pane as it is.
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(masterActivity.getActivity(), false);
			ArrayList<TCGWishlistItem> actualCardList = dataSource.getWishlistCards();
			if (actualCardList != null && actualCardList.size() > 0) {
				TCGWishlistItem cardItem = actualCardList.get(0);
				ActivityUtils.onTwoPaneItemSelected(masterActivity.getActivity(), cardItem.getId(), cardItem.getCardName(), cardItem.getExpansion(), -1L);
			}
		}
    }
}
