/*
 * Hosts the wishlist list and, on wide layouts, a detail pane, handing most lifecycle, menu, cache
 * and result work to ActivityUtils and TCGActivityUtils with itself as the argument. onCreate
 * registers an export and an import permission launcher for each ImportExportMode, and
 * launchExport or launchImport later use them to ask for a permission. The grant callback then
 * starts the export or the import activity. The helpers share this activity's state through its
 * getters and setters: the two-pane flag, the filter and refresh menu items and the ActivityState.
 */
package com.brilara.mtgwishlist.lib;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.io.CsvReaderWriter;
import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.lib.model.utils.GoogleAnalyticsMTGWishlistUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.ActivityState;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.log.UtilsLogger;


import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MasterFragmentListActivity extends ComponentActivity implements TCGMasterActivity {

	private static final String TAG = MasterFragmentListActivity.class.getName();

	/**
	 * True when list and detail are shown side by side; changed only through setTwoPane, and it
	 * decides whether getDetailFragmentImpl looks for a detail fragment at all.
	 */
	private boolean mTwoPane;
	private MenuItem filterMenuItem, refreshMenuItem;
	/**
	 * Starts as a fresh ActivityState, so getActivityState returns a non-null value unless
	 * setActivityState is given null.
	 */
	private ActivityState activityState = new ActivityState();

	/**
	 * Both maps get one launcher for every ImportExportMode in onCreate; launchExport and
	 * launchImport read them, so calling those before onCreate has run would get null from the
	 * map.
	 */
	private Map<ImportExportMode, ActivityResultLauncher<String>> requestPermissionLauncherExport = new HashMap<>();
	private Map<ImportExportMode, ActivityResultLauncher<String>> requestPermissionLauncherImport = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.masterOnCreateActivity(this, savedInstanceState);

		//Permission launchers for export and import of each mode
		Arrays.stream(ImportExportMode.values())
				.forEach(importExportMode -> {
					// Registration happens inside onCreate because AndroidX requires
					// registerForActivityResult to be called before the activity is started;
					// registering later throws IllegalStateException.
					ActivityResultLauncher<String> requestPermissionLauncher =
							registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
						// On a grant the export is tracked and then started with the mode's enum
						// name; on a denial only a warning is logged and nothing else happens.
						if (granted) {
							UtilsLogger.debug(TAG, "Starting export");
							GoogleAnalyticsMTGWishlistUtils.trackExportEvent(this, importExportMode);
							ActivityUtils.startExport(this, importExportMode.name());
						} else {
							UtilsLogger.warning(TAG, "Permission denied for export: " + importExportMode);
						}
					});
					requestPermissionLauncherExport.put(importExportMode, requestPermissionLauncher);

					// The variable is reused for the import launcher; the export launcher is
					// already stored in its map, so nothing is lost by overwriting it.
					requestPermissionLauncher =
							registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
						if (granted) {
							UtilsLogger.debug(TAG, "Starting import");
							GoogleAnalyticsMTGWishlistUtils.trackImportEvent(this, importExportMode);
							// The import activity of the mode receives the file CsvReaderWriter
							// reports as the export file, as a file Uri with ACTION_VIEW, plus the
							// mode name under IMPORT_EXPORT_MODE; its result comes back through
							// onActivityResult with REQUEST_CODE_IMPORT.
							File exportFile = CsvReaderWriter.getExportFile();
							Intent intent = new Intent(this, importExportMode.getImportClass());
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.fromFile(exportFile));
							intent.putExtra("IMPORT_EXPORT_MODE", importExportMode.name());
							startActivityForResult(intent, ConstantsUtils.REQUEST_CODE_IMPORT);
						} else {
							UtilsLogger.warning(TAG, "Permission denied for import: " + importExportMode);
						}
					});
					requestPermissionLauncherImport.put(importExportMode, requestPermissionLauncher);
				});

	}

	public void launchExport(ImportExportMode importExportMode) {
		// Every mode asks for write storage access; the export itself starts only in the grant
		// callback registered in onCreate.
		requestPermissionLauncherExport.get(importExportMode).launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public void launchImport(ImportExportMode importExportMode) {
		// Example: a mode whose import class is ImportFileActivity requests READ_EXTERNAL_STORAGE,
		// and a mode with any other import class requests INTERNET.
		String permission = Manifest.permission.INTERNET;
		if (ImportFileActivity.class.equals(importExportMode.getImportClass())) {
			permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		}
		requestPermissionLauncherImport.get(importExportMode).launch(permission);
	}

	@Override
	protected void onDestroy() {
		// Helper failures are caught and logged so that super.onDestroy still runs; Android throws
		// if an activity's onDestroy skips the super call.
		try {
			TCGActivityUtils.onDestroyActivity(this);
			TCGActivityUtils.masterOnDestroy(this);
		} catch (Exception e) {
			LoggerMTGWishlist.debug("Error destroying activity");
		}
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

	/**
	 * Called when the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id, String name, String expansionSet) {
		ActivityUtils.masterOnItemSelected(this, id, name, expansionSet, -1);
	}

	public void notifyItemChanged() {
		TCGActivityUtils.notifyItemChanged(this);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		TCGActivityUtils.addBitmapToMemoryCache(this, key,
				bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return TCGActivityUtils.getBitmapFromMemCache(this, key);
	}

	public Bitmap removeBitmapFromMemCache(String key) {
		return TCGActivityUtils.removeBitmapFromMemCache(this, key);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return TCGActivityUtils.masterDetailOnCreateOptionsMenu(this, menu);
    }

	@Override
	public boolean superOnCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

    public void setRefreshEnabled(final boolean enabled) {
		TCGActivityUtils.setRefreshEnabled(this, enabled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Any exception from the helper is logged and the method falls through to false, which
			// tells Android the item was not handled.
			return ActivityUtils.masterOnOptionsItemSelectedAction(this, item);
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error on menu select", e);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All results, including REQUEST_CODE_IMPORT from the import launcher, are routed to
		// ActivityUtils.masterOnResult.
		ActivityUtils.masterOnResult(requestCode, resultCode, data, this);
	}

	public void setActivateOnItemClick(boolean value) {
		TCGActivityUtils.setActivateOnItemClick(this, value);
	}

	@Override
	public void onCreateDBFinished() {
		try {
			TCGActivityUtils.masterOnCreateDBFinished(this);
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error on create db finished", e);
		}
	}

	/**
	 * Returns the refresh item, the same field getRefreshMenuItem returns.
	 */
	public MenuItem getMenuItem() {
		return refreshMenuItem;
	}

	@Override
	public void setTwoPane(boolean mTwoPane) {
		this.mTwoPane = mTwoPane;
	}

	@Override
	public boolean isTwoPane() {
		return mTwoPane;
	}

	@Override
	public MenuItem getFilterMenuItem() {
		return filterMenuItem;
	}

	@Override
	public MenuItem getRefreshMenuItem() {
		return refreshMenuItem;
	}

	public void setFilterMenuItem(MenuItem filterMenuItem) {
		this.filterMenuItem = filterMenuItem;
	}

	public void setRefreshMenuItem(MenuItem refreshMenuItem) {
		this.refreshMenuItem = refreshMenuItem;
	}

	public TCGMasterFragment getMasterFragmentImpl() {
		// Searches first by the "MasterFragment" tag that startPreferredListFragment assigns, then
		// by the R.id.listFragment id; returns null if neither finds a fragment or if a lookup or
		// the cast throws.
		WishlistFragmentListMaster fragment = null;
		try {
			fragment = (WishlistFragmentListMaster) getFragmentManager()
					.findFragmentByTag("MasterFragment");
			if (fragment == null) {
				fragment = (WishlistFragmentListMaster) getFragmentManager()
						.findFragmentById(R.id.listFragment);
				if (fragment == null) {
					LoggerMTGWishlist
							.warning("Fragment " + R.id.listFragment
									+ " (MasterFragment) not found");
				} else {
					LoggerMTGWishlist.debug("Fragment " + R.id.listFragment
							+ " found");
				}
			} else {
				LoggerMTGWishlist.debug("Fragment MasterFragment found");
			}
		} catch (Exception e) {
			return null;
		}
		return fragment;
	}

	public TCGDetailFragment getDetailFragmentImpl() {
		// The "DetailFragment" tag is searched only in two-pane mode; in single-pane mode the
		// method returns null without touching the fragment manager.
		TCGDetailFragment detailFragment = null;
		if (mTwoPane) {
			detailFragment = (WishlistFragmentDetail) getFragmentManager()
					.findFragmentByTag("DetailFragment");
		}
		return detailFragment;
	}

	public void startDetailFragment(final TCGDetailFragment detailFragment) {
		// The cast requires an android.app.Fragment such as WishlistFragmentDetail; the fragment
		// replaces whatever is in item_detail_container under the tag getDetailFragmentImpl
		// searches for.
		Fragment fragment = (Fragment) detailFragment;
		getFragmentManager().beginTransaction()
				.replace(R.id.item_detail_container, fragment, "DetailFragment")
				.commit();
	}

	@Override
	public ActivityState getActivityState() {
		return activityState;
	}

	public void setActivityState(ActivityState activityState) {
		this.activityState = activityState;
	}

	@Override
	public void startPreferredListFragment() {
		ActivityUtils.startPreferredListFragment(this);
	}

	@Override
	public void startPreferredListFragment(Bundle fragmentArguments, String title) {
		try {
			// Each call replaces the content frame with a new list fragment under the tag
			// getMasterFragmentImpl tries first, carrying the given arguments.
			Fragment fragment = new WishlistFragmentListMaster();
			fragment.setArguments(fragmentArguments);
			getFragmentManager().beginTransaction()
					.replace(R.id.main_list_content_frame, fragment, "MasterFragment")
					.commit();
			// A null or empty title leaves the current title unchanged.
			if (title != null && title.length() > 0) {
				setTitle(title);
			}
		} catch (Exception e) {
			// Errors from building or committing the transaction are logged, not thrown.
			UtilsLogger.warning("MasterFragment",
					"Error startPreferredListFragment", e);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
