/*
 * Handles long presses on drawer rows by showing the options dialog for the pressed list. The
 * first row instead shows a toast saying the default list can't be deleted.
 */
package com.brilara.mtgwishlist.listener;

import android.view.View;
import android.widget.AdapterView;

import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.dialog.CardDialogBuilder;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.view.WishlistRowArrayAdapter;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;

public class DrawerItemOnLongClickListener implements AdapterView.OnItemLongClickListener {

    private TCGMasterActivity masterActivity;
    private WishlistRowArrayAdapter adapter;

    public DrawerItemOnLongClickListener(TCGMasterActivity masterActivity, WishlistRowArrayAdapter adapter) {
        this.masterActivity = masterActivity;
        this.adapter = adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Returns true (consumed) in the toast and dialog cases. Returns false when the row is
        // null or anything throws, and a failure is logged with the position.
        boolean result = true;
        try {

            // The remove event is tracked on every long press, before it is known whether a dialog
            // will appear.
            GoogleAnalyticsUtils.trackEvent(masterActivity.getActivity(), "button", "list", "remove", null);
            if (position == 0) {

                TextUtils.showToast(masterActivity.getActivity(), R.string.dontDeleteDefaultListMessage);

            } else {
                final WishlistRow row = (WishlistRow) parent.getItemAtPosition(position);
                if (row != null) {
                    CardDialogBuilder.getWishlistOptionsDialog(row, this.adapter).show();
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {

            result = false;
            LoggerMTGWishlist.error("Error deleting item " + position, e);
        }
        return result;
    }


}
