/*
 * Shows one wishlist item in detail, with the same behaviour as WishlistFragmentDetail but built
 * on the AndroidX Fragment class. Every lifecycle callback and action passes this fragment to
 * FragmentUtils or TCGFragmentUtils, which keep their working state here through the getters and
 * setters. The state covers the loaded item, the item and card holder ids (-1 until set), the card
 * holder, the card name, the control-list flag and the refresh task. Detail loading starts in
 * onActivityCreated, is retried from onCreateDBFinished, and can be started through setCardId,
 * setCardName or setCardHolderId.
 */
package com.brilara.mtgwishlist.lib;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;

import java.util.List;

public class WishlistFragmentDetailSupport extends Fragment implements
        TCGDetailFragment {

    private TCGWishlistItem item;
    private boolean hasBeenAdded = false;

    private MenuItem refreshButton;

    /**
     * -1 means no item id has been set through setItemId.
     */
    private long mItemId = -1;
    /**
     * Stays -1 until setCardHolderId is called.
     */
    private long mCardHolderId = -1;
    private TCGCardHolder cardHolder;
    private boolean controlList;
    private String cardName;
    /**
     * Null until setRefreshActivity stores a task; helpers read it back through
     * getRefreshActivity.
     */
    private AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity;

    @Override
    public void onStart() {
        super.onStart();
        FragmentUtils.detailOnStart(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentUtils.detailOnCreate(this, savedInstanceState);
    }

    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // When the database does not exist yet this can throw; the error is logged, and
            // onCreateDBFinished later runs initDetail again without saved state.
            FragmentUtils.initDetail(this, savedInstanceState);
        } catch (Exception e) {
            LoggerMTGWishlist.warning(e.getMessage() + " Maybe DB is not created", e);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // A failure while handling the new configuration is logged so the change itself still
            // goes through.
            TCGFragmentUtils.detailOnConfigurationChanged(newConfig, this);
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error changing orientation", e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return FragmentUtils.detailOnCreateView(inflater, container, savedInstanceState, this);
    }

    @Override
    public void initViewValues(final Drawable placeholder) {
        // The stored item may still be null if nothing has called setItem; the placeholder
        // drawable is handed on unchanged.
        FragmentUtils.initDetailViewValues(this, item, placeholder);
    }

    @Override
    public void initViewVars(final View rootView) {
        FragmentUtils.initViewVars(rootView, this);
    }

    @Override
    public void initLocalizedName() {
        TCGFragmentUtils.initLocalizedName(this);
    }

    @Override
    public void setCardId(final long cardID) {
        // Loads by card id alone; -1 and the two nulls fill the card holder id, name and set id
        // slots, matching how setCardName and setCardHolderId use the other slots.
        FragmentUtils.initDetailFromData(cardID, this, -1, null, null);
    }

    public void checkout() {
        FragmentUtils.checkOut(this);
    }

    @Override
    public void onDestroy() {
        // Helper cleanup, given the refresh menu item, runs before super.onDestroy so the
        // fragment's fields are still in place.
        FragmentUtils.detailOnDestroy(this, refreshButton);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        FragmentUtils.fragmentOnDestroyView(this);
        super.onDestroyView();
    }

    public void updateActualWishlistItemDataSource() {
        FragmentUtils.updateActualWishlistItemDataSource(this);
    }

    public TCGWishlistItem getItem() {
        return item;
    }

    public boolean updateActualWishlistItemFromView() {
        return FragmentUtils
                .updateActualWishlistItemFromView(this);
    }

    @Override
    public void refreshCard() {
        FragmentUtils.refreshCard(this);
    }

    public void updateActualWishlistViewAllStores() {
        // getView() is null outside the span between onCreateView and onDestroyView, and the
        // helper receives it as is.
        FragmentUtils.actualWishlistViewAllStores(getView(), item, this);
    }

    @Override
    public void setRefreshEnabled(final boolean enabled) {
        TCGFragmentUtils.setRefreshEnabled(enabled, refreshButton);
    }

    @Override
    public TCGCardHolder getCard(final List<? extends TCGCardHolder> cardList) {
        return TCGFragmentUtils.getCard(cardList, this);
    }

    @Override
    public void shareCard() {
        try {
            // A sharing error is logged instead of being thrown, leaving the fragment usable.
            FragmentUtils.shareCard(this);
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error sharing item", e);
        }
    }

    @Override
    public void onCreateDBFinished() {
        // Runs the detail initialization again without saved state, covering a first attempt in
        // onActivityCreated that failed.
        FragmentUtils.initDetail(this, null);
    }

    @Override
    public ImageView getImageView() {
        return FragmentUtils.getImageView(this);
    }

    @Override
    public void setRefreshActivity(final AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity) {
        this.refreshActivity = refreshActivity;
    }

    @Override
    public long getItemId() {
        return mItemId;
    }

    @Override
    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    @Override
    public void setItem(final TCGWishlistItem item) {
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

    /**
     * Saves card
     *
     * @param cardHolder A card holder
     */
    @Override
    public void setCardHolder(final TCGCardHolder cardHolder) {
        this.cardHolder = cardHolder;
    }

    public TCGMasterDetailActivity getMasterDetailActivity() {
        // The host activity must implement TCGMasterDetailActivity, or the cast throws;
        // getActivity() is null while the fragment is not attached.
        return (TCGMasterDetailActivity) getActivity();
    }

    public List<TCGWishlistItem> getItems() {
        return FragmentUtils.getItems(this);
    }

    public boolean isHasBeenAdded() {
        return hasBeenAdded;
    }

    public void setHasBeenAdded(boolean hasBeenAdded) {
        this.hasBeenAdded = hasBeenAdded;
    }

    @Override
    public void setCardName(final String cardName, final String setId, final boolean controlList) {
        // Name and flag are stored on every call, yet loading happens only for a control list, by
        // name and set id with -1 for both ids; a call with controlList false just records the
        // name.
        this.cardName = cardName;
        this.controlList = controlList;
        if (controlList) {
            FragmentUtils.initDetailFromData(-1, this, -1, cardName, setId);
        }
    }

    @Override
    public String getCardName() {
        // An unset name comes back as the empty string, never null.
        return cardName == null ? "" : cardName;
    }

    @Override
    public void setCardHolderId(long cardHolderId, boolean doInitDetail) {
        // Stored before loading so the helper and getCardHolderId see the new id; with
        // doInitDetail false no data is loaded.
        mCardHolderId = cardHolderId;
        if (doInitDetail) {
            FragmentUtils.initDetailFromData(-1, this, mCardHolderId, null, null);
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
