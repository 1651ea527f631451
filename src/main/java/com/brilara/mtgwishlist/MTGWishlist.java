/*
 * Holds the process-wide application context, a debug flag read from resources, and helpers for
 * reading this package's version and edition. onCreate stores the context in a static field, so
 * getAppContext, getApplicationVersion, getApplicationVersionCode and isFreeMode work only after
 * the platform has created the Application. It also registers one battery receiver for the low and
 * okay broadcasts.
 */
package com.brilara.mtgwishlist;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.receiver.BatteryReceiver;
import com.brilara.utils.VersionUtils;

public class MTGWishlist extends Application {

	private static final String PRO_PACKAGE_SIGNATURE = "com.brilara.mtgwishlist.pro";
	private static final String PRO_PACKAGE_SIGNATURE2 = "com.brilara.mtgwishlist.pro2";
	
	private static Context context;
	/**
	 * Stays false if the resource lookup in onCreate throws.
	 */
	private static boolean isDebug = false;
	
	@Override
    public void onCreate(){
        super.onCreate();
        MTGWishlist.context = getApplicationContext();
        try{
	        // Any failure here is logged and leaves isDebug at its false default.
	        isDebug = context.getResources().getBoolean(R.bool.debuggable);
        } catch (Exception e){
        	LoggerMTGWishlist.error("ACRA Init error", e);
        }
        
        try {
            /** register the low battery receiver */
            final BatteryReceiver rec = new BatteryReceiver();
            // One receiver instance gets both the battery-low and the battery-okay broadcasts.
            registerReceiver(rec, new IntentFilter(Intent.ACTION_BATTERY_LOW));
            registerReceiver(rec, new IntentFilter(Intent.ACTION_BATTERY_OKAY));
         } catch (final Exception e) {
        	 LoggerMTGWishlist.error("Error registering Receivers: "+e.getMessage(), e);
         };
    }

	public static Context getAppContext(){
		return MTGWishlist.context;
	}	
	
	/**
	 * Returns the manifest version name, or the empty string if the package lookup throws.
	 */
	public static String getApplicationVersion(){
		String version = "";
		PackageManager pm = context.getPackageManager();

		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
        	LoggerMTGWishlist.warning(e);
		}
		
		return version;
	}
	
	/**
	 * Returns the manifest version code, or 0 if the package lookup throws.
	 */
	public static int getApplicationVersionCode(){
		int version = 0;
		PackageManager pm = context.getPackageManager();

		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionCode;
		} catch (Exception e) {
			LoggerMTGWishlist.warning(e);
		}
		
		return version;
	}
	
	public static boolean isFreeMode(){
		return VersionUtils.isFreeMode(getAppContext());
	}
	
	/**
	 * True only when the given context's package and the fixed package name have matching signing
	 * certificates; checkSignatures gives a non-match result when that package is not installed.
	 */
	public static boolean isLiteInstalled(Context context){
		PackageManager pm = context.getPackageManager();
		int res = pm.checkSignatures(context.getPackageName(), "com.brilara.mtgwishlist");
		return res == PackageManager.SIGNATURE_MATCH;
	}
	
	public static boolean isDebug() {
		return isDebug;
	}
	
}
