/*
 * Contract shared by list and detail fragments: the host activity, the root view, the wishlist
 * items, and the running refresh task. That task is an AsyncTask that takes wishlist items,
 * publishes CardStore progress and returns a String.
 */
package com.brilara.tcgutils.utils.interfaces;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.interfaces.ProgressBarCreateDB;

import java.util.List;

public interface TCGMasterDetailFragment extends ProgressBarCreateDB {

    Activity getActivity();

    View getView();

    List<TCGWishlistItem> getItems();

    AsyncTask<TCGWishlistItem, CardStore, String> getRefreshActivity();

    void cancelRefreshActivity();

    /**
     * The stored task is the one cancelRefreshActivity acts on.
     */
    void setRefreshActivity(final AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity);

	TCGMasterDetailActivity getMasterDetailActivity();

}
