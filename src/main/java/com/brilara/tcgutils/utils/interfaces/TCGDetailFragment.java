/*
 * Contract for a card detail fragment. The fragment holds the shown card holder, the wishlist item
 * and their ids. It binds them to its views, writes view edits back to the item and its data
 * source, and offers refresh, share and checkout on top of the shared fragment contract.
 */
package com.brilara.tcgutils.utils.interfaces;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.List;

public interface TCGDetailFragment extends TCGMasterDetailFragment {

	/**
	 * Interface fields are implicitly public static final, so this tag is one constant shared by
	 * all implementations.
	 */
	String TAG = "DetailFragment";

    void setHasBeenAdded(boolean bool);

    long getCardHolderId();

    long getItemId();

    TCGCardHolder getCard();

    /**
     * Overload that takes a list of card holders instead of using only the fragment's own state.
     */
    TCGCardHolder getCard(final List<? extends TCGCardHolder> cardHolderList);

	boolean isControlList();

    ImageView getImageView();

    void initViewValues(final Drawable layoutDrawable);

    void initViewVars(View view);

    void initLocalizedName();

    boolean updateActualWishlistItemFromView();

    Bundle getArguments();

    MenuItem getMenuItem();

    boolean isInLayout();

	/**
	 * Same signature as TCGMasterDetailFragment.getActivity, so one implementing method satisfies
	 * both interfaces.
	 */
	@Override
    Activity getActivity();
    
    boolean isHasBeenAdded();

    void updateActualWishlistViewAllStores();

    /**
     * The name is always stored; for a control list the detail is also loaded by name and set.
     */
    void setCardName(final String cardName, final String setId,
                     final boolean controlList);

    void setItem(final TCGWishlistItem item);

    /**
     * The boolean chooses whether the holder is also reloaded from the database when the id is
     * set.
     */
    void setCardHolderId(final long cardHolderId, final boolean updateFromDB);

    TCGWishlistItem getItem();

    void setCardHolder(final TCGCardHolder cardHolder);

    void setCardId(final long cardId);

    void setItemId(final long itemId);

    void setArguments(final Bundle arguments);

    void refreshCard();

    void updateActualWishlistItemDataSource();

    String getCardName();

    void shareCard();

    void checkout();

    void setRefreshEnabled(boolean enabled);
}
