/*
 * Plays the same master list and detail host role on ActionBarActivity, using the support library
 * FragmentManager and the support versions of the list and detail fragments. Lifecycle, menu,
 * cache and result handling are forwarded to ActivityUtils and TCGActivityUtils with this activity
 * as context. Those helpers share the pane flag, menu items and ActivityState held here through
 * the interface accessors. The list and detail fragments are placed under the tags
 * "MasterFragment" and "DetailFragment", the same keys the lookup methods use.
 */
package com.brilara.mtgwishlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.brilara.mtgwishlist.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.ActivityState;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.log.UtilsLogger;

public class MasterFragmentListSupportActivity extends ActionBarActivity implements TCGMasterActivity{

    /**
     * Written only by setTwoPane; until a helper sets it, the activity counts as single-pane and
     * has no detail fragment.
     */
    private boolean mTwoPane;
    /**
     * One field serves both getMenuItem and getRefreshMenuItem, and it stays null until
     * setRefreshMenuItem is called.
     */
    private MenuItem refreshMenuItem;
    private MenuItem filterMenuItem;
    /**
     * Initialised eagerly so that helpers calling getActivityState early get an object rather than
     * null.
     */
    private ActivityState activityState = new ActivityState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper runs after the required super call; the bundle is null on first creation and
        // carries saved state after recreation.
        ActivityUtils.masterOnCreateActivity(this, savedInstanceState);
    }

    @Override
    protected void onStart(){
        super.onStart();
        TCGActivityUtils.onStartActivity(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        TCGActivityUtils.onStopActivity(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        TCGActivityUtils.onPauseActivity(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        TCGActivityUtils.onResumeActivity(this);
    }

    @Override
    protected void onDestroy(){
        // The two teardown helpers run in order, and an exception in the first one means the
        // second is not reached.
        try{
            TCGActivityUtils.onDestroyActivity(this);
            TCGActivityUtils.masterOnDestroy(this);
        }catch(Exception e){
            // Only a debug message is written; the caught exception is not logged.
            LoggerMTGWishlist.debug("Error destroying activity");
        }
        // Reached on both success and failure, because Android requires super.onDestroy to be
        // called.
        super.onDestroy();
    }

    /**
     * Callback indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id, String cardName, String expansionSet) {
        // The selection is forwarded with -1L as the last argument; the list supplies only the id,
        // name and expansion set.
        ActivityUtils.masterOnItemSelected(this, id, cardName, expansionSet, -1L);
    }

    @Override
    public void notifyItemChanged() {
        TCGActivityUtils.notifyItemChanged(this);
    }

    @Override
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        TCGActivityUtils.addBitmapToMemoryCache(this, key, bitmap);
    }

    @Override
    public Bitmap getBitmapFromMemCache(String key) {
        return TCGActivityUtils.getBitmapFromMemCache(this, key);
    }

    @Override
    public Bitmap removeBitmapFromMemCache(String key) {
        return TCGActivityUtils.removeBitmapFromMemCache(this, key);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built by the helper, which may fall back to the ActionBarActivity default
        // through superOnCreateOptionsMenu.
        return TCGActivityUtils.masterDetailOnCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean superOnCreateOptionsMenu(Menu menu) {
        // Lets helper code invoke the superclass menu creation, which is otherwise reachable only
        // via super from this class.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        TCGActivityUtils.setRefreshEnabled(this, enabled);
    }

    /**
     * Listener for onClick in Action Bar
     * @param item on click item
     * @return true if it has pressed a known button, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        // An exception thrown while handling the item is logged and turned into false, meaning the
        // item was not handled.
        try{
            value = ActivityUtils.masterOnOptionsItemSelectedAction(this, item);
        }catch(Exception e){
            LoggerMTGWishlist.warning("Error on menu select", e);
            value = false;
        }
        return value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and data intent all go straight to the helper, along with
        // this activity.
        ActivityUtils.masterOnResult(requestCode, resultCode, data, this);
    }

    @Override
    public void setActivateOnItemClick(boolean b){
        TCGActivityUtils.setActivateOnItemClick(this, b);
    }

    @Override
    public void onCreateDBFinished() {
        try{
            // A helper failure after database creation is logged as a warning instead of being
            // rethrown.
            TCGActivityUtils.masterOnCreateDBFinished(this);
        }catch(Exception e){
            LoggerMTGWishlist.warning("Error on create db finished", e);
        }
    }

    @Override
    public android.view.MenuItem getMenuItem() {
        return refreshMenuItem;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setTwoPane(boolean twoPane) {
        mTwoPane = twoPane;
    }

    @Override
    public boolean isTwoPane() {
        return mTwoPane;
    }

    @Override
    public android.view.MenuItem getFilterMenuItem() {
        return filterMenuItem;
    }

    @Override
    public android.view.MenuItem getRefreshMenuItem() {
        return refreshMenuItem;
    }

    @Override
    public void setFilterMenuItem(android.view.MenuItem item) {
        filterMenuItem = item;
    }

    @Override
    public void setRefreshMenuItem(android.view.MenuItem item) {
        refreshMenuItem = item;
    }

    @Override
    public TCGMasterFragment getMasterFragmentImpl() {
        WishlistFragmentListMasterSupport fragment;
        try{
            // Searches by the "MasterFragment" tag first, then by the layout id R.id.listFragment.
            // Any exception, such as a failed cast when another fragment type is found, is
            // swallowed and returns null.
            fragment = (WishlistFragmentListMasterSupport) getSupportFragmentManager().findFragmentByTag("MasterFragment");
            if(fragment == null) {
                fragment = (WishlistFragmentListMasterSupport) getSupportFragmentManager().findFragmentById(R.id.listFragment);
                if(fragment == null) {
                    // R.id.listFragment prints as a raw integer in this message.
                    LoggerMTGWishlist.warning("Fragment " + R.id.listFragment + " (MasterFragment) not found");
                }else{
                    LoggerMTGWishlist.debug("Fragment " + R.id.listFragment + " found");
                }
            }else{
                LoggerMTGWishlist.debug("Fragment MasterFragment found");
            }
        }catch(Exception e){
            fragment = null;
        }
        return fragment;
    }

    @Override
    public TCGDetailFragment getDetailFragmentImpl() {
        // Single-pane mode always yields null; in two-pane mode the result is null when no
        // fragment is tagged "DetailFragment".
        return mTwoPane ? (WishlistFragmentDetailSupport)getSupportFragmentManager().findFragmentByTag("DetailFragment") : null;
    }

    @Override
    public void startDetailFragment(TCGDetailFragment detailFragment) {
        // The argument must be a support library Fragment; otherwise this cast throws, and nothing
        // here catches it.
        Fragment fragment = (Fragment) detailFragment;
        // replace swaps out the current detail content, and the tag makes it findable by
        // getDetailFragmentImpl once the asynchronous commit has run.
        getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment, "DetailFragment").commit();
    }

    @Override
    public ActivityState getActivityState() {
        return activityState;
    }

    @Override
    public void setActivityState(ActivityState activityState) {
        this.activityState = activityState;
    }

    @Override
    public void startPreferredListFragment() {
        ActivityUtils.startPreferredListFragment(this);
    }

    @Override
    public void startPreferredListFragment(Bundle args, String title) {
        try {
            // A new support list fragment is created on every call, with the given arguments set
            // before the transaction.
            WishlistFragmentListMasterSupport mCardsFragment = new WishlistFragmentListMasterSupport();
            mCardsFragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            // The tag must stay "MasterFragment" so that the first lookup in getMasterFragmentImpl
            // finds this fragment.
            fragmentManager.beginTransaction().replace(R.id.main_list_content_frame, mCardsFragment, "MasterFragment").commit();
            // The title is updated only for a non-empty string, and null is ignored.
            if(title != null && title.length() > 0){
                setTitle(title);
            }
        } catch(Exception e) {
            // The log message names the Support variant so it can be told apart from the framework
            // activity's message.
            UtilsLogger.warning("MasterFragment", "Error startPreferredListFragment Support", e);
        }
    }
}
