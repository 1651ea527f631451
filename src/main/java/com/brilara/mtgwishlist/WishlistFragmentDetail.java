/*
 * Shows the details of one wishlist card in a framework Fragment. Almost all work is delegated to
 * FragmentUtils and TCGFragmentUtils, which receive this fragment and read or change its state
 * through the interface accessors: the wishlist item, the card holder, the item and holder ids,
 * the card name, the refresh task and the refresh button. Loading starts in onActivityCreated
 * through initDetail and is repeated by onCreateDBFinished. setCardId, setCardName and
 * setCardHolderId each start a load from a single identifier, passing -1 or null for the others.
 */
package com.brilara.mtgwishlist;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilara.mtgwishlist.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;

import java.util.List;

/**
 * A fragment representing a single Card detail screen.
 */
public class WishlistFragmentDetail extends Fragment implements TCGDetailFragment{

    private String cardName;
    private boolean hasBeenAdded = false;
    /**
     * -1 until setItemId assigns an id; getItemId returns it unchanged.
     */
    private long mItemId = -1;
    /**
     * -1 until setCardHolderId stores a holder id, whether or not that call also starts a load.
     */
    private long mCardHolderId = -1;
    private TCGCardHolder cardHolder;
    /**
     * Stored through setRefreshActivity and read through getRefreshActivity; cancelling is left to
     * FragmentUtils.cancelRefreshActivity.
     */
    private AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity;

    /**
     * Handed to the helpers in onDestroy and setRefreshEnabled, and returned by getMenuItem.
     */
    private MenuItem refreshButton;
    private TCGWishlistItem item;

    private boolean controlList;

    @Override
    public void onStart() {
        super.onStart();
        FragmentUtils.detailOnStart(this);
    }

    @Override
    public  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentUtils.detailOnCreate(this, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Load the card content specified by the fragment arguments.
        try {
            // A failure is logged with a hint that the database may not exist yet.
            // onCreateDBFinished calls initDetail again later, this time without a saved state.
            FragmentUtils.initDetail(this, savedInstanceState);
        }catch(Exception e){
            LoggerMTGWishlist.warning(e.getMessage() + " Maybe DB is not created", e);
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        try {
            // An error while adapting to the new configuration is logged at error level instead of
            // being thrown.
            TCGFragmentUtils.detailOnConfigurationChanged(newConfig, this);
        }catch(Exception e){
            LoggerMTGWishlist.error("Error changing orientation", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return FragmentUtils.detailOnCreateView(inflater, container, savedInstanceState, this);
    }

    @Override
    public void initViewValues(Drawable savedCardImageDrawable){
        // Passes the current item field, which stays null until setItem has been called.
        FragmentUtils.initDetailViewValues(this, item, savedCardImageDrawable);
    }

    @Override
    public void initViewVars(View rootView){
        FragmentUtils.initViewVars(rootView, this);
    }

    @Override
    public void initLocalizedName(){
        TCGFragmentUtils.initLocalizedName(this);
    }

    @Override
    public void setCardId(long cardId) {
        // Loads by card id only: the holder id is -1 and the name and expansion set are null.
        FragmentUtils.initDetailFromData(cardId, this, -1, null, null);
    }

    @Override
    public void checkout() {
        FragmentUtils.checkOut(this);
    }

    @Override
    public void onDestroy(){
        // The helper gets the refresh button before super.onDestroy tears down the fragment.
        FragmentUtils.detailOnDestroy(this, refreshButton);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        FragmentUtils.fragmentOnDestroyView(this);
        super.onDestroyView();
    }

    @Override
    public void updateActualWishlistItemDataSource() {
        FragmentUtils.updateActualWishlistItemDataSource(this);
    }

    @Override
    public TCGWishlistItem getItem() {
        return item;
    }

    @Override
    public boolean updateActualWishlistItemFromView() {
        return FragmentUtils.updateActualWishlistItemFromView(this);
    }

    @Override
    public void refreshCard(){
        FragmentUtils.refreshCard(this);
    }

    @Override
    public void updateActualWishlistViewAllStores() {
        // getView() returns null outside the period between onCreateView and onDestroyView, and
        // that null is passed on to the helper.
        FragmentUtils.actualWishlistViewAllStores(getView(), item, this);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        TCGFragmentUtils.setRefreshEnabled(enabled, refreshButton);
    }

    @Override
    public TCGCardHolder getCard(List<? extends TCGCardHolder> cards) {
        return TCGFragmentUtils.getCard(cards, this);
    }

    @Override
    public void shareCard() {
        try {
            FragmentUtils.shareCard(this);
        }catch(Exception e){
            LoggerMTGWishlist.error("Error sharing item", e);
        }
    }

    @Override
    public void onCreateDBFinished(){
        // A null bundle means no saved instance state is restored on this reload.
        FragmentUtils.initDetail(this, null);
    }

    @Override
    public ImageView getImageView(){
        return FragmentUtils.getImageView(this);
    }

    @Override
    public void setRefreshActivity(AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity) {
        this.refreshActivity = refreshActivity;
    }

    @Override
    public long getItemId() {
        return mItemId;
    }

    @Override
    public void setItemId(long mItemId) {
        this.mItemId = mItemId;
    }

    @Override
    public void setItem(TCGWishlistItem item) {
        this.item = item;
    }

    @Override
    public AsyncTask<TCGWishlistItem, CardStore, String> getRefreshActivity() {
        return refreshActivity;
    }

    @Override
    public MenuItem getMenuItem() {
        return refreshButton;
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
    public void setCardHolder(TCGCardHolder cardHolder) {
        this.cardHolder = cardHolder;
    }

    @Override
    public TCGMasterDetailActivity getMasterDetailActivity() {
        // Throws ClassCastException if the host activity does not implement
        // TCGMasterDetailActivity, and returns null while the fragment is detached.
        return (TCGMasterDetailActivity) getActivity();
    }

    @Override
    public List<TCGWishlistItem> getItems() {
        return FragmentUtils.getItems(this);
    }

    @Override
    public boolean isHasBeenAdded() {
        return hasBeenAdded;
    }

    @Override
    public void setHasBeenAdded(boolean hasBeenAdded) {
        this.hasBeenAdded = hasBeenAdded;
    }

    @Override
    public void setCardName(String cardName, String expansionSet, boolean init) {
        // The name is stored even when init is false; the expansion set is only used when a load
        // is started.
        this.cardName = cardName;
        if(init){
            // Both ids are -1, so the card is identified by its name and expansion set alone.
            FragmentUtils.initDetailFromData(-1, this, -1, cardName, expansionSet);
        }
    }

    @Override
    public String getCardName(){
        // Never returns null: an unset name is reported as an empty string.
        return cardName !=null ? cardName : "";
    }

    @Override
    public void setCardHolderId(long id, boolean init) {
        // The id is recorded first so getCardHolderId reflects it before any load runs.
        mCardHolderId = id;
        if(init){
            // Loads by holder id, with -1 as the card id and null for the name and expansion set.
            FragmentUtils.initDetailFromData(-1, this, id, null, null);
        }
    }

    @Override
    public long getCardHolderId() {
        return mCardHolderId;
    }

    @Override
    public void cancelRefreshActivity(){
        FragmentUtils.cancelRefreshActivity(this);
    }
}
