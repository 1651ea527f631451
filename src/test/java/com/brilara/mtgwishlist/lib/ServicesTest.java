/*
 * Checks when the background refresh is started and what one run does. startAndReadChangelog sets
 * the shared state: a first launch offline, the change log accepted, then the saved network info
 * put back. refreshStarted takes the next started service off the app's queue and asserts none is
 * waiting behind it. Every step that may start a refresh must therefore drain it before the next
 * check. The battery singleton is cleared through reflection before and after each test, so
 * battery broadcasts from one test do not carry into another.
 */
package com.brilara.mtgwishlist.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.io.RefreshService;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.BatteryStatusSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The background refresh (RefreshService), started by the master screen, BatteryReceiver and
 * ConnectionReceiver when its conditions hold; its notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private Application app;
	private SharedPreferences prefs;
	/**
	 * The network info captured before going offline, put back to bring the device online.
	 */
	private NetworkInfo network;

	/** The battery state is a process-wide singleton that Robolectric keeps between tests. */
	@Before
	@After
	public void batteryAsAtStart() throws ReflectiveOperationException {
		// Setting the static field "instance" to null makes the next getInstance build a new
		// state.
		Field instance = BatteryStatusSingleton.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** A fresh install started offline, its change log read; the device back online. */
	private void startAndReadChangelog() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Captured before TestApp.offline so it can be restored once the change log is read.
		network = connectivity().getActiveNetworkInfo();
		TestApp.offline();
		TestApp.start();
		// Offline and with the change log unread, opening the app starts nothing.
		assertNull("no refresh offline or before the change log is read", refreshStarted());
		// Accepting the change log clears the second of the two blocks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Back online; later visits see this connection.
		shadowOf(connectivity()).setActiveNetworkInfo(network);
	}

	@Test
	public void masterScreenStartsRefreshWhenOnlineAndUpToDate() {
		startAndReadChangelog();

		// Online and up to date, a visit starts the refresh.
		visit();
		Intent refresh = refreshStarted();
		assertEquals(RefreshService.class.getName(), refresh.getComponent().getClassName());

		// an upgrade not yet acknowledged
		prefs.edit().putInt("APP_VERSION_CODE_TAG", 130).commit();
		visit();
		assertNull(refreshStarted());
		prefs.edit().putInt("APP_VERSION_CODE_TAG", 131).commit();

		// data over Wi-Fi only, chosen in the settings, on a mobile connection
		MasterFragmentListActivity master = visit();
		refreshStarted();
		SettingsTest.Settings settings = SettingsTest.openSettings(master);
		SettingsTest.click(settings.page("preferences_general"), R.string.key_preference_load_data_wifi);
		settings.leave();
		// The restored connection is mobile, so with "Wi-Fi only" set the visit below starts
		// nothing.
		assertEquals(ConnectivityManager.TYPE_MOBILE, network.getType());
		visit();
		assertNull(refreshStarted());
	}

	@Test
	public void receiversStartRefreshFromTheFourthVisit() {
		startAndReadChangelog();

		// first visit: both receivers still ignore their broadcasts
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(refreshStarted());
		assertTrue(BatteryStatusSingleton.getInstance().isBatteryOK());

		// Visits two to four, each draining the refresh the screen starts, so the receivers are
		// then active.
		for (int i = 2; i <= 4; i++) {
			visit();
			refreshStarted();
		}
		// From the fourth visit on, a connection change alone starts the refresh.
		connectionChange();
		assertEquals(RefreshService.class.getName(), refreshStarted().getComponent().getClassName());

		// battery low: neither the receiver nor the master screen starts it
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		// After a low battery warning neither a connection change nor a visit starts it.
		connectionChange();
		assertNull(refreshStarted());
		visit();
		assertNull(refreshStarted());

		// plugged in, the battery receiver asks for it; unplugged again, nothing starts it
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RefreshService.class.getName(), refreshStarted().getComponent().getClassName());
		// Unplugged with the battery still low, a connection change starts nothing again.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		connectionChange();
		assertNull(refreshStarted());

		// Battery okay lifts the block, and the next connection change starts it.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
		connectionChange();
		assertEquals(RefreshService.class.getName(), refreshStarted().getComponent().getClassName());

		// connection lost
		TestApp.offline();
		// With no connection the receiver starts nothing.
		connectionChange();
		assertNull(refreshStarted());
	}

	/** A run of the refresh: cards at their price notify on the app's channel; hidden stores' files go. */
	@Test
	public void refreshRunNotifiesCardsAtTheirPrice() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// Offline, so opening the app starts no refresh; the run below is made by hand.
		TestApp.offline();
		MasterFragmentListActivity master = SettingsTest.startWithCard("Lightning Bolt");
		WishlistItem bolt = SettingsTest.card("Lightning Bolt");
		// A wanted value of 2.0 over a stored TcgpAvgPrice of 1.5 is the case the threshold check
		// reports.
		bolt.setValue(2.0);
		WishlistCardsDataSource.getInstance(false).updateWishlistItemEditable(bolt);
		bolt.setTcgpAvgPrice(1.5);
		// The price goes in through the non-editable update, kept apart from the value the user
		// sets.
		WishlistCardsDataSource.getInstance(false).updateWishlistItemNonEditable(bolt);
		// Three files: the card's image, an image no card uses, and a hidden store's file, to see
		// which a run removes.
		SettingsTest.writeImage(app, bolt.getImgPath());
		SettingsTest.writeImage(app, "img_pic_shivan_dragon_m10.png");
		SettingsTest.writeImage(app, "magicmadhouse.zip");

		SettingsTest.Settings settings = SettingsTest.openSettings(master);
		// Turns the price threshold check on; without it the run posts no notification.
		SettingsTest.click(settings.page("preferences_general"), R.string.key_preference_check_price_threshold);
		// stores whose price files would be downloaded are hidden
		PreferenceFragment stores = settings.page("preferences_store");
		// Hidden stores have no price files to download, so the offline run needs none and their
		// files are removed.
		SettingsTest.click(stores, R.string.key_preference_show_magicmadhouse);
		SettingsTest.click(stores, R.string.key_preference_show_cardkingdom);
		SettingsTest.click(stores, R.string.key_preference_show_cardplaceru);
		settings.leave();

		// Runs the service's work on the test thread, so its notifications and deletions can be
		// checked right after.
		Robolectric.buildIntentService(RefreshService.class, new Intent(app, RefreshService.class)).create().handleIntent();

		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Only the card at its price notifies, once.
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		assertEquals("wishlist_channel_id", notification.getChannelId());
		assertEquals(app.getString(R.string.thresholdChangeNotificationTitle), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Lightning Bolt", notification.extras.getString(Notification.EXTRA_TEXT));
		// The big text begins with the card name and goes on with the details in brackets.
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().startsWith("Lightning Bolt ("));

		// the card's image stays, the unused one and the hidden store's file go
		assertTrue(app.getFileStreamPath(bolt.getImgPath()).exists());
		// The image no card uses is removed; the hidden store's zip is removed too.
		assertFalse(app.getFileStreamPath("img_pic_shivan_dragon_m10.png").exists());
		assertFalse(app.getFileStreamPath("magicmadhouse.zip").exists());
	}

	// ---- helpers

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The user opens the app's master screen again. */
	private static MasterFragmentListActivity visit() {
		// setup runs create, start and resume, as when the user opens the screen again.
		return Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();
	}

	private void connectionChange() {
		// The idle lets the receivers handle the broadcast before anything is checked.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The refresh service started since the last call, if any. */
	private Intent refreshStarted() {
		// Takes the next start off the queue; null when nothing was started.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// A second start waiting would hide a duplicate start, so this fails on it.
		assertNull("one start at a time", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		return started;
	}
}
