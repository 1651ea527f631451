/*
 * Entry activity that sets up analytics, crash reporting and the affiliate API, and opens the card
 * database. It loads currency rates and refreshes them in the background when they are stale, then
 * hands over to the master list activity. If the database is being created, it shows the changelog
 * and waits for onCreateDBFinished before moving on. Otherwise it moves on at the end of onCreate.
 * startMasterActivity is the single exit path: it closes any changelog dialog and finishes this
 * activity.
 */
package com.brilara.mtgwishlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import com.amazon.device.associates.AssociatesAPI;
import com.bugsense.trace.BugSenseHandler;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.async.CheckCardValuesThreshold;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.activities.TCGActivity;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.utils.async.CurrencySaver;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.interfaces.ProgressBarCreateDB;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.DialogBuilder;

public class MainActivity extends TCGActivity implements ProgressBarCreateDB {

	/**
	 * Compile-time switch; StrictMode is set up only when it is true.
	 */
	private static final boolean DEVELOPER_MODE = false;

	protected static final String TAG = MainActivity.class.getName();

	/**
	 * Kept so startMasterActivity can close the changelog before leaving.
	 */
	private AlertDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_drawer_layout);

		GoogleAnalyticsUtils.gaOnCreate(this, getIntent());
		
		try {
			// A rejected key is only logged at debug level; any other failure is a warning, and
			// startup goes on either way.
			BugSenseHandler.initAndStartSession(this, getString(R.string.bugsense_api_key));
		} catch (IllegalArgumentException iae){
			LoggerMTGWishlist.debug("Error on BugSense key: "+iae.getMessage());
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error on BugSense Init", e);
		}

		try {
			AssociatesAPI.initialize(new AssociatesAPI.Config(getString(R.string.amazon_app_key), this));
		} catch(Exception e){
			UtilsLogger.warning(TAG, "Error initializating Amazon AssociatesAPI :"+e.getMessage(), e);
		}

		if (DEVELOPER_MODE) {
			setStrictMode();
		}
		
		// Initializes database if needed (try to use same object)
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(this, true);
		LoggerMTGWishlist.debug("Created dataSource: "+dataSource+" "+dataSource.isCreating());
		// The creation flag is read once and used both to show the changelog and to decide whether
		// to leave now or wait for the callback.
		boolean isCreating = dataSource.isCreating();

		if (isCreating) {
			dialog = DialogBuilder.showChangeLogIfNeeded(this);
		}

		checkVersions();

		// Check values
		CheckCardValuesThreshold.checkAllCardsInBackground();
		
		// Currencies
		try {
			Context context = MTGWishlist.getAppContext();
			// The divisors are set before the stored cross-rates are applied.
			TCGCurrency.setFromDollarToEuroDivisorCurrency(context);
			TCGCurrency.setFromCustomCurrencyToEuroDivisorCurrency(context);
			TCGCurrency.setCurrencyValuesFromStoredXref(context);

			// A new fetch runs only when the device is online and the stored rates are outdated;
			// otherwise the stored values stay in use.
			if (URLUtils.isOnline(this) && TCGWishlistPreferenceUtils.isCurrencyCheckOutdated(this)){
				CurrencySaver currencySaver = new CurrencySaver(context);
				currencySaver.execute();
			} else {
				LoggerMTGWishlist.debug("Device offline or not Outdated to check currencies");
			}

		} catch(Exception e){
			LoggerMTGWishlist.error("Error setting currencies: "+e.getMessage(), e);
		}

		// Start Activity if not create DB
		if (!isCreating) {
			startMasterActivity();
		}
	}

	public void startMasterActivity() {
		Intent startActivityIntent;
		
		if (!CompatibilityUtils.isFragmentAvailable()) {
			// Without fragment support, the support-library version of the master list is used.
			startActivityIntent = new Intent(this, MasterFragmentListSupportActivity.class);
		} else {
			startActivityIntent = new Intent(this, MasterFragmentListActivity.class);			
		}
		
		// Do not add to stack
		startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// If dialog on screen
		if (dialog != null){
			try {
				// Dismissing can throw if the dialog's window is gone, so the error is logged and
				// the switch goes ahead.
				dialog.dismiss();
			} catch (Exception e){
				UtilsLogger.warning(TAG, "Error dismissing dialog, probably not attached to root: "+e.getMessage(), e);
			}
		}
		
		startActivity(startActivityIntent);
		// Finishing removes this entry activity, so back does not return to it.
		finish();
	}

	private void setStrictMode() {
		// The thread policy logs network access on the main thread and flashes the screen. The VM
		// policy kills the process on leaked SQLite objects.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectNetwork().penaltyLog().penaltyFlashScreen().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
	}

	private void checkVersions() {
		try {
			Context context = MTGWishlist.getAppContext();

			int currentVersionCode = VersionUtils.getApplicationVersionCode(context);
			int previousStoredVersionCode = VersionUtils.getStoredApplicationVersionCode(context);

			// For example, stored 15 and current 20: 15 < 20 and 15 <= 16, so the custom currency
			// is set from the locale. Stored 17 or higher changes nothing.
			if (previousStoredVersionCode < currentVersionCode){
				// Upgrading from version 16 or older: set custom currency from locale
				if (previousStoredVersionCode <= 16){
					TCGCurrency.setCustomCurrencyFromLocale(context);
				}
			}

		} catch (Exception e){
			LoggerMTGWishlist.error("Error checking versions", e);
		}
	}

	@Override
	public void onCreateDBFinished() {
		// After saving open list activity
		startMasterActivity();
	}
}
