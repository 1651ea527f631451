/*
 * Drives the app under Robolectric the way a launch does. start clears the static data source,
 * runs MainActivity until its database helper stops, then builds the master activity from the
 * intent MainActivity started. startOffline removes the network first and clicks OK on the latest
 * dialog. idleUntil and settle pump the main looper so AsyncTask results are delivered, and settle
 * also waits until the AsyncTask pool is empty.
 */
package com.brilara.mtgwishlist.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app as a user does: MainActivity, which builds the database from the shipped assets
 * on a fresh install, then the master screen it hands on to.
 */
public final class TestApp {

	private TestApp() {
	}

	/**
	 * The database wait fails with an AssertionError once 60 s pass without the helper stopping.
	 */
	public static MasterFragmentListActivity start() {
		// Robolectric keeps static fields between tests; a fresh install has no data source yet.
		resetStatic(WishlistCardsDataSource.class, "dataSource");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> !WishlistCardsDataSource.isDBHelperRunning());
		// This is the intent MainActivity started, so the master activity gets whatever extras
		// MainActivity put on it.
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(MasterFragmentListActivity.class, next).setup().get();
	}

	/**
	 * start() with the device offline, so no price refresh runs; the change log of the fresh
	 * install is closed with OK.
	 */
	public static MasterFragmentListActivity startOffline() {
		offline();
		MasterFragmentListActivity master = start();
		// getLatestAlertDialog gives null when no dialog was shown, so this line then throws a
		// NullPointerException.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return master;
	}

	public static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, ConnectivityManager.getActiveNetworkInfo returns null, and app
		// code reads that as no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper, and so the results of background tasks, until the condition holds. */
	public static void idleUntil(java.util.function.BooleanSupplier condition) {
		// The deadline is wall-clock time. The condition is checked before each idle, so a
		// condition that already holds skips the loop and only gets the final idle.
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle runs messages posted after the condition became true, such as follow-ups
		// of the task that made it true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until no AsyncTask is queued or running any more. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		long deadline = System.currentTimeMillis() + 120000;
		while (quiet < 3) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("background tasks still running");
			}
			shadowOf(Looper.getMainLooper()).idle();
			// This counts quiet rounds in a row, where the pool has no active or queued task and
			// the looper is idle. Any busy round resets the count to 0, so three quiet checks
			// about 20 ms apart are needed. This covers a task that finishes and posts its result
			// between two checks.
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void resetStatic(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			// The target is null because the field is static, and null is the value written. A
			// missing field throws an AssertionError, which fails the test.
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
