/*
 * Reads the installed version and compares it with a copy saved in default shared preferences to
 * detect upgrades. It also decides free or pro mode from a resource flag and a signature check,
 * and counts visits to offer a feedback dialog. isUpgrade keeps returning true until
 * updateStoredApplicationVersionCode saves the current code. All state lives under three
 * preference keys: APP_VERSION_CODE_TAG, COUNT_APP_VISITS and LEAVE_FEEDBACK_VISITED.
 */
package com.brilara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.DialogBuilder;

public class VersionUtils {
	protected static String TAG = VersionUtils.class.getName();
	
	/**
	 * Returns true if the app is upgraded from other app version, false otherwise
	 * @param context
	 * @return
	 */
	public static boolean isUpgrade(Context context) {
		// For an installed code of 12 and a stored code of 11 this is true; a fresh install also
		// gives true because the stored default is 0.
		return getApplicationVersionCode(context) != getStoredApplicationVersionCode(context);
	}
	
	/**
	 * Returns true if the pro version is installed, checking whether either of the
	 * configured pro packages is signed with the same certificate as this app.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isProInstalled(Context context) {
	    PackageManager packageManager = context.getPackageManager();
	    // A check passes only if the named pro package is installed and signed with the same
	    // certificate as this app; an uninstalled package gives SIGNATURE_UNKNOWN_PACKAGE, not a
	    // match.
	    return (packageManager.checkSignatures(context.getPackageName(), context.getString(R.string.pro_installed_check_signature)) == PackageManager.SIGNATURE_MATCH || 
	    		packageManager.checkSignatures(context.getPackageName(), context.getString(R.string.pro_installed_check_signature2)) == PackageManager.SIGNATURE_MATCH);
	}	
	
	public static boolean isFreeMode(Context context) {
		// When the free_mode flag is false, short-circuiting skips the signature checks entirely.
		return context.getResources().getBoolean(R.bool.free_mode) && !isProInstalled(context); 
	}
	
	public static String getApplicationVersionName(Context context) {
	    PackageManager manager = context.getPackageManager();
	    
	    try {
	    	PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	    	return info.versionName;
	    	
	    } catch(Exception e) {
        	UtilsLogger.warning(TAG, e);
	    }
	    
	    return "";
	}
	
	public static int getApplicationVersionCode(Context context) {
	    PackageManager manager = context.getPackageManager();
	    
	    try {
	    	PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	    	return info.versionCode;
	    	
	    } catch(Exception e) {
        	UtilsLogger.warning(TAG, e);
	    }
	    
	    // If this fails, the result is 0, the same as the unset stored value, so isUpgrade then
	    // reports no upgrade.
	    return 0;
	}	
	
	/**
	 * Gets per user stored app version code
	 * @param context
	 */
	public static int getStoredApplicationVersionCode(Context context) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("APP_VERSION_CODE_TAG", 0);
			
		} catch (Exception e) {
			UtilsLogger.debug(e);
			return 0;
		}
	}
	
	/**
	 * Updates per user stored application version code
	 * @param context
	 */
	public static void updateStoredApplicationVersionCode(Context context) {
		int versionCode = getApplicationVersionCode(context);
		
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		UtilsLogger.debug("updateStoredApplicationVersionCode: " + versionCode);
		
		// commit writes synchronously, so an isUpgrade call right after this already sees the new
		// code.
		edit.putInt("APP_VERSION_CODE_TAG", versionCode).commit();
	}	
	
	public static void trackVisit(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity); 
        // The count is incremented and saved before the check, so the first visit counts as 1.
        long count = prefs.getLong("COUNT_APP_VISITS", 0) + 1;
        prefs.edit().putLong("COUNT_APP_VISITS", count).commit();
        
        UtilsLogger.debug("App Visits: " + count);
        
        // The dialog appears on every visit whose count is a multiple of LEAVE_FEEDBACK_COUNT_MOD,
        // but only while the device is online and until trackVisitGooglePlay sets the visited
        // flag.
        if (URLUtils.isOnline(activity) && !prefs.getBoolean("LEAVE_FEEDBACK_VISITED", false) && count % Constants.Preferences.LEAVE_FEEDBACK_COUNT_MOD == 0) {
            String message = activity.getString(R.string.leaveFeedbackMessage);        	
        	DialogBuilder.showVisitGooglePlayDialog(message, activity).show();
        }
    }  
	
    public static void trackVisitGooglePlay(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
        // Once set, this flag suppresses the feedback dialog in trackVisit permanently.
        prefs.edit().putBoolean("LEAVE_FEEDBACK_VISITED", true).commit();
    }	
	
    public static String getInstallerPackageName(Context context) {
    	try {
        	// A package name unknown to PackageManager throws, and the catch below turns that into
        	// an empty string.
        	return context.getPackageManager().getInstallerPackageName(context.getPackageName());	
        	
    	} catch (Exception e) {
			UtilsLogger.debug(e);
			return "";
		}
    }	
    
    public static String getGeneratedBySignature(Context context) {
    	try {
    		// If the version lookup fails, the signature receives the app name followed by a
    		// trailing space.
    		return context.getString(R.string.generatedSignatureFormat, context.getString(R.string.app_name) + " " + VersionUtils.getApplicationVersionName(context));
    		
    	} catch (Exception e) {
			UtilsLogger.debug(e);
			return "";
		}    	
    }
}
