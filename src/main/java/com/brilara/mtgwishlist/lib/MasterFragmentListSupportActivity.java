/*
 * Activity for the list screen, which may also show a detail pane beside the list. It forwards
 * lifecycle, menu, item selection, activity results and bitmap caching to ActivityUtils and
 * TCGActivityUtils. It keeps the refresh and filter menu items, the two-pane flag and an
 * ActivityState for those helpers to use. The list fragment is placed in main_list_content_frame
 * under the tag "MasterFragment", and the detail fragment in item_detail_container under
 * "DetailFragment". getDetailFragmentImpl returns a fragment only while the two-pane flag is set.
 */
package com.brilara.mtgwishlist.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.ActivityState;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.log.UtilsLogger;

/**
 * Activity representing two pane UI for lists and details.
 * This activity makes use of the support library fragments.
 */
public class MasterFragmentListSupportActivity extends AppCompatActivity implements
TCGMasterActivity {

    /** Refresh Menu option */
    private MenuItem refreshMenuItem;
    /** Filter Menu option */
    private MenuItem filterMenuItem;
    /** Current status of the two pane UI */
    private boolean mTwoPane;
    /** Current status of the activity */
    private ActivityState activityState = new ActivityState();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate; savedInstanceState is null on a fresh launch.
		ActivityUtils.masterOnCreateActivity(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
        TCGActivityUtils.onStartActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
        TCGActivityUtils.onStopActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        TCGActivityUtils.onPauseActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        TCGActivityUtils.onResumeActivity(this);
	}

	@Override
	protected void onDestroy() {
        // Both cleanup calls share one try, so if onDestroyActivity throws, masterOnDestroy is
        // skipped. The exception itself is not logged. super.onDestroy sits after the catch and
        // runs in either case.
        try {
            TCGActivityUtils.onDestroyActivity(this);
            TCGActivityUtils.masterOnDestroy(this);
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error destroying activity");
        }
        super.onDestroy();
	}

	/**
	 * Called when the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id, String cardName, String expansionSet) {
        // Each selection is forwarded along with the fixed value -1L as the last argument.
        ActivityUtils.masterOnItemSelected(this, id, cardName, expansionSet, -1L);
	}

	@Override
	public void notifyItemChanged() {
        TCGActivityUtils.notifyItemChanged(this);
	}

	@Override
	public void addBitmapToMemoryCache(String key,
			Bitmap bitmap) {
        // Bitmaps are cached by string key through the helper; getBitmapFromMemCache and
        // removeBitmapFromMemCache use the same key.
        TCGActivityUtils.addBitmapToMemoryCache(this, key, bitmap);
	}

	@Override
	public Bitmap getBitmapFromMemCache(String key) {
		return TCGActivityUtils.getBitmapFromMemCache(this, key);
	}

	@Override
	public Bitmap removeBitmapFromMemCache(String key) {
		// Returns whatever the helper hands back for the removed key.
		return TCGActivityUtils.removeBitmapFromMemCache(this, key);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The helper builds the menu; superOnCreateOptionsMenu gives it the base implementation.
		return TCGActivityUtils.masterDetailOnCreateOptionsMenu(this, menu);
	}

    @Override
    public boolean superOnCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public void setRefreshEnabled(boolean enabled) {
		TCGActivityUtils.setRefreshEnabled(this, enabled);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to false, so if the helper throws, the item is reported as not handled and
		// Android goes on with its normal processing.
		boolean result = false;
		try {
			result = ActivityUtils.masterOnOptionsItemSelectedAction(this, item);

		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error on menu select", e);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        // Request code, result code and Intent are passed unchanged, with the activity as the last
        // argument.
        ActivityUtils.masterOnResult(requestCode, resultCode, data, this);
	}

	@Override
	public void setActivateOnItemClick(boolean activateOnItemClick) {
        TCGActivityUtils.setActivateOnItemClick(this, activateOnItemClick);
	}

	@Override
	public void onCreateDBFinished() {
        try {
            // A failure here is logged as a warning and swallowed, so the activity keeps running.
            TCGActivityUtils.masterOnCreateDBFinished(this);
        } catch(Exception e) {
            LoggerMTGWishlist.warning("Error on create db finished", e);
        }
	}

	@Override
	public MenuItem getMenuItem() {
		// Same field as getRefreshMenuItem.
		return refreshMenuItem;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void setTwoPane(boolean twoPane) {
		this.mTwoPane = twoPane;
	}

	@Override
	public boolean isTwoPane() {
		// False until setTwoPane is called, and getDetailFragmentImpl depends on it.
		return this.mTwoPane;
	}

	@Override
	public MenuItem getFilterMenuItem() {
		return filterMenuItem;
	}

	@Override
	public MenuItem getRefreshMenuItem() {
		return refreshMenuItem;
	}

	@Override
	public void setFilterMenuItem(MenuItem filterMenuItem) {
		this.filterMenuItem = filterMenuItem;
	}

	@Override
	public void setRefreshMenuItem(MenuItem refreshMenuItem) {
		this.refreshMenuItem = refreshMenuItem;
	}

	@Override
	public TCGMasterFragment getMasterFragmentImpl() {
		// The lookup first uses the "MasterFragment" tag set by startPreferredListFragment and
		// then falls back to the id R.id.listFragment. The log messages include the numeric id.
		// Any exception, such as a ClassCastException when the fragment found has another type,
		// makes the method return null.
		WishlistFragmentListMasterSupport listMasterFragmentSupport;
		try {
			listMasterFragmentSupport = (WishlistFragmentListMasterSupport) getSupportFragmentManager().findFragmentByTag("MasterFragment");
			if (listMasterFragmentSupport == null) {
				listMasterFragmentSupport = (WishlistFragmentListMasterSupport) getSupportFragmentManager().findFragmentById(R.id.listFragment);
				if (listMasterFragmentSupport == null) {
					LoggerMTGWishlist.warning("Fragment "+R.id.listFragment+" (MasterFragment) not found");
				} else {
					LoggerMTGWishlist.debug("Fragment "+R.id.listFragment+" found");
				}
			} else {
				LoggerMTGWishlist.debug("Fragment MasterFragment found");
			}
		} catch (Exception e) {
			listMasterFragmentSupport = null;
		}

		return listMasterFragmentSupport;
	}

	@Override
	public TCGDetailFragment getDetailFragmentImpl() {
		// In single-pane mode this is always null, even if a fragment with the tag exists.
		return mTwoPane ? (WishlistFragmentDetailSupport) getSupportFragmentManager().findFragmentByTag("DetailFragment") : null;
	}

	@Override
	public void startDetailFragment(TCGDetailFragment fragment) {
		// The argument must be an androidx Fragment, or this cast throws ClassCastException.
		// replace removes whatever is already in item_detail_container.
		Fragment fragmentImpl = (Fragment) fragment;
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.item_detail_container, fragmentImpl, "DetailFragment").commit();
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
		// The overload without arguments leaves the choice of fragment to ActivityUtils.
		ActivityUtils.startPreferredListFragment(this);
	}

	@Override
	public void startPreferredListFragment(Bundle args, String title) {
		try {
			// A new list fragment replaces the content frame under the tag that
			// getMasterFragmentImpl tries first. commit only schedules the change.
			Fragment fragment = new WishlistFragmentListMasterSupport();
			fragment.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
			.replace(R.id.main_list_content_frame,
					fragment, "MasterFragment").commit();

			// A null or empty title leaves the current title as it is.
			if (title != null && title.length() > 0) {
				setTitle(title);
			}
		} catch (Exception e) {
			// Failures are logged with the tag "MasterFragment" and not rethrown.
			UtilsLogger.warning("MasterFragment", "Error startPreferredListFragment Support", e);
		}
	}
}
