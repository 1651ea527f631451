/*
 * Base for the app's plain activities: where the action menu is available it shows the action bar
 * up arrow and makes the home item close the activity. It also reports each lifecycle step to
 * TCGActivityUtils. Creation is reported from setContentView rather than onCreate, so a subclass
 * that never sets a layout is never reported as created. Destroy is reported before the superclass
 * runs; every other step is reported after it.
 */
package com.brilara.tcgutils.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.utils.CompatibilityUtils;

public abstract class TCGActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (CompatibilityUtils.isActionMenuAvailable()) {
			ActionBar ab = getActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	/**
	 * Without the action menu, the home item goes to the superclass and does not close the
	 * activity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!CompatibilityUtils.isActionMenuAvailable()) {
			return super.onOptionsItemSelected(item);
		}

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		TCGActivityUtils.onCreateActivity(this);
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
}
