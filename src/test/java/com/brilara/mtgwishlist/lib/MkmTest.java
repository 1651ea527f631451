/*
 * Drives the app's card-market connection end to end under Robolectric: every HTTP call is
 * answered by MkmHandler and recorded by the StoresRule, so tests check which URLs were asked. The
 * helpers at the bottom act as the user and Android would. openFromMenu picks an export or import
 * choice and builds the screen it starts, and confirm taps and accepts. signIn plays the sign-in
 * WebView's redirect and hands its result back, and runService runs the IntentService that screen
 * queued. They must be called in that order, since each one takes the next started activity or
 * service left by the step before. Results are read back from WishlistCardsDataSource and the
 * posted notifications.
 */
package com.brilara.mtgwishlist.lib;

import static com.brilara.mtgwishlist.lib.StoresRule.card;
import static com.brilara.mtgwishlist.lib.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.io.ExportWebService;
import com.brilara.mtgwishlist.lib.model.io.ImportService;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.stubserver.MkmHandler;
import com.brilara.tcgutils.activities.MKMAuthenticateActivity;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.entities.WantsList;
import com.brilara.tcgutils.mkm.impl.WantsListImpl;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.io.URLUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The card market (MKM API v2.0, OAuth 1.0) as the app joins it, against the stand-in server's
 * MkmHandler: sign-in and access tokens, prices, wants lists out and back, a seller's stock.
 */
@RunWith(RobolectricTestRunner.class)
public class MkmTest {

	private static final String API = MkmHandler.HOST + "/ws/v2.0/";

	/**
	 * requests(host) gives the URLs asked of a host so far, in order; the tests search them for
	 * endpoints and count them.
	 */
	@Rule
	public final StoresRule stores = new StoresRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** The callback URL of the sign-in stores the request token; /access trades it; signatures are checked. */
	@Test
	public void signInStoresTheTokenAndAccessGivesSignedRequests() throws Exception {
		// The card is in place before the export, so the wants list sent has content.
		MasterFragmentListActivity master = StoresRule.startWithCards("Lightning Bolt~M10");
		Activity export = openFromMenu(master, R.id.menu_export, R.string.exportMKMWantlist);
		confirm(export, R.id.export_dialog_import_button);

		// Until the token is traded, the preference holds the request token taken from the
		// callback URL.
		String requestToken = signIn(export);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(requestToken, prefs.getString("mkm_access_key", ""));
		// The stored time must be fresh: written less than a minute before this check.
		assertTrue(System.currentTimeMillis() - prefs.getLong("mkm_access_time", 0) < 60000);

		// Running the export trades the request token at /access; afterwards the key is replaced
		// by an access key and a secret, each API_KEY_LENGTH long.
		runService(ExportWebService.class);
		String accessKey = prefs.getString("mkm_access_key", "");
		String accessSecret = prefs.getString("mkm_access_secret", "");
		assertEquals(MagicCardMarketAPI.API_KEY_LENGTH, accessKey.length());
		assertNotEquals(requestToken, accessKey);
		assertEquals(MagicCardMarketAPI.API_KEY_LENGTH, accessSecret.length());
		assertTrue(stores.requests(MkmHandler.HOST).contains(API + "access"));

		// the app's wants list call, signed with the access token and its secret, is served; signed
		// with another secret it is refused
		List<WantsList> lists = new WantsListImpl(accessKey, accessSecret, app).getWantLists();
		// The first wants list is named "Card Wishlist", so a result is only seen when the
		// signature matches.
		assertEquals("Card Wishlist", lists.get(0).name);
		// Counting requests first shows the refusal below came from the server, not from the
		// client skipping the call.
		int asked = stores.requests(MkmHandler.HOST).size();
		assertTrue(new WantsListImpl(accessKey, accessSecret + "0", app).getWantLists().isEmpty());
		assertTrue(stores.requests(MkmHandler.HOST).size() > asked);
		// the request token, once traded, opens nothing
		assertTrue(new WantsListImpl(requestToken, "", app).getWantLists().isEmpty());
	}

