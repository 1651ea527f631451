package com.brilara.utils.ui;

import android.content.Context;
import android.content.res.Configuration;

import com.brilara.utils.log.UtilsLogger;

/**
 * Class to manage everything related to screens.
 * 
 */
public class ScreenUtils {

	private ScreenUtils() {
	}

	/**
	 * Returns if the current screen orientation is landscape.
	 * @param context
	 * @return <code>true</code> if <code>context</code> is in an orientation landscape mode. otherwise <code>false</code>
	 */
	public static boolean isOrientationLandscape(Context context) {

		try {
			Configuration config = context.getResources().getConfiguration();

			return config.orientation == Configuration.ORIENTATION_LANDSCAPE;

		} catch (Exception e) {
			// On failure returns false here, while isOrientationPortrait returns true, so a layout
			// still picks portrait.
			UtilsLogger.debug(e);
		}
		return false;
	}

	/**
	 * Returns if the current screen orientation is portrait.
	 * @param context
	 * @return <code>true</code> if <code>context</code> is in an orientation portrait mode. otherwise <code>false</code>
	 */
	public static boolean isOrientationPortrait(Context context) {

		try {
			Configuration config = context.getResources().getConfiguration();

			return config.orientation == Configuration.ORIENTATION_PORTRAIT;

		} catch (Exception e) {
			UtilsLogger.debug(e);
		}

		// Force to return true if it can't be calculated
		return true;
	}

}
