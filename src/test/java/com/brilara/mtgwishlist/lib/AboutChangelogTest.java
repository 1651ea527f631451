/*
 * Exercises the about screen, the change log dialog and the rate prompt under Robolectric,
 * reaching each one through the master screen. aboutScreenLinks checks the free build's texts and
 * hidden entries and taps every link to compare the started intent. It then switches on in-app
 * links and checks that a link starts TCGWebViewActivity. The second test sets the stored version
 * code and the visit counter in the default preferences to fix when the change log and the rate
 * prompt appear.
 */
package com.brilara.mtgwishlist.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilara.tcgutils.activities.TCGWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The about screen, the change log and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class AboutChangelogTest {

	/**
	 * Tracking query expected on the store and site links; the FAQ link carries another campaign
	 * value and is checked in full.
	 */
	private static final String ANALYTICS = "utm_source=wishlist&utm_medium=android&utm_campaign=app";

	@Test
	public void aboutScreenLinks() {
		Context app = RuntimeEnvironment.getApplication();
		TestApp.offline();
		MasterFragmentListActivity master = TestApp.start();
		// Registered before any tap, since click fails when a tap starts nothing.
		installBrowser(app);

		MTGWishlistAboutActivity about = openAbout(master);
		// Built with the screen's own format string, so only the version value is checked, not the
		// wording.
		assertEquals(app.getString(R.string.aboutVersion, "2.60.0.1"), text(about, R.id.aboutVersion));
		// free build: own name, a link to the paid one, no feedback entry
		assertEquals(app.getString(R.string.app_name), text(about, R.id.aboutTitle));
		assertEquals(View.GONE, about.findViewById(R.id.aboutLeaveFeedback).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.about3rdparty).getVisibility());
		assertEquals("market://details?id=com.brilara.mtgwishlist.pro", click(about, R.id.aboutDownloadPro).getDataString());
		assertEquals("market://details?id=com.brilara.mtgwishlist&" + ANALYTICS, click(about, R.id.imgWishlist).getDataString());
		assertEquals("https://www.facebook.com", click(about, R.id.aboutImgFacebook).getDataString());
		assertEquals("https://www.example.com/ncr?" + ANALYTICS, click(about, R.id.aboutBlogUrl).getDataString());
		assertEquals("https://www.example.com/faq?utm_source=wishlist&utm_medium=android&utm_campaign=faq",
				click(about, R.id.aboutFAQ).getDataString());
		// The email entry starts a chooser wrapping an ACTION_SEND, so the send intent is read
		// from EXTRA_INTENT.
		Intent chooser = click(about, R.id.aboutBlogEmail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// The change log opened here must match the one shown at start-up.
		about.findViewById(R.id.aboutChangelog).performClick();
		assertChangelog(ShadowAlertDialog.getLatestAlertDialog());

		// links opened inside the app once the general page says so
		SettingsTest.Settings settings = SettingsTest.openSettings(master);
		SettingsTest.click(settings.page("preferences_general"), R.string.key_preference_links);
		settings.leave();
		// A fresh about screen is built after the settings are left, and its link must now target
		// TCGWebViewActivity with the address in LINK_URL.
		about = openAbout(master);
		Intent inside = click(about, R.id.aboutImgTwitter);
		assertEquals(TCGWebViewActivity.class.getName(), inside.getComponent().getClassName());
		assertEquals("https://twitter.com", inside.getStringExtra("LINK_URL"));
	}

	@Test
	public void changelogOnFirstStartAndUpgradeThenRatePromptEveryTenthVisit() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Captured before TestApp.offline, so the same network info can be put back before the
		// rate prompt part.
		NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		TestApp.offline();
		TestApp.start();
		installBrowser(app);

		AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
		assertChangelog(changelog);
		changelog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting stores the build's version code, which keeps the dialog away on the next
		// visit.
		assertEquals(131, prefs.getInt("APP_VERSION_CODE_TAG", 0));

		// next visit: nothing to show
		Robolectric.buildActivity(MasterFragmentListActivity.class).setup();
		// The latest dialog is still the accepted one, so no new dialog was shown.
		assertSame(changelog, ShadowAlertDialog.getLatestAlertDialog());

		// after an upgrade it shows again
		prefs.edit().putInt("APP_VERSION_CODE_TAG", 130).commit();
		Robolectric.buildActivity(MasterFragmentListActivity.class).setup();
		changelog = ShadowAlertDialog.getLatestAlertDialog();
		assertChangelog(changelog);
		changelog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// the tenth visit, online, asks for a rating; rating opens the store page and ends the prompts
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		// With the counter at 8, the next start is visit 9 and shows nothing, and the one after is
		// visit 10 and shows the prompt.
		prefs.edit().putLong("COUNT_APP_VISITS", 8).commit();
		MasterFragmentListActivity ninth = Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();
		assertSame(changelog, ShadowAlertDialog.getLatestAlertDialog());
		ninth.finish();
		MasterFragmentListActivity tenth = Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.leaveFeedbackMessage), shadowOf(rate).getMessage().toString());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.brilara.mtgwishlist&" + ANALYTICS,
				shadowOf(tenth).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean("LEAVE_FEEDBACK_VISITED", false));

		// From 19 the next start reaches 20, a multiple of ten, yet no prompt appears because
		// LEAVE_FEEDBACK_VISITED is now true.
		prefs.edit().putLong("COUNT_APP_VISITS", 19).commit();
		Robolectric.buildActivity(MasterFragmentListActivity.class).setup();
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(20, prefs.getLong("COUNT_APP_VISITS", 0));
	}

	// ---- helpers

	/** A browser and a store app on the device, so that web and market links resolve. */
	static void installBrowser(Context app) {
		// One fake activity with one filter serves http, https and market links; CATEGORY_DEFAULT
		// is needed because implicit activity starts add that category.
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		packages.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		filter.addDataScheme("market");
		packages.addIntentFilterForActivity(browser, filter);
	}

	private static MTGWishlistAboutActivity openAbout(MasterFragmentListActivity master) {
		// The menu click must be handled, and the intent it started is used to build the real
		// about activity.
		assertTrue(shadowOf(master).clickMenuItem(R.id.menu_about));
		Intent intent = shadowOf(master).getNextStartedActivity();
		assertEquals(MTGWishlistAboutActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MTGWishlistAboutActivity.class, intent).setup().get();
	}

	private static String text(MTGWishlistAboutActivity about, int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}

	/** A tap on a view of the about screen; the intent it starts. */
	private static Intent click(MTGWishlistAboutActivity about, int id) {
		View view = about.findViewById(id);
		// Asserted first, so a tap on a hidden entry fails here instead of being checked as a
		// link.
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(view.performClick());
		// Runs posted work before the started intent is taken; getNextStartedActivity also removes
		// it from the queue.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(about).getNextStartedActivity();
		assertNotNull("nothing started", started);
		return started;
	}

	private static void assertChangelog(AlertDialog dialog) {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(dialog.isShowing());
		// The title is two lines: the change log title, then the app name with the version name.
		assertEquals(app.getString(R.string.changelog_title) + "\n" + app.getString(R.string.app_name) + " v2.60.0.1",
				shadowOf(dialog).getTitle().toString());
		WebView content = dialog.findViewById(R.id.changelogcontent);
		// The content is HTML loaded through loadDataWithBaseURL, and it must mention the version
		// name.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("2.60.0.1"));
	}
}
