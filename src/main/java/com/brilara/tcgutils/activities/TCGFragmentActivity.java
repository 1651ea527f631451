/*
 * Fragment-based counterpart of TCGActivity, with the same up-arrow setup and the same lifecycle
 * reporting to TCGActivityUtils. Unlike TCGActivity, the home item closes the activity whether or
 * not the action menu is available. Failures during action bar setup or item handling are logged
 * instead of propagating.
 */
package com.brilara.tcgutils.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.log.UtilsLogger;

public abstract class TCGFragmentActivity extends FragmentActivity {
	/**
	 * Subclasses that use this protected tag log under this class's name, not their own.
	 */
	protected static final String TAG = TCGFragmentActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActionBar can return null for a FragmentActivity; the resulting exception is caught
		// and logged at debug level, and creation carries on.
		try {
			if (CompatibilityUtils.isActionMenuAvailable()) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception e) {
			UtilsLogger.debug(TAG, "Error on getActionBar()", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// If handling the item throws, the error is logged and the superclass handler decides the
		// result.
		try {
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				finish();
				return true;
			}
		} catch (Throwable e) {
			UtilsLogger.error(TAG, "Error going back: " + e.getMessage(), e);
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
