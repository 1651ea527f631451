/*
 * Robolectric tests that press the share menu item, pick an option from the dialog that follows,
 * and check the ACTION_SEND intent the app starts, for the whole list from the master screen and
 * for one card from its detail screen. Before each test, setup starts the app through
 * TestApp.startOffline, makes a send target resolve for both text and PNG, adds two cards and
 * settles. The share helper does the menu click, the option choice and the intent lookup, and
 * assertImageStored checks where an image went. Preferences are committed before each share, so
 * the text body follows them.
 */
package com.brilara.mtgwishlist.lib;

import static com.brilara.mtgwishlist.lib.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListView;

import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Share the list (text from the share_* preferences, or an image of the list) from the
 * master menu, and a card (text or screenshot) from its detail screen. The device is offline and
 * has an app that takes ACTION_SEND.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private Application app;
	private MasterFragmentListActivity master;

	@Before
	public void startWithCards() {
		app = RuntimeEnvironment.getApplication();
		master = TestApp.startOffline();
		// One resolve entry per MIME type is needed, because the text option sends text/plain and
		// the image option sends image/png, and each must resolve to an activity in the shadow
		// package manager.
		for (String type : new String[]{"text/plain", "image/png"}) {
			ResolveInfo target = new ResolveInfo();
			target.activityInfo = new ActivityInfo();
			target.activityInfo.packageName = "org.example.mail";
			target.activityInfo.name = "org.example.mail.Compose";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), target);
		}
		// The first card carries notes, foil and German. The second leaves its language unset,
		// which is why the expected text shows "Any language" for Serra Angel.
		add("Lightning Bolt", 3, "main deck", true, CardCondition.NEAR_MINT, Language.GERMAN);
		add("Serra Angel", 1, "", false, CardCondition.MINT, null);
		settle();
	}

	@Test
	public void shareListAsTextFollowsSharePreferences() {
		// Only share_notes and share_language are switched on here, and the two price options are
		// switched off. The header, quantity, expansion and foil lines still appear in the
		// expected body, which shows their defaults are on.
		prefs().putBoolean("share_notes", true).putBoolean("share_language", true)
				.putBoolean("share_tcgp", false).putBoolean("share_mkm", false).commit();
		Intent sent = share(master, R.string.share_as_text);
		assertEquals("text/plain", sent.getType());
		assertEquals("List from Card Wishlist", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// Worked example: "3 Lightning Bolt [M10] (Foil)" is quantity, name, set and foil marker.
		// Serra Angel's empty notes still print a "Notes: " line. No price was stored for either
		// card, so the total price shows "-".
		assertEquals("\nTotal cards: 2\nTotal price (TCGplayer): -\n--------------------\n"
				+ "3 Lightning Bolt [M10] (Foil)\n\tNotes: main deck\n\tLanguage: German\n"
				+ "1 Serra Angel [DOM]\n\tNotes: \n\tLanguage: Any language\n", sent.getStringExtra(Intent.EXTRA_TEXT));

		// Everything off but the card names.
		prefs().putBoolean("share_header", false).putBoolean("share_qty", false).putBoolean("share_expansion", false)
				.putBoolean("share_foil", false).putBoolean("share_notes", false).putBoolean("share_language", false).commit();
		// With the header and every per-card option off, each card shrinks to its name and a
		// newline, in list order.
		assertEquals("Lightning Bolt\nSerra Angel\n", share(master, R.string.share_as_text).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareListAsImage() {
		Intent sent = share(master, R.string.share_as_image);
		assertEquals("image/png", sent.getType());
		assertEquals("Card Wishlist", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("List from Card Wishlist", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertImageStored(sent);
	}

	@Test
	public void shareCardAsTextAndScreenshot() {
		// Item 0 is Lightning Bolt, the first card added in setup. Its prices are saved through
		// the data source so that the detail screen's text share has TCGplayer prices to print.
		WishlistItem bolt = (WishlistItem) master.getMasterFragmentImpl().getWishlistItemArrayAdapter().getItem(0);
		bolt.setTcgpLowPrice(1.49);
		bolt.setTcgpAvgPrice(1.99);
		WishlistCardsDataSource.getInstance(false).updateWishlistItemNonEditable(bolt);
		ListView list = master.getMasterFragmentImpl().getListView();
		// ListView positions count header views, so clicking at getHeaderViewsCount() opens the
		// first card row.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		// The master screen starts the detail screen for a result. The detail activity is built
		// from that recorded intent, because Robolectric does not launch it on its own.
		ShadowActivity.IntentForResult open = shadowOf(master).getNextStartedActivityForResult();
		assertEquals(DetailFragmentActivity.class.getName(), open.intent.getComponent().getClassName());
		DetailFragmentActivity detail = Robolectric.buildActivity(DetailFragmentActivity.class, open.intent).setup().get();
		settle();

		Intent text = share(detail, R.string.share_as_text);
		assertEquals("text/plain", text.getType());
		assertEquals("Card Wishlist: Lightning Bolt", text.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = text.getStringExtra(Intent.EXTRA_TEXT);
		// The body is checked by its prefix and by substrings, since other lines lie between the
		// asserted parts.
		assertTrue(body, body.startsWith("Name: Lightning Bolt\nCost: {R} | Type: Instant\n"
				+ "Color: Red | Expansion set: Magic 2010\nText: Lightning Bolt deals 3 damage to any target.\n"));
		assertTrue(body, body.contains("\nFoil | \n"));
		assertTrue(body, body.contains("\nTCGplayer: \nLow: $1.49 | Average: $1.99 | "));
		assertTrue(body, body.contains("\nCard Wishlist 2.60.0.1\n"));

		Intent screenshot = share(detail, R.string.share_as_image);
		assertEquals("image/png", screenshot.getType());
		assertEquals(app.getString(R.string.shareScreenDetailText), screenshot.getStringExtra(Intent.EXTRA_TEXT));
		assertImageStored(screenshot);
	}

	/**
	 * A null language keeps the item's default. The assertNotNull fails the setup when addCardItem
	 * returns null.
	 */
	private void add(String name, int qty, String notes, boolean foil, CardCondition condition, Language language) {
		WishlistItem item = new WishlistItem(name);
		item.setQty(qty);
		item.setNotes(notes);
		item.setFoil(foil);
		item.setCondition(condition);
		if (language != null) {
			item.setLanguage(language);
		}
		assertNotNull(FragmentUtils.addCardItem(item, (TCGMasterDetailFragment) master.getMasterFragmentImpl()));
	}

	/**
	 * Callers chain puts onto this editor and end with commit. Commit writes synchronously, so the
	 * next share reads the new values.
	 */
	private android.content.SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	/** Menu share, the option with the label, then the send intent the app started. */
	private static Intent share(Activity activity, int option) {
		// clickMenuItem returns whether the menu item was handled. A false result means the screen
		// had no share item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
		ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
		String label = activity.getString(option);
		// Options are matched by equals against the adapter items, so the dialog's items must be
		// strings equal to the resource label.
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			if (label.equals(options.getAdapter().getItem(i))) {
				shadowOf(options).performItemClick(i);
				settle();
				Intent sent = null;
				Intent next;
				// Every started activity is drained. Intents with other actions are skipped, and
				// if several sends were started, the last one is returned.
				while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
					if (Intent.ACTION_SEND.equals(next.getAction())) {
						sent = next;
					}
				}
				assertNotNull("nothing sent", sent);
				return sent;
			}
		}
		// fail throws an AssertionError, so the return that follows is never reached.
		fail("no option " + label);
		return null;
	}

	/** The image went to the shared gallery, and the intent hands its content Uri on. */
	private void assertImageStored(Intent sent) {
		// A content scheme with the MediaStore authority means the image was inserted through the
		// media provider rather than passed as a file path.
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertEquals(MediaStore.AUTHORITY, stream.getAuthority());
	}

}
