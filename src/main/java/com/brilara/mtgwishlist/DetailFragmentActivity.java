/*
 * Hosts one wishlist detail fragment on the platform Activity and fragment manager. By
 * implementing TCGDetailActivity it lets the shared helpers in ActivityUtils and TCGActivityUtils
 * drive creation, the menu, back navigation and the lifecycle. Those helpers call back through the
 * interface: startFragment adds a WishlistFragmentDetail under the tag "DetailFragment", and
 * getDetailFragmentImpl looks it up by that same tag. The refresh menu item and the ActivityState
 * are held here so the helpers can read and replace them.
 */
package com.brilara.mtgwishlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.brilara.mtgwishlist.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.ActivityState;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;

/**
 * An activity holding only the detail fragment.
 *
 */
public class DetailFragmentActivity extends Activity implements TCGDetailActivity {

	/**
	 * Begins as a fresh ActivityState; helpers may swap it through setActivityState.
	 */
	private ActivityState activityState = new ActivityState ();
	/**
	 * The button for activating the refresh of this list.
	 */
	private MenuItem menuItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup is delegated to ActivityUtils.detailOnCreate, which receives the saved state and
		// this interface.
		ActivityUtils.detailOnCreate(this, savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return TCGActivityUtils.masterDetailOnCreateOptionsMenu(this, menu);
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed sits in finally, so back navigation still happens when the helper
		// throws; the exception is only logged.
		try {
			TCGActivityUtils.detailOnBackPressed(this);
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error pressing back", e);
		} finally {
			super.onBackPressed();	
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActivityUtils.detailOnOptionsItemSelected(this, item);
	}

	/* (non-Javadoc)
	 * @see com.brilara.tcgutils.utils.interfaces.TCGDetailActivity#getDetailFragmentImpl()
	 */
	@Override
	public TCGDetailFragment getDetailFragmentImpl() {

		// Returns null until startFragment has added a fragment; the tag must stay identical in
		// both methods.
		return (WishlistFragmentDetail) getFragmentManager().findFragmentByTag("DetailFragment");
	}
	/* (non-Javadoc)
	 * @see com.brilara.tcgutils.utils.interfaces.TCGDetailActivity#onCreateDBFinished()
	 */
	@Override
	public void onCreateDBFinished() {
		TCGActivityUtils.detailOnCreateDBFinished(this);
	}
	/* (non-Javadoc)
	 * @see com.brilara.tcgutils.utils.interfaces.TCGDetailActivity#setRefreshEnabled(boolean)
	 */
	@Override
	public void setRefreshEnabled(boolean isEnabled) {
		TCGActivityUtils.setRefreshEnabled(this, isEnabled);
	}

	@Override
	public MenuItem getMenuItem() {
		// getMenuItem and getRefreshMenuItem return the same field, which is null until
		// setRefreshMenuItem is called.
		return menuItem;
	}

	@Override
	public void setRefreshMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}

	@Override
	public MenuItem getRefreshMenuItem() {
		return menuItem;
	}
	/* (non-Javadoc)
	 * @see com.brilara.tcgutils.utils.interfaces.TCGDetailActivity#getActivity()
	 */
	@Override
	public Activity getActivity() {
		return this;
	}
	/* (non-Javadoc)
	 * @see com.brilara.tcgutils.utils.interfaces.TCGDetailActivity#getActivityState()
	 */
	@Override
	public ActivityState getActivityState() {
		return activityState;
	}
	/* (non-Javadoc)
	 * @see com.brilara.tcgutils.utils.interfaces.TCGDetailActivity#setActivityState(com.brilara.tcgutils.model.ActivityState)
	 */
	@Override
	public void setActivityState(ActivityState activityState) {
		this.activityState = activityState;

	}
	/* (non-Javadoc)
	 * @see com.brilara.tcgutils.utils.interfaces.TCGDetailActivity#startFragment(android.os.Bundle)
	 */
	@Override
	public void startFragment(Bundle arguments) {
		WishlistFragmentDetail fragment = new WishlistFragmentDetail();
		fragment.setArguments(arguments);
		// Uses add, not replace, placing the fragment in item_detail_container under the lookup
		// tag.
		getFragmentManager().beginTransaction()
			.add(R.id.item_detail_container, fragment, "DetailFragment")
			.commit();
	}
	/* (non-Javadoc)
	 * @see com.brilara.tcgutils.utils.interfaces.TCGDetailActivity#superOnCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean superOnCreateOptionsMenu(Menu menu) {
		// Exposes the base menu behaviour, so the helper called from onCreateOptionsMenu can reach
		// it without calling back into that override.
		return super.onCreateOptionsMenu(menu);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The helper is told about destruction before super runs; the other lifecycle callbacks
		// notify it after super.
		TCGActivityUtils.onDestroyActivity(this);
		super.onDestroy();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		TCGActivityUtils.onStartActivity(this);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		TCGActivityUtils.onStopActivity(this);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		TCGActivityUtils.onPauseActivity(this);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TCGActivityUtils.onResumeActivity(this);
	}
}