	/** E (MKM): a refresh fills the MKM price guide of a card the market has, by search and product. */
	@Test
	public void refreshFillsMkmPricesOfKnownCards() {
		// Craw Wurm is a name the market does not know, so it covers the miss path next to Bolt's
		// hit.
		MasterFragmentListActivity master = StoresRule.startWithCards("Lightning Bolt~M10", "Craw Wurm~M10");
		shadowOf(master).clickMenuItem(R.id.menu_refresh);
		// Lets the refresh started from the menu finish before prices are read.
		settle();

		WishlistItem bolt = card("Lightning Bolt", "M10");
		assertEquals(0.30, bolt.getMkmLowPrice(), 0.001);
		assertEquals(0.33, bolt.getMkmLowExPrice(), 0.001);
		assertEquals(0.45, bolt.getMkmAvgPrice(), 0.001);
		assertEquals(0.39, bolt.getMkmSellPrice(), 0.001);
		assertEquals(0.78, bolt.getMkmLowFoilPrice(), 0.001);
		assertEquals(0.42, bolt.getMkmEstimatedPrice(), 0.001);
		// Bolt's guide came from the product endpoint for id 2078, reached after its search.
		assertTrue(stores.requests(MkmHandler.HOST).contains(API + "products/2078"));
		// A card the market lacks keeps 0 for its prices.
		assertEquals(0, card("Craw Wurm", "M10").getMkmLowPrice(), 0);
		// The space in the name shows as %2B, a '+' that was itself percent-encoded in the search
		// query.
		assertTrue(stores.requests(MkmHandler.HOST).stream().anyMatch(r -> r.startsWith(API + "products/find?search=Craw%2BWurm&")));
	}

	/**
	 * A list sent as a wants list (with its sets) comes back as a new list with the same cards;
	 * the free app still stops at 4 lists.
	 */
	@Test
	public void exportedWantsListImportsBackAsTheSameCards() throws Exception {
		// The app is started without cards, so the lists are filled directly through the data
		// source below.
		TestApp.start();
		settle();
		// Accepts the dialog shown at start so the master screen can be used.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WishlistCardsDataSource data = WishlistCardsDataSource.getInstance(false);
		WishlistRow first = data.getWishlistRowDefault();
		// Quantity, value, foil, condition and language differ from card to card, so the round
		// trip checks each field.
		add(first.getId(), "Lightning Bolt", "M10", 3, 1.5, true, CardCondition.PLAYED, Language.GERMAN);
		add(first.getId(), "Serra Angel", "DOM", 1, 0.25, false, CardCondition.EXCELLENT, Language.FRENCH);
		add(first.getId(), "Karn, Scion of Urza", "DOM", 2, 12.0, false, CardCondition.MINT, Language.ENGLISH);
		// A second list is exported too; it is the one stopped by the list limit on the way back.
		long deck = data.insertWishlistRow("Deck");
		add(deck, "Shivan Dragon", "4E", 1, 4.0, false, CardCondition.NEAR_MINT, Language.ENGLISH);
		// The master screen is built again after the direct inserts, so it shows both lists.
		MasterFragmentListActivity master = Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();

		Activity export = openFromMenu(master, R.id.menu_export, R.string.exportMKMWantlist);
		((CheckBox) export.findViewById(R.id.mkm_export_expansion)).setChecked(true);
		// The expansion box is ticked before confirming, so sets go out with the cards and can be
		// compared on return.
		confirm(export, R.id.export_dialog_import_button);
		signIn(export);
		runService(ExportWebService.class);

		// the user renames both lists and starts a third before taking the wants lists back
		first.setName("Old");
		data.updateWishlistRow(first);
		WishlistRow second = data.getWishlistRowFromId(deck);
		second.setName("Old deck");
		data.updateWishlistRow(second);
		// A third list brings the count to three, so only one imported list fits under the limit
		// of 4.
		data.insertWishlistRow("Cube");
		// Granted before the import service runs; the sells import does the same.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		// The import choice carries the same label as the export one, so the same string picks it.
		Activity importWants = openFromMenu(master, R.id.menu_import, R.string.exportMKMWantlist);
		confirm(importWants, R.id.export_dialog_import_button);
		runService(ImportService.class);

		List<WishlistRow> rows = data.getWishlistRows();
		// Imported lists come after the existing ones; "Card Wishlist" is the fourth and last that
		// fits, and the deck's wants list is left out.
		assertEquals("Old, Old deck, Cube, Card Wishlist", rows.stream().map(WishlistRow::getName).collect(Collectors.joining(", ")));
		// describe sorts its lines, so the cards only need to match and can be stored in any
		// order.
		assertEquals(describe(first.getId()), describe(rows.get(3).getId()));
		// The limit message is formatted with the count 4 and the upgraded app's name, and ends
		// the notification text.
		String limit = app.getString(R.string.dialogMaxCountListReached, 4, app.getString(R.string.app_name_upgraded));
		assertTrue(lastNotificationText().endsWith(limit));
	}

