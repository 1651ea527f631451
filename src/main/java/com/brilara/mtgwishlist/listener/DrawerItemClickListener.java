/*
 * Handles taps on drawer rows. A tagged row saves its list id as a preference and opens the
 * preferred list. An untagged row is the add-list entry: in free mode, once the adapter holds four
 * or more rows, it shows an upgrade dialog; otherwise it opens the add-list dialog. The static
 * selectItem needs only the master activity, and in two-pane layouts it also shows the first
 * stored card in the detail pane.
 */
package com.brilara.mtgwishlist.listener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.dialog.CardDialogBuilder;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.ActivityUtils;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.view.WishlistRowArrayAdapter;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;

import java.util.ArrayList;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private TCGMasterActivity masterActivity;
    private WishlistRowArrayAdapter adapter;

    public DrawerItemClickListener(TCGMasterActivity masterActivity, WishlistRowArrayAdapter adapter) {
        this.masterActivity = masterActivity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A null row view has no tag to inspect, so the tap is ignored.
        if (view == null) {
            return;
        }

        final Object tag = view.getTag();
        final Activity activity = masterActivity.getActivity();

        // A tagged row is an existing list; an untagged one is the "add list" entry
        if (tag != null) {

            if (tag instanceof WishlistRowArrayAdapter.WishlistRowHolder) {
                final WishlistRowArrayAdapter.WishlistRowHolder wishlistRow = (WishlistRowArrayAdapter.WishlistRowHolder) tag;
                // The id is stored before selectItem runs. A tagged row of any other type skips
                // this and reopens whatever list was stored before.
                PreferenceUtils.putPreferenceLong(activity, "KEY_WISHLIST_ROW", wishlistRow.id);
            }
            selectItem(masterActivity);
        } else {

            final String eventAction;
            // Example: an adapter count of 4 in free mode shows the upgrade dialog instead of the
            // add dialog.
            if (MTGWishlist.isFreeMode() && adapter.getCount() >= 4) {

                eventAction = "remove";
                CardDialogBuilder.getUpgradeDialog(activity.getString(R.string.dialogMaxCountListReached,
                        4, activity.getString(R.string.app_name_upgraded)), activity).show();
            } else {

                eventAction = "add";
                CardDialogBuilder.showAddWishlistDialog(activity, adapter);


            }
            // The action records which branch ran: remove for the capped case and add otherwise.
            GoogleAnalyticsUtils.trackEvent(activity, "button", "list", eventAction, null);
        }
    }

    public static void selectItem(TCGMasterActivity baseActivity) {

        baseActivity.startPreferredListFragment();
        if (baseActivity.isTwoPane()) {
            ArrayList<? extends TCGWishlistItem> itemList = WishlistCardsDataSource.getInstance(baseActivity.getActivity(), false).getWishlistCards();
            // A null or empty list leaves the detail pane untouched; otherwise the first card is
            // shown, with -1 passed as the last argument.
            if (itemList != null && itemList.size() > 0) {

                final TCGWishlistItem wishlistItem = itemList.get(0);
                ActivityUtils.onTwoPaneItemSelected(baseActivity.getActivity(), wishlistItem.getId(), wishlistItem.getCardName(), wishlistItem.getExpansion(), -1L);

            }
        }
    }

}
