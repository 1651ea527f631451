/*
 * Sends the app's log messages to Android logcat under one tag, at debug, warning and error level.
 * When a throwable is attached, they also go to Google Analytics, and error messages can also go
 * to BugSense crash reporting. The public overloads funnel into debug(String, Exception),
 * warning(String, Throwable) or the private error(String, Throwable, boolean), after first adding
 * a card name or default text to the message. The error paths catch and drop failures that happen
 * while reporting. Debug output appears only when MTGWishlist.isDebug() returns true.
 */
package com.brilara.mtgwishlist.lib.model.utils.log;

import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.io.GoogleAnalyticsUtils;

import java.io.InputStream;
import java.util.Scanner;

public class LoggerMTGWishlist {
	
	public static final String CLOSING_STREAM_ERROR = "Couldn't close Stream";
	private static final String LOG_TAG = "MTGWishlist";
	private static final String ERROR_TAG = "Generic Error";
	
	private static final String LOG_LEVEL = "LOG_LEVEL";
	private static final String ERROR_MESSAGE = "ERROR_MESSAGE";
	/**
	 * Key under which the web store code resource is attached to each BugSense report.
	 */
	private static final String APP_STORE = "APP_STORE";
	
	/**
	 * Level strings passed to acraLogThrowable.
	 */
	private interface LogLevel {
		String WARNING = "WARNING";
		String ERROR = "ERROR";
	}
	
	public static void debug(String text) {
		debug(text, null);
	}
	
	/**
	 * An exception with a null message logs nothing, because the three-argument debug drops null
	 * text.
	 */
	public static void debug(Exception e) {
		if (e != null)
			debug(e.getMessage(), e);
	}
	
	public static void debug(String text, Exception e) {
		// Both conditions must hold, so non-debug builds and null text produce no output at all.
		if (MTGWishlist.isDebug() && text != null) {
			if (e != null)
				Log.d(LOG_TAG, text, e);
			else
				Log.d(LOG_TAG, text);
		}
	}
	
	public static void error(String text) {
		error(text, null);
	}
	
	/**
	 * Logs locally with errorLogging false, then sends its own BugSense report with the caller's
	 * text as level and the card name (or "Empty card") as message, so the report is not sent a
	 * second time under ERROR_TAG.
	 */
	public static void error(String text, WishlistItem card, Exception e) {
		try {
			if (card != null) {
				error("Card: " + card.getCardName() + " Message: " + text, e, false); 
				bugSenseSendExceptionMessage(text, card.getCardName(), e);
				acraLogThrowable(LogLevel.ERROR, e, text);
			} else {
				error("Empty card error Message: " + text, e, false);
				bugSenseSendExceptionMessage(text, "Empty card", e);
				acraLogThrowable(LogLevel.ERROR, e, text);
			}
		} catch (Exception ex) {
			// ignored
		}
	}
	
	public static void error(String text, Throwable e) {
		error(text, e, true);
	}
	
	/**
	 * With a null throwable only logcat receives the message, because Analytics and BugSense both
	 * need the throwable; errorLogging false lets card-aware callers send their own BugSense
	 * report instead.
	 */
	private static void error(String text, Throwable e, boolean errorLogging) {
		try {			
			if (e == null)
				Log.e(LOG_TAG, text);
			else {
				Log.e(LOG_TAG, text, e);
				GoogleAnalyticsUtils.trackErrorHandledException(MTGWishlist.getAppContext(), text, e);
				acraLogThrowable(LogLevel.ERROR, e, text);
			}
			
			if (errorLogging) {
				bugSenseSendExceptionMessage(ERROR_TAG, text, (Exception) e);
			}
		} catch (Exception ex) {
			// ignored
		}
	}
	
	/**
	 * For an OutOfMemoryError, garbage collection is requested before the message and stack trace
	 * are logged.
	 */
	public static void error(Throwable e) {
		if (e instanceof OutOfMemoryError)
			System.gc();
		error(e.getMessage(), e);
	}
	
	/**
	 * Example: text "Price missing" with a card named Opt is logged as "Price missing on card
	 * Opt".
	 */
	public static void warning(String text, TCGWishlistItem card, Throwable e) {
		if (card != null)
			warning(text + " on card " + card.getCardName(), e);
		else
			warning(text + " on empty card", e);
	}
	
	public static void warning(String text) {
		warning(text, null);
	}
	
	public static void warning(String text, Throwable e) {
		if (e == null)
			Log.w(LOG_TAG, text);
		else {
			Log.w(LOG_TAG, text, e);
			GoogleAnalyticsUtils.trackWarningHandledException(MTGWishlist.getAppContext(), text, e);
			acraLogThrowable(LogLevel.WARNING, e, text);
		}
	}
	
	/**
	 * Only Exception instances are sent, so null throwables and Errors are skipped. The store code
	 * is attached before sending, and any failure inside BugSense is written to logcat and
	 * dropped.
	 */
	private static void bugSenseSendExceptionMessage(String level, String message, Throwable e) {

		if (e instanceof Exception) {
			try {
				BugSenseHandler.addCrashExtraData(APP_STORE, MTGWishlist.getAppContext().getString(R.string.webstore_code));
				BugSenseHandler.sendExceptionMessage(level, message, (Exception) e);
			} catch (Throwable error) {
				Log.e(LOG_TAG, "Error on BUGSense logging", error);
			}
		}
	}
	
	/**
	 * Requests garbage collection when given an OutOfMemoryError; any other throwable causes no
	 * action here.
	 */
	private static void acraLogThrowable(String level, Throwable e, String log) {
		try {
			if (e instanceof OutOfMemoryError)
				System.gc();
		} catch (Throwable error) {
			Log.e(LOG_TAG, "Error on ACRA logging", error);
		}
	}
	
	public static void warning(Throwable e) {
		warning(e.getMessage(), e);
	}
	
	public static void warning(InputStream stream) {
		// The \A delimiter (start of input) makes the whole stream a single token, so its full
		// contents become one warning, and an empty stream gives an empty string. The stream is
		// not closed here.
		Scanner s = new Scanner(stream).useDelimiter("\\A");
		String jsonText = s.hasNext() ? s.next() : "";
		
		warning(jsonText);
	}
	
}
