/*
 * Drives the preference screen that the master screen opens for a result, and checks what the
 * master screen does with that result. openSettings starts the screen, Settings.page moves between
 * header pages, and click and choose tap rows as a user would. leave then backs out and delivers
 * the result intent to the master screen. Result flags are read with getBooleanExtra defaults set
 * against the expected value, so a missing flag also fails. The static helpers and Settings are
 * shared with ServicesTest, so card setup, image files and page navigation work the same in both.
 */
package com.brilara.mtgwishlist.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGCurrency;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The settings screen opened from the master screen's menu, its pages, and what the master
 * screen does with the changes it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Currency rates in the reference-rate XML layout, stored under SHARED_PREF_CURRENCY_FILE_TAG
	 * so the app reads rates offline; GBP at 0.85 is the divisor checked below.
	 */
	private static final String ECB = "<gesmes:Envelope xmlns:gesmes='http://www.gesmes.org/xml/2002-08-01'"
			+ " xmlns='http://www.ecb.int/vocabulary/2002-08-01/eurofxref'><Cube><Cube time='2024-01-02'>"
			+ "<Cube currency='USD' rate='1.10'/><Cube currency='GBP' rate='0.85'/></Cube></Cube></gesmes:Envelope>";

	@Test
	public void pagesChangeWhatTheListShows() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		TestApp.offline();
		MasterFragmentListActivity master = startWithCard("Lightning Bolt");
		String image = card("Lightning Bolt").getImgPath();
		writeImage(app, image);
		// The stored rates are what the currency reload reads, since the app is offline.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SHARED_PREF_CURRENCY_FILE_TAG", ECB).commit();
		AutoCompleteTextView search = master.findViewById(R.id.search_box);
		// The old adapter is kept to show later that autocomplete was rebuilt with a new one.
		ListAdapter searchAdapter = search.getAdapter();

		Settings settings = openSettings(master);
		// Five headers, one per page.
		assertEquals(5, settings.activity.getListView().getCount());

		PreferenceFragment general = settings.page("preferences_general");
		// Each change sets one flag: images give deletion, currency and conversion give the
		// currency reload, exact search gives the autocomplete rebuild.
		click(general, R.string.key_preference_card_load_images);
		choose(general, R.string.key_preference_custom_currency, "GBP");
		click(general, R.string.key_preference_convert_all_to_custom_currency);
		click(general, R.string.key_preference_exact_search);

		// Sorting by the store value "ck" is a change of view.
		choose(settings.page("preferences_sort"), R.string.key_preference_store_to_sort, "ck");
		PreferenceFragment store = settings.page("preferences_store");
		assertNotNull(store.findPreference(app.getString(R.string.key_preference_show_mkm)));
		PreferenceFragment share = settings.page("preferences_share");
		assertNotNull(share.findPreference(app.getString(R.string.key_preference_share_qty)));

		PreferenceFragment list = settings.page("preferences_list");
		// free mode: no totals
		assertFalse(list.findPreference(app.getString(R.string.key_preference_show_total_value)).isEnabled());
		// Hiding the quantity column also asks for a change of view.
		click(list, R.string.key_preference_show_list_qty);

		Intent result = settings.leave();
		// Default false: the flag must be present and true.
		assertTrue(result.getBooleanExtra("IMAGE_DELETION_NEEDED", false));
		assertTrue(result.getBooleanExtra("CHANGE_VIEW_NEEDED", false));
		assertTrue(result.getBooleanExtra("EXTRA_CHANGE_CURRENCY_NEEDED", false));
		assertTrue(result.getBooleanExtra("EXTRA_CHANGE_AUTOCOMPLETE_NEEDED", false));
		// Default true: the consent flag must be present and false, since consent was not touched.
		assertFalse(result.getBooleanExtra("EXTRA_CHANGE_CONSENT_INFO", true));

		// images deleted, the quantity column hidden
		assertFalse(app.getFileStreamPath(image).exists());
		// The row is drawn again, so the hidden quantity column shows as GONE.
		assertEquals(View.GONE, row(master).findViewById(R.id.rowQtyTitle).getVisibility());
		// currency reloaded from the stored rates
		assertTrue(TCGCurrency.isCustomCurrencyNeeded());
		assertEquals(TCGCurrency.GBP, TCGCurrency.getCustomCurrency(app));
		assertEquals(0.85, TCGCurrency.getFromCustomCurrencyToEuroDivisorCurrency(app), 0.0001);
		// autocomplete rebuilt
		assertNotSame(searchAdapter, search.getAdapter());
	}

	/** Opening every page and changing nothing reports no change, so nothing is deleted or reloaded. */
	@Test
	public void leavingUnchangedReportsNoChange() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		TestApp.offline();
		MasterFragmentListActivity master = startWithCard("Lightning Bolt");
		String image = card("Lightning Bolt").getImgPath();
		writeImage(app, image);

		Settings settings = openSettings(master);
		// Opening each page without changing anything must not set any flag.
		for (String page : new String[]{"preferences_general", "preferences_sort", "preferences_store", "preferences_list", "preferences_share"}) {
			settings.page(page);
		}
		Intent result = settings.leave();
		for (String flag : new String[]{"IMAGE_DELETION_NEEDED", "CHANGE_VIEW_NEEDED", "EXTRA_CHANGE_FOOTER",
				"EXTRA_CHANGE_CURRENCY_NEEDED", "EXTRA_CHANGE_AUTOCOMPLETE_NEEDED", "EXTRA_CHANGE_CONSENT_INFO"}) {
			// Default true, so each flag must be written and false.
			assertFalse(flag, result.getBooleanExtra(flag, true));
		}
		// With no image flag set, the card's image stays.
		assertTrue(app.getFileStreamPath(image).exists());
	}

	/** Personalised ads ticked: the consent given so far is reset and the ad slot set up again. */
	@Test
	public void consentChangeResetsTheConsentGiven() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved before going offline, then put back so the master screen starts online.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		TestApp.offline();
		TestApp.start();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		MasterFragmentListActivity master = Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();
		// free and online: the ad slot is shown and asks for consent
		View ad = master.findViewById(R.id.adView);
		// Free and online, the ad slot shows.
		assertEquals(View.VISIBLE, ad.getVisibility());
		ConsentInformation consent = ConsentInformation.getInstance(master);
		// The ad view's tag holds the consent instance, which the master screen uses again after
		// the change.
		assertSame(consent, ad.getTag());
		// A consent already given, so the reset below can be seen.
		consent.setConsentStatus(ConsentStatus.PERSONALIZED);

		Settings settings = openSettings(master);
		click(settings.page("preferences_general"), R.string.key_preference_consent_info);
		assertTrue(settings.leave().getBooleanExtra("EXTRA_CHANGE_CONSENT_INFO", false));

		// Leaving stores the consent preference as false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.key_preference_consent_info), true));
		// A one-element array lets the listener hand back the status.
		ConsentStatus[] status = new ConsentStatus[1];
		consent.requestConsentInfoUpdate(new String[0], new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				status[0] = consentStatus;
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
			}
		});
		// The status must already be set here, so the update answered within the call; UNKNOWN
		// means the consent given was reset.
		assertEquals(ConsentStatus.UNKNOWN, status[0]);
		// The ad slot is set up again and stays visible.
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	// ---- helpers shared with the other test classes


	/** A started app, a card added to its first list with the add-card dialog. */
	static MasterFragmentListActivity startWithCard(String name) {
		MasterFragmentListActivity master = TestApp.start();
		// The add-card dialog is opened from the menu, as a user would.
		assertTrue(shadowOf(master).clickMenuItem(R.id.menu_add));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.insertCardName)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The adapter holds the one card, so the dialog added it to the first list.
		assertEquals(1, master.getMasterFragmentImpl().getWishlistItemArrayAdapter().getCount());
		return master;
	}

	static WishlistItem card(String name) {
		// Returns the first stored card with that name across all lists; none found fails the
		// test.
		for (Object item : WishlistCardsDataSource.getInstance(false).getAllWishlistCards()) {
			if (((WishlistItem) item).getCardName().equals(name)) {
				return (WishlistItem) item;
			}
		}
		throw new AssertionError("no card " + name);
	}

	static void writeImage(Context app, String file) throws IOException {
		// A 60 by 84 PNG with real content, so the file exists for the deletion checks.
		Bitmap bitmap = Bitmap.createBitmap(60, 84, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFF0000);
		// Written to the app's private files, where getFileStreamPath finds it.
		try (FileOutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The first card's row as the master list draws it now. */
	static View row(MasterFragmentListActivity master) {
		ListView listView = master.getMasterFragmentImpl().getListView();
		// A null convertView makes the adapter build a fresh row from the current settings.
		return master.getMasterFragmentImpl().getWishlistItemArrayAdapter().getView(0, null, listView);
	}

	static Settings openSettings(MasterFragmentListActivity master) {
		assertTrue(shadowOf(master).clickMenuItem(R.id.menu_preferences));
		ShadowActivity.IntentForResult started = shadowOf(master).getNextStartedActivityForResult();
		// The request code the master screen uses to open settings; leave hands the result back
		// with the same intent.
		assertEquals(22, started.requestCode);
		assertEquals(MTGWishlistPreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
		// The preference screen is built from the very intent the master screen started.
		return new Settings(master, started.intent,
				Robolectric.buildActivity(MTGWishlistPreferenceActivity.class, started.intent).setup().get());
	}

	/** A tap on a preference's row of the page. */
	static void click(PreferenceFragment page, int key) {
		Preference preference = page.findPreference(page.getString(key));
		ListView list = page.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matched by identity with the page's Preference object, so a tap lands on its own
			// row.
			if (list.getAdapter().getItem(i) == preference) {
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("not on the page: " + page.getString(key));
	}

	/** A tap on a list preference, then on one of its entries. */
	static void choose(PreferenceFragment page, int key, String value) {
		click(page, key);
		ListPreference preference = (ListPreference) page.findPreference(page.getString(key));
		// The entry's index comes from the value, so the test does not depend on labels or their
		// order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(preference.findIndexOfValue(value));
		shadowOf(Looper.getMainLooper()).idle();
		// The chosen value must be stored in the preference.
		assertEquals(value, preference.getValue());
	}

	/**
	 * Ties the opened screen to the master screen and the intent that opened it, which leave needs
	 * to deliver the result.
	 */
	static final class Settings {
		final MasterFragmentListActivity master;
		final Intent request;
		final MTGWishlistPreferenceActivity activity;

		Settings(MasterFragmentListActivity master, Intent request, MTGWishlistPreferenceActivity activity) {
			this.master = master;
			this.request = request;
			this.activity = activity;
		}

		/** Back to the headers if a page is open, then a tap on the header of the page. */
		PreferenceFragment page(String resource) {
			// A fragment means a page is open; back returns to the header list before the next
			// header is tapped.
			if (activity.getFragmentManager().getFragments().size() > 0) {
				activity.onBackPressed();
			}
			ListView headers = activity.getListView();
			for (int i = 0; i < headers.getCount(); i++) {
				PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItemAtPosition(i);
				// Headers are matched by their "resource" argument, the page's preference file.
				if (resource.equals(header.fragmentArguments.getString("resource"))) {
					shadowOf(headers).performItemClick(i);
					shadowOf(Looper.getMainLooper()).idle();
					// The page must be an MTGWishlistPreferenceFragment with the same resource and
					// at least one preference.
					PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
					assertEquals(MTGWishlistPreferenceFragment.class, page.getClass());
					assertEquals(resource, page.getArguments().getString("resource"));
					assertTrue(page.getPreferenceScreen().getPreferenceCount() > 0);
					return page;
				}
			}
			throw new AssertionError("no header for " + resource);
		}

		/** Back out of the page and the screen; the master screen gets the result. */
		Intent leave() {
			// The first back closes an open page; a second is needed if the screen is still open.
			activity.onBackPressed();
			if (!activity.isFinishing()) {
				activity.onBackPressed();
			}
			assertTrue(activity.isFinishing());
			// The settings screen answers with result code 23, which is passed on as is.
			assertEquals(23, shadowOf(activity).getResultCode());
			Intent result = shadowOf(activity).getResultIntent();
			// Hands the result to the master screen with the original request; the idle lets it
			// act on the flags before the caller checks.
			shadowOf(master).receiveResult(request, shadowOf(activity).getResultCode(), result);
			shadowOf(Looper.getMainLooper()).idle();
			return result;
		}
	}
}
