/*
 * Detail screen activity that delegates lifecycle callbacks, menu events and back navigation to
 * ActivityUtils and TCGActivityUtils, passing itself as the argument. It holds the refresh menu
 * item and an ActivityState, and the helpers read and replace both through the getters and setters
 * below. The detail fragment is added under the tag "DetailFragment" in startFragment and looked
 * up by that same tag in getDetailFragmentImpl, so the two strings must stay identical.
 */
package com.brilara.mtgwishlist.lib;

import android.app.Activity;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.ActivityState;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;

/**
 * An activity representing a single detail screen, built on the
 * support library fragments.
 * @see MasterFragmentListSupportActivity
 */

public class DetailFragmentSupportActivity extends AppCompatActivity implements TCGDetailActivity {

    /**
     * Null until setRefreshMenuItem is called; getMenuItem and getRefreshMenuItem both return this
     * same item.
     */
    private MenuItem refreshButton;
    /**
     * Starts non-null so the helpers can read it before any setActivityState call;
     * setActivityState can replace it.
     */
    private ActivityState activityState = new ActivityState();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the helper works on an initialised activity;
		// savedInstanceState is null on a fresh launch and non-null when Android recreates the
		// activity.
		ActivityUtils.detailOnCreate(this, savedInstanceState);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The helper builds the menu itself; superOnCreateOptionsMenu below lets it reach the base
		// AppCompatActivity implementation, which it cannot call directly.
		return TCGActivityUtils.masterDetailOnCreateOptionsMenu(this, menu);
	}

	/**
	 * Exit properly
	 */
	@Override
	public void onBackPressed() {
		// Avoid crashes while closing the activity
		try {
			// Any Exception from the helper is only logged, and the finally block still runs
			// super.onBackPressed, so the screen closes even when the helper fails.
			TCGActivityUtils.detailOnBackPressed(this);
		} catch (Exception e) {
			// In case of fail, log the error
			LoggerMTGWishlist.error("Error pressing back", e);
		} finally {
			super.onBackPressed();
		}
	}


	/**
	 * Delegates the handling of the selected menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Whether the menu item was handled is decided entirely by the helper's return value.
		return ActivityUtils.detailOnOptionsItemSelected(this, item);
	}

	/**
	 * The create of the DB finished, 
	 * Should load details
	 */
	@Override
	public void onCreateDBFinished() {
		// Called once the database creation reports it has finished; the loading is left to the
		// helper.
		TCGActivityUtils.detailOnCreateDBFinished(this);
	}

	/**
	 * Enable or disable the menu item Refresh.
	 * @param enabled true to enable the button, false to disable
	 */
	@Override
	public void setRefreshEnabled(boolean enabled) {
		TCGActivityUtils.setRefreshEnabled(this, enabled);
	}

	@Override
	protected void onDestroy() {
        // The helper runs before super.onDestroy, while the activity is not yet destroyed; the
        // start, stop, pause and resume hooks instead call super first.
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
		// Returns null when no fragment carries the tag, and throws ClassCastException if a
		// fragment of another type uses it.
		return (WishlistFragmentDetailSupport) getSupportFragmentManager().findFragmentByTag("DetailFragment");
	}

	@Override
	public MenuItem getMenuItem() {
		return refreshButton;
	}

	@Override
	public void setRefreshMenuItem(MenuItem refreshMenuItem) {
		this.refreshButton = refreshMenuItem;
	}

	@Override
	public MenuItem getRefreshMenuItem() {
		return refreshButton;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void startFragment(Bundle arguments) {
		// Creates a new WishlistFragmentDetailSupport for each call and gives it the caller's
		// Bundle as its arguments.
		WishlistFragmentDetailSupport fragment = new WishlistFragmentDetailSupport();
		fragment.setArguments(arguments);
		// This uses add rather than replace, so each call puts one more fragment into
		// item_detail_container. commit only schedules the transaction, so getDetailFragmentImpl
		// can return null until it has run.
		getSupportFragmentManager().beginTransaction()
		.add(R.id.item_detail_container, fragment,
				"DetailFragment").commit();

	}

    @Override
    public boolean superOnCreateOptionsMenu(Menu menu) {
        // Gives the helpers access to the base menu behaviour that onCreateOptionsMenu overrides.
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

}
