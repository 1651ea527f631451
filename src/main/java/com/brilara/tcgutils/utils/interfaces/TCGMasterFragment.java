package com.brilara.tcgutils.utils.interfaces;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.ListView;

import com.brilara.tcgutils.exception.NullActivityException;
import com.brilara.tcgutils.model.MasterFragmentDummyCallbacks;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.comparator.WishlistComparator;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.utils.interfaces.BitmapCache;

import java.util.List;

/**
 * Contract for the wishlist list fragment. The fragment owns the list view and its adapter, a
 * bitmap memory cache, the filter text, sorting and the activated row. It performs copy, move,
 * remove, share and checkout actions on lists of items, and reports item selections through a
 * Callbacks instance.
 */
public interface TCGMasterFragment extends TCGMasterDetailFragment {

	/**
	 * Key string for the activated position; like every interface field here, it is implicitly
	 * public static final.
	 */
	String STATE_ACTIVATED_POSITION = "activated_position";

	String TAG = "MasterFragment";

    /**
     * Created once when the interface is initialized and shared by every implementation, so it is
     * a single MasterFragmentDummyCallbacks instance.
     */
    Callbacks sDummyCallbacks = new MasterFragmentDummyCallbacks();

    int getFragmentLayout();

    int getActivatedPosition();

    void initCache();

    BitmapCache getMemoryCache();

    void setMemoryCache(final BitmapCache cache);

    void sortMenuItem(final WishlistComparator wc, final MenuItem menuItem);

    boolean isInitPerformed();

    void setInitPerformed(final boolean initPerformed);

    TextWatcher getTextWatcher();

    void copyCardItemAction(final List<TCGWishlistItem> itemList, final WishlistRow contextRow);

    void removeCardItemAction(final List<TCGWishlistItem> itemList);

    void moveCardItemAction(final List<TCGWishlistItem> itemList, final WishlistRow contextRow);

    void shareWishlist();

    void checkOut();

    void removeAllCards();

    /**
     * The dialog methods declare the checked NullActivityException, so every caller must catch or
     * rethrow it.
     */
    void showMoveCardDialog(List<TCGWishlistItem> itemList) throws NullActivityException;

    void showCopyCardDialog(List<TCGWishlistItem> itemList) throws NullActivityException;

    String getFilterContent();

    TCGWishlistItemArrayAdapter getWishlistItemArrayAdapter();

    /**
     * Sets the visibility of the list and of the filter view separately.
     */
    void setFilterVisibility(final boolean listViewVisible, final boolean filterViewVisible);

    void showRemoveAllDialog();

    void showRemoveCardDialog(List<TCGWishlistItem> itemList) throws NullActivityException;

    void setAdapter(final TCGWishlistItemArrayAdapter tcgWishlistItemArrayAdapter);

    void refreshItem(final long id);

    ListView getListView();

    void showAddCardDialog();

    void setActivateOnItemClick(final boolean activateOnItemClick);

    Bundle getArguments();

    void setCallbacks(final Callbacks callbacks);

    void setActivatedPositionList(final int activatedPosition);

    void setActivatedPosition(final int activatedPosition);

    /**
     * Maps a wishlist item id to its row position in the list.
     */
    int getPositionFromId(final long itemId);

    void refreshCards();

    Callbacks getCallbacks();

    /**
     * Same signature as TCGMasterDetailFragment.getActivity, so one method satisfies both
     * interfaces.
     */
    @Override
    Activity getActivity();

}
