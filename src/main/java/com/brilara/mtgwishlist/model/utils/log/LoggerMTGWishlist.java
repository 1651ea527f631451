/*
 * Routes the app's log messages to Android's Log and, when a throwable is attached to an error or
 * warning, also reports it to Google Analytics through GoogleAnalyticsUtils and, for error-level
 * calls with an Exception, to BugSense. Debug output is printed only when MTGWishlist.isDebug() is
 * true. The error paths catch and drop any exception thrown while reporting, so logging a failure
 * does not raise a new one. Warnings are never sent to BugSense.
 */
package com.brilara.mtgwishlist.model.utils.log;

import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.io.GoogleAnalyticsUtils;

import java.io.InputStream;
import java.util.Scanner;

public class LoggerMTGWishlist {

	private static final String LOG_TAG = "MTGWishlist";

	private static final String LOG_LEVEL = "LOG_LEVEL";
	private static final String ERROR_MESSAGE = "ERROR_MESSAGE";
	private static final String APP_STORE = "APP_STORE";

	public static final String CLOSING_STREAM_ERROR = "Couldn't close Stream";

	/**
	 * Level names passed as the first argument of acraLogThrowable.
	 */
	private interface LogLevel {
		public static final String ERROR = "ERROR";
		public static final String WARNING = "WARNING";
	}

	private static final String ERROR_TAG = "Generic Error";

	public static void debug(String str) {
		debug(str, null);
	}

	public static void debug(Exception e) {
		if (e != null)
			debug(e.getMessage(), e);
	}

	/**
	 * Nothing is printed outside debug builds or when the message is null, so debug(Exception)
	 * drops exceptions whose getMessage() is null.
	 */
	public static void debug(String str, Exception e) {
		if (MTGWishlist.isDebug() && str != null)
			if (e != null)
				Log.d(LOG_TAG, str, e);
			else
				Log.d(LOG_TAG, str);
	}

	public static void error(String str) {
		error(str, null);
	}

	/**
	 * Runs the private error with BugSense off and then sends to BugSense itself, using the card
	 * name, or "Empty card" when item is null, in place of the generic tag, so each error is sent
	 * once.
	 */
	public static void error(String str, WishlistItem item, Exception e) {
		try {
			if (item != null) {
				error("Card: " + item.getCardName() + " Message: " + str, e,
						false);
				bugSenseSendExceptionMessage(str, item.getCardName(), e);
				acraLogThrowable(LogLevel.ERROR, e, str);
			} else {
				error("Empty card error Message: " + str, e, false);
				bugSenseSendExceptionMessage(str, "Empty card", e);
				acraLogThrowable(LogLevel.ERROR, e, str);
			}
		} catch (Exception ex) {
		}
	}

	public static void error(String str, Throwable e) {
		error(str, e, true);
	}

	/**
	 * Only a non-null throwable is tracked in analytics; the BugSense report also needs the
	 * throwable to be an Exception, because bugSenseSendExceptionMessage skips Errors and null.
	 */
	private static void error(String str, Throwable e, boolean bugSense) {
		try {
			if (e == null)
				Log.e(LOG_TAG, str);
			else {
				Log.e(LOG_TAG, str, e);
				GoogleAnalyticsUtils.trackErrorHandledException(MTGWishlist.getAppContext(), str, e);
				acraLogThrowable(LogLevel.ERROR, e, str);
			}
			if (bugSense)
				bugSenseSendExceptionMessage(ERROR_TAG, str, e);
		} catch (Exception ex) {
		}
	}

	/**
	 * On an OutOfMemoryError a garbage collection is requested before the message strings are
	 * built.
	 */
	public static void error(Throwable e) {
		if (e instanceof OutOfMemoryError)
			System.gc();
		error(e.getMessage(), e);
	}

	/**
	 * The card name is appended to the message, e.g. "Timeout" on card "Shock" becomes "Timeout on
	 * card Shock".
	 */
	public static void warning(String str, TCGWishlistItem item, Throwable e) {
		if (item != null)
			warning(str + " on card " + item.getCardName(), e);
		else
			warning(str + " on empty card", e);
	}

	public static void warning(String str) {
		warning(str, null);
	}

	public static void warning(String str, Throwable e) {
		if (e == null)
			Log.w(LOG_TAG, str);
		else {
			Log.w(LOG_TAG, str, e);
			GoogleAnalyticsUtils.trackWarningHandledException(MTGWishlist.getAppContext(), str, e);
			acraLogThrowable(LogLevel.WARNING, e, str);
		}
	}

	/**
	 * The store code read from R.string.webstore_code is attached as extra data before each
	 * report; any failure here is only written to the Android log.
	 */
	private static void bugSenseSendExceptionMessage(String tag, String str,
			Throwable e) {
		if (e instanceof Exception)
			try {
				BugSenseHandler.addCrashExtraData(APP_STORE, MTGWishlist
						.getAppContext().getString(R.string.webstore_code));
				BugSenseHandler.sendExceptionMessage(tag, str, (Exception) e);
			} catch (Throwable throwable) {
				Log.e(LOG_TAG, "Error on BUGSense logging", throwable);
			}
	}

	private static void acraLogThrowable(String logLevel, Throwable e,
			String errorMessage) {
		try {
			if (e instanceof OutOfMemoryError)
				System.gc();
		} catch (Throwable throwable) {
			Log.e(LOG_TAG, "Error on ACRA logging", throwable);
		}
	}

	public static void warning(Throwable e) {
		warning(e.getMessage(), e);
	}

	/**
	 * The "\A" delimiter makes the whole stream a single token, so the full text is logged as one
	 * warning and an empty stream logs "".
	 */
	public static void warning(InputStream is) {
		Scanner s = new Scanner(is).useDelimiter("\\A");
		warning(s.hasNext() ? s.next() : "");
	}
}
