/*
 * Provides the same single-fragment detail host as DetailFragmentActivity, but on
 * ActionBarActivity and the support fragment manager, with a WishlistFragmentDetailSupport as the
 * content. The TCGDetailActivity methods let ActivityUtils and TCGActivityUtils run onCreate, the
 * options menu, back handling and the lifecycle callbacks, while calling back in to add the
 * fragment, find it, and store the refresh menu item and ActivityState. startFragment and
 * getDetailFragmentImpl must agree on the "DetailFragment" tag and on the support fragment type.
 */
package com.brilara.mtgwishlist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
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
public class DetailFragmentSupportActivity extends ActionBarActivity implements TCGDetailActivity {
	
	
	/**
	 * A new ActivityState per instance; the helpers read it through getActivityState and may
	 * replace it.
	 */
	private ActivityState activityState = new ActivityState ();
	/**
	 * The button for activating the refresh of this list.
	 */
	private MenuItem menuItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ActivityUtils.detailOnCreate receives this activity and the saved state to build the
		// detail screen.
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
		// The helper runs first; whether it succeeds or throws, the finally block still calls the
		// base back handling.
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

		// The cast and the manager must match startFragment: a support fragment added through
		// getSupportFragmentManager, or null if none was added yet.
		return
				(WishlistFragmentDetailSupport) 
				getSupportFragmentManager().findFragmentByTag
				("DetailFragment");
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
		// The same field backs getMenuItem and getRefreshMenuItem; it is null until the helper
		// stores an item.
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
		WishlistFragmentDetailSupport fragment = new WishlistFragmentDetailSupport();
		fragment.setArguments(arguments);
		// The fragment is added to item_detail_container with the tag getDetailFragmentImpl
		// searches for.
		getSupportFragmentManager().beginTransaction()
			.add(R.id.item_detail_container, fragment, "DetailFragment")
			.commit();
		
	}
	/* (non-Javadoc)
	 * @see com.brilara.tcgutils.utils.interfaces.TCGDetailActivity#superOnCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean superOnCreateOptionsMenu(Menu menu) {
		// Lets the shared helper invoke ActionBarActivity's own onCreateOptionsMenu without
		// calling back into this override.
		return super.onCreateOptionsMenu(menu);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// onDestroy informs the helper before super; start, stop, pause and resume call super
		// first.
		TCGActivityUtils.onDestroyActivity(this);
		super.onDestroy();
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		TCGActivityUtils.onStartActivity(this);
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		TCGActivityUtils.onStopActivity(this);
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		TCGActivityUtils.onPauseActivity(this);
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TCGActivityUtils.onResumeActivity(this);
	}
}
