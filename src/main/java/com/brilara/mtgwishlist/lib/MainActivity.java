/*
 * Acts as the launch step. It sets the layout, starts analytics, crash reporting and the
 * associates SDK, opens the card database, runs one-time upgrade steps, starts a background
 * threshold check, and loads currency rates. It then forwards to MasterFragmentListActivity. If
 * the database is still being created, forwarding waits for onCreateDBFinished; otherwise it
 * happens at the end of onCreate. startMasterActivity dismisses any changelog dialog and finishes
 * this activity, so it leaves the back stack.
 */
package com.brilara.mtgwishlist.lib;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.amazon.device.associates.AssociatesAPI;
import com.bugsense.trace.BugSenseHandler;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.lib.model.utils.async.CheckCardValuesThreshold;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.activities.TCGActivity;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.utils.async.CurrencySaver;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.interfaces.ProgressBarCreateDB;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.DialogBuilder;

public class MainActivity extends TCGActivity implements ProgressBarCreateDB {

	protected static final String TAG = MainActivity.class.getName();
	/**
	 * Constant false, so setStrictMode is never called at run time.
	 */
	private static final boolean DEVELOPER_MODE = false;

	/**
	 * Set only while the database is being created, and dismissed in startMasterActivity.
	 */
	private AlertDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DEVELOPER_MODE) {
			setStrictMode();
		}

		setContentView(R.layout.main_drawer_layout);

		GoogleAnalyticsUtils.gaOnCreate(this, getIntent());

		// Failures in third-party setup are logged and swallowed so that startup always continues.
		try {
			BugSenseHandler.initAndStartSession(this, getString(R.string.bugsense_api_key));
		} catch (IllegalArgumentException e) {
			LoggerMTGWishlist.debug("Error on BugSense key: " + e.getMessage());
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error on BugSense Init", e);
		}

		try {
			AssociatesAPI.initialize(new AssociatesAPI.Config(getString(R.string.amazon_app_key), this));
		} catch (Throwable e) {
			UtilsLogger.warning(TAG, "Error initializing Amazon AssociatesAPI :" + e.getMessage(), e);
		}

		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(this, true);
		LoggerMTGWishlist.debug("Created dataSource: " + dataSource + " " + dataSource.isCreating());

		// Decides whether forwarding happens at the end of onCreate or later, in
		// onCreateDBFinished.
		boolean creating = dataSource.isCreating();

		if (creating) {
			dialog = DialogBuilder.showChangeLogIfNeeded(this);
		}

		checkVersions();

		// check if any of current limits has been trespassed
		CheckCardValuesThreshold.checkAllCardsInBackground();

		// check if currencies must be calculated

		try {
			Context appContext = MTGWishlist.getAppContext();
			// Rates are first set from stored values so that conversions work offline. A network
			// refresh through CurrencySaver runs only when the device is online and the last check
			// is outdated.
			TCGCurrency.setFromDollarToEuroDivisorCurrency(appContext);
			TCGCurrency.setFromCustomCurrencyToEuroDivisorCurrency(appContext);
			TCGCurrency.setCurrencyValuesFromStoredXref(appContext);
			if (URLUtils.isOnline(this) && TCGWishlistPreferenceUtils.isCurrencyCheckOutdated(this)) {
				new CurrencySaver(appContext).execute();
			} else {
				LoggerMTGWishlist.debug("Device offline or not Outdated to check currencies");
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error setting currencies: " + e.getMessage(), e);
		}

		if (!creating) {
			startMasterActivity();
		}
	}

	public void startMasterActivity() {
		Intent intent = new Intent(this, MasterFragmentListActivity.class);
		// Reuses an existing instance of the target instead of stacking a new one, and finish
		// below removes this launch screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				UtilsLogger.warning(TAG, "Error dismissing dialog, probably not attached to root: " + e.getMessage(), e);
			}
		}

		startActivity(intent);
		finish();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setStrictMode() {
		// Debug only. It logs and flashes on main-thread network access and kills the process on
		// leaked SQLite objects.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork()
				.penaltyLog().penaltyFlashScreen().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
				.penaltyDeath().build());			
	}

	private void checkVersions() {
		try {
			// TODO move to threads
			Context appContext = MTGWishlist.getAppContext();
			int newVersion = VersionUtils.getApplicationVersionCode(appContext);
			int oldVersion = VersionUtils.getStoredApplicationVersionCode(appContext);

			// Runs only when the stored version code is below the installed one. Each step runs
			// when the stored version is at or before the version named by its constant, so one
			// upgrade may apply several steps.
			if (oldVersion < newVersion) {
				// code for updating once
				if (oldVersion <= ConstantsUtils.VersionCode.AUTO_CURRENCY_CONVERSION) {
					TCGCurrency.setCustomCurrencyFromLocale(appContext);
				}
				if (oldVersion <= ConstantsUtils.VersionCode.MTG_LANGUAGE_PREFERENCES) {
					Language language = Language.getLanguageFromResource(appContext);
					// Example: a device resolving to a non-English language gets that language
					// enabled for search; EMPTY and ENGLISH leave settings unchanged.
					if (language != Language.EMPTY && language != Language.ENGLISH) {
						MTGWishlistPreferenceUtils.setCheckLanguageEnabled(language, true);
					}
				}
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error checking versions", e);
		}
	}

	@Override
	public void onCreateDBFinished() {
		// Called when database creation finishes, completing the forwarding that onCreate
		// deferred.
		startMasterActivity();
	}
}
