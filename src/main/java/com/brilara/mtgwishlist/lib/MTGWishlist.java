/*
 * Application subclass that stores the application context in a static field at startup, so that
 * static helpers can reach resources and package information without a Context parameter. It also
 * reads a debug flag from resources and registers one battery receiver for four system broadcasts.
 * Every static helper that calls getAppContext depends on onCreate having run first. The version
 * lookups return "" or 0 instead of throwing when the package query fails.
 */
package com.brilara.mtgwishlist.lib;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDexApplication;

import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.lib.receiver.BatteryReceiver;
import com.brilara.utils.VersionUtils;

public class MTGWishlist extends MultiDexApplication {
	private static final String PRO_PACKAGE_SIGNATURE = "com.brilara.mtgwishlist.pro";
	private static final String PRO_PACKAGE_SIGNATURE2 = "com.brilara.mtgwishlist.pro2";

	@Override
	public void onCreate() {
		super.onCreate();

		// This has to be set first, because the debug lookup just below and every static helper go
		// through getAppContext.
		MTGWishlist.context = getApplicationContext();

		try {
			// If reading the resource throws, the error is logged and isDebug keeps its default of
			// false.
			isDebug = getAppContext().getResources().getBoolean(R.bool.debuggable);
		} catch (Exception e) {
			LoggerMTGWishlist.error("ACRA Init error", e);
		}

        // A failure to register is logged and startup carries on without the battery receiver.
        try {
            BatteryReceiver receiver = new BatteryReceiver();

            // One receiver instance is registered under three filters so it gets the low and the
            // okay battery broadcasts and the power connected and disconnected ones.
            IntentFilter batteryLow = new IntentFilter(Intent.ACTION_BATTERY_LOW);
            registerReceiver(receiver, batteryLow);

            IntentFilter batteryOkay = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
            registerReceiver(receiver, batteryOkay);

            IntentFilter power = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            power.addAction(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(receiver, power);
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error registering Receivers: " + e.getMessage(), e);
        }

	}

    public static Context getAppContext() {
        return MTGWishlist.context;
    }

	/**
	 * Returns the versionName from this package's PackageInfo, or "" if the lookup throws.
	 */
	public static String getApplicationVersion() {
		PackageManager manager = getAppContext().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getAppContext().getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
            LoggerMTGWishlist.warning(e);
		}

		return "";
	}
	
	/**
	 * Returns the integer versionCode, or 0 if the package lookup throws.
	 */
	public static int getApplicationVersionCode() {
    	PackageManager manager = getAppContext().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getAppContext().getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
            LoggerMTGWishlist.warning(e);
		}

		return 0;
	}
	
	public static boolean isFreeMode() {
		return VersionUtils.isFreeMode(getAppContext());
	}
	
	public static boolean isLiteInstalled(Context context) {
	    // True only when the package com.brilara.mtgwishlist is installed and signed with
	    // the same certificate as this app.
	    boolean isLiteInstalled = context.getPackageManager().checkSignatures(context.getPackageName(), "com.brilara.mtgwishlist") == PackageManager.SIGNATURE_MATCH;
	    return isLiteInstalled;
	}

	/**
	 * Null until onCreate runs; it holds the application context, not an activity.
	 */
	private static Context context;
	
	/**
	 * Defaults to false and is set only by onCreate.
	 */
	private static boolean isDebug;
	
	public static boolean isDebug() {
	    return isDebug;
	}
}