	/** A seller's stock comes in page by page into the chosen list, no further than the free pages. */
	@Test
	public void sellersStockImportsUpToTheFreePages() throws Exception {
		// No cards are needed; the stock fills the list.
		StoresRule.startWithCards();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		MasterFragmentListActivity master = Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();
		Activity sells = openFromMenu(master, R.id.menu_import, R.string.exportMKMSells);
		// Sells use their own dialog, whose button is import_dialog_import_button.
		confirm(sells, R.id.import_dialog_import_button);
		signIn(sells);
		runService(ImportService.class);

		// 350 articles on the server, 100 a page, 3 free pages
		assertEquals(List.of(API + "stock/1", API + "stock/101", API + "stock/201"),
				stores.requests(MkmHandler.HOST).stream().filter(r -> r.startsWith(API + "stock")).collect(Collectors.toList()));
		// Three pages of 100 give 300 imported cards, though the server holds 350.
		assertEquals(app.getString(R.string.imported_cards, 300), lastNotificationText());
		WishlistItem bolt = card("Lightning Bolt", "M10");
		// The article's quantity, language, condition, price and comment become the card's
		// quantity, language, condition, value and notes.
		assertEquals("3 GERMAN NEAR_MINT false 1.2 Light wear on the back", bolt.getQty() + " " + bolt.getLanguage() + " "
				+ bolt.getCondition() + " " + bolt.isFoil() + " " + bolt.getValue() + " " + bolt.getNotes());
		WishlistItem playset = card("Shivan Dragon", "4E");
		// A playset comes in as 4 copies, with "Playset" as its note.
		assertEquals("4 EXCELLENT 2.5 Playset", playset.getQty() + " " + playset.getCondition() + " " + playset.getValue() + " " + playset.getNotes());
		WishlistItem angel = card("Serra Angel", "DOM");
		// Foil and language come from the article as well.
		assertTrue(angel.isFoil());
		assertEquals(Language.FRENCH, angel.getLanguage());
	}

	// ---- as the user and the system do it

