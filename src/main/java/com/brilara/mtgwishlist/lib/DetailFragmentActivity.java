/*
 * Hosts a single WishlistFragmentDetail and hands menu, back-button, database-ready and refresh
 * handling to ActivityUtils and TCGActivityUtils through the TCGDetailActivity interface. The
 * helpers keep their per-screen data here: the refresh MenuItem and an ActivityState, both exposed
 * through getters and setters. startFragment adds the fragment under the tag "DetailFragment",
 * which getDetailFragmentImpl later looks up, so startFragment must run before the detail fragment
 * can be found.
 */
package com.brilara.mtgwishlist.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.ActivityState;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;

/**
 * This activity holds the WishlistFragmentDetail.
 */
public class DetailFragmentActivity extends Activity implements
		TCGDetailActivity {

	/**
	 * Set by the helpers through setRefreshMenuItem; getMenuItem and getRefreshMenuItem both
	 * return it, and it is null until set.
	 */
	private MenuItem refreshButton;
	private ActivityState activityState = new ActivityState();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.detailOnCreate(this,savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return TCGActivityUtils.masterDetailOnCreateOptionsMenu(this, menu);
	}

	@Override
	public void onBackPressed() {
		try {
			// super.onBackPressed runs in finally, so the screen still goes back when the helper
			// throws; the exception is only logged.
			TCGActivityUtils.detailOnBackPressed(this);
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error pressing back", e);
		} finally {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActivityUtils.detailOnOptionsItemSelected(this,item);
	}
	
	@Override
	public void onCreateDBFinished() {
		TCGActivityUtils.detailOnCreateDBFinished(this);
	}

	@Override
	public void setRefreshEnabled(boolean enabled) {
		TCGActivityUtils.setRefreshEnabled(this, enabled);
	}
	
	@Override
	protected void onDestroy() {
		TCGActivityUtils.onDestroyActivity(this);
		super.onDestroy();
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
	public TCGDetailFragment getDetailFragmentImpl() {
		// findFragmentByTag returns null before startFragment has added the fragment, and this
		// method then returns null too.
		return (WishlistFragmentDetail)getFragmentManager().findFragmentByTag(
				"DetailFragment");
	}
	
	@Override
	public MenuItem getMenuItem() {
		return refreshButton;
	}

	@Override
	public void setRefreshMenuItem(MenuItem item) {
		refreshButton = item;
	}

	@Override
	public MenuItem getRefreshMenuItem() {
		return refreshButton;
	}

	@Override
	public void startFragment(Bundle arguments) {
		WishlistFragmentDetail fragment = new WishlistFragmentDetail();
		fragment.setArguments(arguments);
		getFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment, "DetailFragment").commit();
	}
	
	@Override
	public boolean superOnCreateOptionsMenu(Menu menu) {
		// Exposes the base Activity menu creation so helpers called from onCreateOptionsMenu can
		// use it without recursing into the override.
		return super.onCreateOptionsMenu(menu);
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
	public Activity getActivity() {
		return this;
	}
}
