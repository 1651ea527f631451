/*
 * Static logging front end over android.util.Log, adding optional crash reporting through BugSense
 * and a plain-text log file in the app's private storage. The many debug, error and warning
 * overloads funnel into one full-argument method per level, which fills in LOG_TAG or the
 * exception's message when they are left out. Errors that carry an Exception are also sent to
 * BugSense, and any failure inside that path is swallowed so logging never throws to the caller.
 * The file helpers write to, read from and delete the same LOG_FILE; readLogFile sends what it
 * reads back through info.
 */
package com.brilara.utils.log;

import android.content.Context;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.brilara.utils.io.IOUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class UtilsLogger {

	private static final String LOG_TAG = "UtilsLogger";
	private static final String DEBUG_STACKTRACE_PATTERN = "[%s] %s.%s:%d";
	private static final boolean DEBUG_STACKTRACE = false;
	private static final String LOG_FILE = "utilslogger.txt";

	private interface LogLevel {
		String ERROR = "ERROR";
		String WARNING = "WARNING";
	}
	
	public static void info(String message) {
		UtilsLogger.info(LOG_TAG, message);
	}
	
	public static void info(String tag, String message) {
		Log.i(tag, message);
	}
	
	public static void debug(String tag, String message) {
		UtilsLogger.debug(tag, message, null);
	}
	
	public static void debugStackTrace(String tag, String message) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		for (StackTraceElement e : stack) {
			UtilsLogger.debug(tag, String.format(DEBUG_STACKTRACE_PATTERN,
					message,
					e.getClassName(), e.getMethodName(), e.getLineNumber()));
		}
	}
	
	public static void debug(String message) {
		UtilsLogger.debug(LOG_TAG, message, null);
	}
	
	public static void debug(String tag, Exception exception) {
		if (exception != null) {
			UtilsLogger.debug(tag, exception.getMessage(), exception);
		}
	}
	
	/**
	 * Uses the exception's own message, so an exception whose getMessage() is null logs nothing,
	 * because the full debug method drops null messages.
	 */
	public static void debug(Exception exception) {
		UtilsLogger.debug(LOG_TAG, exception.getMessage(), exception);
	}
	
	public static void debug(String tag, String message, Exception exception) {
		// isDebug() returns true, so the only filter here is the null-message check.
		if (isDebug() && message != null) {
			if (exception != null) {
				Log.d(tag, message, exception);
			} else {
				Log.d(tag, message);
			}
		}
	}

	public static void error(String tag, String message) {
		UtilsLogger.error(tag, message, null);
	}
	
	public static void error(String tag, String message, Throwable throwable) {
		UtilsLogger.error(tag, message, throwable, true);
	}
	
	/**
	 * The flag decides whether an Exception is forwarded to BugSense; any exception thrown while
	 * logging is caught and dropped, so callers never see a logging failure.
	 */
	private static void error(String tag, String message, Throwable throwable, boolean acraLogThrowable) {
		try {
			if(throwable == null) {
				Log.e(tag, message);
			} else {
				Log.e(tag, message, throwable);
				acraLogThrowable(LogLevel.ERROR, throwable);
			}
			
			// An Error or another non-Exception Throwable is written to Log.e but never sent to
			// BugSense.
			if (acraLogThrowable && throwable instanceof Exception) {
				bugSenseSendExceptionMessage(tag, message, throwable);
			}
			
		} catch (Exception e) {
			// Do nothing
		}
	}
	
	/**
	 * Takes the message from the throwable, so throwable must not be null or getMessage() throws
	 * NullPointerException here.
	 */
	public static void error(String tag, Throwable throwable) {
		UtilsLogger.error(tag, throwable.getMessage(), throwable);
	}
	
	public static void warning(String tag, String message) {
		UtilsLogger.warning(tag, message, null);
	}
	
	public static void warning(String tag, String message, Throwable throwable) {
		if(throwable == null) {
			Log.w(tag, message);
		} else {
			Log.w(tag, message, throwable);
			acraLogThrowable(LogLevel.WARNING, throwable);
		}
	}
	
	public static void warning(String tag, Throwable throwable) {
		UtilsLogger.warning(tag, throwable.getMessage(), throwable);
	}
	
	public static void writeLogFile(Context context, String message) {
		FileOutputStream fOS = null;
		try {
			// MODE_APPEND adds to any existing file instead of replacing it; the bytes use the
			// platform's default charset.
			fOS = context.openFileOutput(LOG_FILE, Context.MODE_APPEND);
			fOS.write(message.getBytes());
		} catch (Exception e) {
			UtilsLogger.error(LOG_TAG, e);
		} finally {
			IOUtils.closeSilently(fOS);
		}
	}
	
	public static void readLogFile(Context context) {
		FileInputStream fIS = null;
		InputStreamReader inputStreamReader = null;
		char[] inputBuffer = new char[4096];
		int charRead;

		try {
			fIS = context.openFileInput(LOG_FILE);
			inputStreamReader = new InputStreamReader(fIS);
			StringBuilder stringBuilder = new StringBuilder();
			// Each read fills at most 4096 chars and is logged as its own info line, with a fresh
			// builder each time. A 10000-char file therefore shows as at least three lines, with
			// no regard for where its own lines break.
			while ((charRead = inputStreamReader.read(inputBuffer)) >= 0) { // Leer
				stringBuilder.append(inputBuffer, 0, charRead);
				UtilsLogger.info("[readLogFile] " + stringBuilder.toString());
				stringBuilder = new StringBuilder();
			}

		} catch (Exception e) {
			UtilsLogger.error(LOG_TAG, e);
		} finally {
			IOUtils.closeSilently(fIS);
			IOUtils.closeSilently(inputStreamReader);
		}
	}
	
	public static void deleteLogFile(Context context) {
		try {
			context.deleteFile(LOG_FILE);
		} catch (Exception e) {
			UtilsLogger.error(LOG_TAG, e);
		}
	}

	private static void bugSenseSendExceptionMessage(String tag, String message, Throwable throwable) {
		// The instanceof check lets the cast below succeed; a Throwable thrown by BugSense itself
		// is written only to Log.e.
		if (throwable instanceof Exception) { // Es para asegurar el casteo
			try {
				BugSenseHandler.sendExceptionMessage(tag, message, (Exception) throwable);
			} catch (Throwable t) {
				Log.e(LOG_TAG, "Error on BUGSense logging", t);
			}
		}
	}
	
	private static void acraLogThrowable(String logLevel, Throwable throwable) {
	}
	
	private static boolean isDebug() {
		return true;
	}
	
}