	/** Picks the item of the master screen's export or import choice and returns the screen it starts. */
	private Activity openFromMenu(MasterFragmentListActivity master, int menu, int label) throws Exception {
		// The menu item opens a dialog whose list holds the choice labels.
		shadowOf(master).clickMenuItem(menu);
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < choices.getCount(); i++) {
			// Matched by label text rather than by position, so the choices can be reordered
			// freely.
			if (app.getString(label).equals(choices.getItemAtPosition(i))) {
				shadowOf(choices).performItemClick(i);
			}
		}
		// Lets the click's handler run and start the next screen.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the started intent off the queue, so the next call sees the one after it.
		Intent started = shadowOf(master).getNextStartedActivity();
		// The class is read from the intent's component, so callers need not know which screen a
		// choice opens.
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
	}

	/** Taps the screen's button and answers yes to its confirmation. */
	private static void confirm(Activity screen, int button) {
		// The button opens a confirmation dialog; idling shows it before it is answered.
		screen.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the positive handler run, which starts sign-in or the service.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The sign-in screen the caller opened: its WebView would load the sign-in page, which sends the
	 * signed-in user on to the callback URL; that reaches the screen's WebViewClient. The result goes
	 * back to the caller. Returns the request token of the callback.
	 */
	private String signIn(Activity caller) throws Exception {
		// The screen confirmed just before started sign-in for a result; that request is needed to
		// hand the result back.
		ShadowActivity.IntentForResult opened = shadowOf(caller).getNextStartedActivityForResult();
		MKMAuthenticateActivity screen = Robolectric.buildActivity(MKMAuthenticateActivity.class, opened.intent).setup().get();
		WebView web = screen.findViewById(R.id.mkm_webview);
		String page = shadowOf(web).getLastLoadedUrl();
		// The sign-in page address ends with the app's consumer key.
		assertEquals("https://" + API + "authenticate/" + app.getString(R.string.mkm_oauth_consumer_key), page);

		HttpURLConnection signInPage = (HttpURLConnection) new URL(System.getProperty(URLUtils.URL_BASE_PROPERTY) + "/" + page.substring(8)).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		signInPage.setInstanceFollowRedirects(false);
		assertEquals(302, signInPage.getResponseCode());
		String callback = signInPage.getHeaderField("Location");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client lets the callback load instead of taking it over; the token is taken from the
		// page events that follow.
		assertFalse(client.shouldOverrideUrlLoading(web, callback));
		// Started and finished events for the callback make the screen store the token and finish.
		client.onPageStarted(web, callback, null);
		client.onPageFinished(web, callback);

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Delivers the sign-in result to the caller as Android would, so it can go on with its
		// request.
		shadowOf(caller).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// The token is what follows the callback URL prefix, e.g. prefix plus "abc" gives "abc".
		return callback.substring(app.getString(R.string.mkm_callback_url).length());
	}

	/** Runs the service of that class the app started, as the system runs an IntentService. */
	private <T extends android.app.IntentService> void runService(Class<T> service) {
		// Other services started before, such as a refresh, are taken off the queue and skipped.
		Intent started = shadowOf(app).getNextStartedService();
		while (!service.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		// handleIntent runs the service's work on the test thread, so its effects are in place on
		// return.
		Robolectric.buildIntentService(service, started).create().handleIntent();
	}

	private String lastNotificationText() {
		// All notifications posted so far; the last one is the outcome of the latest run.
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/**
	 * Writes a card straight to the data source, skipping the add dialog, with every field a round
	 * trip compares.
	 */
	private static void add(long list, String name, String set, int qty, double value, boolean foil, CardCondition condition, Language language) {
		WishlistItem item = new WishlistItem(name);
		item.setExpansion(set);
		item.setWishlistId(list);
		item.setQty(qty);
		item.setValue(value);
		item.setFoil(foil);
		item.setCondition(condition);
		item.setLanguage(language);
		WishlistCardsDataSource.getInstance(false).createWishlistItem(item);
	}

	/** The cards of a list, one line each, as the user sees and edits them. */
	private static String describe(long list) {
		// One line per card with every field the user edits; sorting makes the text independent of
		// storage order.
		return WishlistCardsDataSource.getInstance(false).getWishlistCardsFromWishlistRowId(list).stream()
				.map(c -> (WishlistItem) c)
				.map(c -> c.getCardName() + " " + c.getExpansion() + " " + c.getQty() + " " + c.getValue() + " " + c.isFoil()
						+ " " + c.getCondition() + " " + c.getLanguage() + " " + c.isSigned() + " " + c.isAltered())
				.sorted().collect(Collectors.joining("\n"));
	}
}
