/*
 * Checks where store links lead. The checkout menu opens a store's cart link in the browser. A
 * store logo on the detail screen opens that store's search in TCGWebViewActivity or the browser
 * until the free quota runs out. The rule gives each test its server, and the setup registers a
 * browser for http and https ACTION_VIEW so those links resolve. Started intents are read back
 * from the shadow activity and are never launched.
 */
package com.brilara.mtgwishlist.lib;

import static com.brilara.mtgwishlist.lib.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilara.tcgutils.activities.TCGWebViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Store links: the checkout of a list and the store logos of a card, opened in a browser or in
 * the app's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {

	@Rule
	public final StoresRule stores = new StoresRule();

	/** A browser is installed, so links can be opened. */
	@Before
	public void installBrowser() {
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registers the component first, so the filter below has an activity to attach to.
		packageManager.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit ACTION_VIEW intents resolve only to activities whose filter has
		// CATEGORY_DEFAULT, so without it no link would find the browser.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		packageManager.addIntentFilterForActivity(browser, filter);
	}

	/** Checkout opens the chosen store's cart link, built from the list. */
	@Test
	public void checkoutOpensTheStoreCartOfTheList() {
		MasterFragmentListActivity master = StoresRule.startWithCards("Lightning Bolt~M10", "Counterspell~4E");

		shadowOf(master).clickMenuItem(R.id.menu_checkoutTcgp);
		settle();
		ListView stores = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Row 3 is rendered through the adapter's getView to read its title, which checks the
		// store order without clicking that row.
		View cardhoarder = stores.getAdapter().getView(3, null, stores);
		assertEquals("Cardhoarder", ((TextView) cardhoarder.findViewById(R.id.rowStoreTitle)).getText().toString());
		// Row 1 is the store whose cart link is asserted below. The link is checked by its prefix
		// and by one entry per card, with spaces as + and each line ending in %0A.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Card Kingdom
		settle();

		Intent opened = shadowOf(master).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		String link = opened.getDataString();
		assertTrue(link, link.startsWith("https://www.cardkingdom.com/builder?submit=1&partner=mtgwishlist&partner_args=checkout&c="));
		// startWithCards sets no quantity, and both cards appear with 1.
		assertTrue(link, link.contains("1+Lightning+Bolt%0A") && link.contains("1+Counterspell%0A"));
	}

	/** A paid store's logo opens its search, in the web view when links open in the app; free mode allows 15 such clicks. */
	@Test
	public void storeLogoOpensTheStoreUpToTheFreeQuota() {
		Context app = RuntimeEnvironment.getApplication();
		DetailFragmentActivity detail = StoresRule.openDetail(StoresRule.startWithCards("Lightning Bolt~M10"), "Lightning Bolt");

		// With the links preference true, the click goes to TCGWebViewActivity with the URL in the
		// LINK_URL extra.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_preference_links), true).commit();
		detail.findViewById(R.id.detail_scgImage).performClick();
		Intent opened = shadowOf(detail).getNextStartedActivity();
		assertEquals(TCGWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getStringExtra("LINK_URL").contains("starcitygames"));

		// With the preference false, the rest of the clicks start a plain ACTION_VIEW intent that
		// the browser registered in setup resolves.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_preference_links), false).commit();
		// Starts at 2 because the web view click above was the first of the 15 allowed, so clicks
		// 2 to 15 must still open the store.
		for (int click = 2; click <= 15; click++) {
			detail.findViewById(R.id.detail_scgImage).performClick();
			opened = shadowOf(detail).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertTrue(opened.getDataString().contains("starcitygames"));
		}

		// The 16th click starts nothing; settle lets the dialog appear before it is checked.
		detail.findViewById(R.id.detail_scgImage).performClick();
		settle();
		assertNull(shadowOf(detail).getNextStartedActivity());
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(upgrade.isShowing());
	}
}
