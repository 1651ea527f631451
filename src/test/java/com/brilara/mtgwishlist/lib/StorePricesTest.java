/*
 * Robolectric tests of price fetching against a local store server held by the StoresRule rule,
 * which also records the requests made to each host and reads stored cards back by name and set.
 * Each test seeds the master screen with cards written as "name~set" or "name~set~value" strings.
 * It then triggers fetching through the refresh menu item or by running RefreshService by hand,
 * settles, and checks stored prices, row and detail text, notifications, saved files or request
 * counts. Preferences committed before startup, or before a fresh MainActivity is created, decide
 * which stores are shown, which store sorts the list, and whether threshold checks and currency
 * conversion run.
 */
package com.brilara.mtgwishlist.lib;

import static com.brilara.mtgwishlist.lib.StoresRule.card;
import static com.brilara.mtgwishlist.lib.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.io.RefreshService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Store prices fetched from the stand-in store server (stubs/server) as the app's screens and
 * services fetch them.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePricesTest {

	@Rule
	public final StoresRule stores = new StoresRule();

	/** Menu refresh of a list; a hidden store is skipped; offline, nothing is fetched. */
	@Test
	public void refreshFillsThePricesOfEveryShownStore() {
		Context app = RuntimeEnvironment.getApplication();
		// The hide preference is committed before startWithCards, so it is already in effect when
		// the list refreshes.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_preference_show_cardshark), false).commit();
		MasterFragmentListActivity master = StoresRule.startWithCards("Lightning Bolt~M10", "Shivan Dragon~M10", "Llanowar Elves~DOM", "Craw Wurm~M10");

		shadowOf(master).clickMenuItem(R.id.menu_refresh);
		settle();
		// the list holds its refresh, so the refresh button and a later refresh can reach it
		assertEquals(AsyncTask.Status.FINISHED, master.getMasterFragmentImpl().getRefreshActivity().getStatus());

		// card reads the item back after the refresh. Doubles are compared with a 0.001 tolerance.
		WishlistItem bolt = card("Lightning Bolt", "M10");
		assertEquals(1.49, bolt.getTcgpLowPrice(), 0.001);
		assertEquals(1.99, bolt.getTcgpAvgPrice(), 0.001);
		assertEquals(2.49, bolt.getTcgpHighPrice(), 0.001);
		assertEquals(2.99, bolt.getCardKingdomPrice(), 0.001);
		assertEquals(7.99, bolt.getCardKingdomPriceFoil(), 0.001);
		assertEquals(1.95, bolt.getMagicMadhousePrice(), 0.001);
		assertEquals(2.10, bolt.getCardplacePrice1(), 0.001);
		assertEquals(1.59, bolt.getChfNormalCheapPrice(), 0.001);
		assertEquals(2.39, bolt.getChfNormalExpensivePrice(), 0.001);
		assertEquals(3.25, card("Shivan Dragon", "M10").getTcgpHighPrice(), 0.001);
		assertEquals(0.35, card("Llanowar Elves", "DOM").getCardKingdomPrice(), 0.001);

		// CardShark is hidden: never asked, no price
		assertTrue(stores.requests("www.cardshark.com").isEmpty());
		// A zero delta checks for an exact 0, the value of a price that was never fetched.
		assertEquals(0, bolt.getCardSharkPrice(), 0);

		// no store has Craw Wurm
		WishlistItem wurm = card("Craw Wurm", "M10");
		// Values at or below zero count as "no price", so the check passes whether a store left
		// zero or a negative marker.
		for (StoreMode store : new StoreMode[]{StoreMode.TCGP, StoreMode.CARDKINGDOM, StoreMode.MAGICMADHOUSE, StoreMode.CARDPLACERU, StoreMode.CHF}) {
			assertTrue(store.name(), store.getPreferredValue(wurm, false) <= 0);
		}

		// offline
		int asked = stores.requests("partner.tcgplayer.com").size();
		TestApp.offline();
		shadowOf(master).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(app.getString(R.string.message_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(asked, stores.requests("partner.tcgplayer.com").size());
	}

	/** Opening a card refreshes its prices, and the open detail shows each store's. */
	@Test
	public void openedCardShowsEveryStorePrice() {
		// openDetail opens the card from the list, which refreshes its prices. The views then hold
		// the formatted dollar amounts, and the view with id detail_chfCheapTitle holds a price
		// rather than a title.
		DetailFragmentActivity detail = StoresRule.openDetail(StoresRule.startWithCards("Lightning Bolt~M10"), "Lightning Bolt");
		assertEquals("$1.59", ((TextView) detail.findViewById(R.id.detail_chfCheapTitle)).getText().toString());
		assertEquals("$2.10", ((TextView) detail.findViewById(R.id.detailCardplacePrice1)).getText().toString());
		assertEquals("$1.49", ((TextView) detail.findViewById(R.id.detail_tcgpLowTitle)).getText().toString());
	}

	/** The background refresh the master screen starts fetches every card's prices and the store files. */
	@Test
	public void backgroundRefreshFillsThePricesOfEveryCard() {
		Application app = RuntimeEnvironment.getApplication();
		StoresRule.startWithCards("Lightning Bolt~M10", "Counterspell~4E");

		// startWithCards causes a RefreshService start. Robolectric only records started services,
		// so the test takes the recorded intent and runs the service itself.
		Intent refresh = shadowOf(app).getNextStartedService();
		assertEquals(RefreshService.class.getName(), refresh.getComponent().getClassName());
		// startCommand passes flags 0 and start id 1.
		RefreshService service = Robolectric.buildService(RefreshService.class, refresh).create().startCommand(0, 1).get();
		// Waiting until the service stops itself ensures all of its fetches have finished before
		// the prices are read.
		TestApp.idleUntil(() -> shadowOf(service).isStoppedBySelf());

		assertEquals(1.99, card("Lightning Bolt", "M10").getTcgpAvgPrice(), 0.001);
		assertEquals(2.29, card("Lightning Bolt", "M10").getCardSharkPrice(), 0.001);
		assertEquals(0.99, card("Counterspell", "4E").getCardSharkPrice(), 0.001);
		assertEquals(0.89, card("Counterspell", "4E").getMagicMadhousePrice(), 0.001);
		// The stores' downloaded files must exist by these names in the app's private file list.
		assertTrue(Arrays.asList(app.fileList()).containsAll(Arrays.asList("cardkingdom.gz", "magicmadhouse.zip", "cardplace.zip")));
	}

	/** With the threshold check on, the app notifies the cards a shown store sells at or below their value. */
	@Test
	public void thresholdCheckNotifiesCardsAtOrBelowTheirValue() {
		Context app = RuntimeEnvironment.getApplication();
		// The third field gives each card its value: 1.95 for Lightning Bolt and 1.00 for Shivan
		// Dragon. Only Lightning Bolt ends up notified, so exactly one notification is expected.
		MasterFragmentListActivity master = StoresRule.startWithCards("Lightning Bolt~M10~1.95", "Shivan Dragon~M10~1.00");
		shadowOf(master).clickMenuItem(R.id.menu_refresh);
		settle();

		// The check runs in a newly created MainActivity after the first refresh has stored
		// prices, so the preference is set between the two steps.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_preference_check_price_threshold), true).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();

		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals(app.getString(R.string.thresholdChangeNotificationTitle), notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Lightning Bolt", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	/** Once a currency is chosen, the rates downloaded when the app opens convert every price into it. */
	@Test
	public void downloadedRatesConvertPrices() {
		Context app = RuntimeEnvironment.getApplication();
		MasterFragmentListActivity master = StoresRule.startWithCards("Lightning Bolt~M10");
		shadowOf(master).clickMenuItem(R.id.menu_refresh);
		settle();

		// Conversion is switched on with EUR as the custom currency before a fresh MainActivity is
		// created, and that activity downloads the rates.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_preference_convert_all_to_custom_currency), true)
				.putString(app.getString(R.string.key_preference_custom_currency), "EUR").commit();
		// The count is taken first, so a larger count afterwards shows that opening the app
		// downloaded the rates again.
		int asked = stores.requests("www.ecb.europa.eu").size();
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();

		assertTrue(stores.requests("www.ecb.europa.eu").size() > asked);
		// TCGplayer's 1.99 USD at 1.0850 USD a euro
		assertTrue(rowText(master, "Lightning Bolt", R.id.rowValueTitle).contains("1.83"));
	}

	/** The list shows the prices of the store chosen for totals; free mode shows the counts only. */
	@Test
	public void listAndFooterFollowTheStoreToSort() {
		Context app = RuntimeEnvironment.getApplication();
		// The value "ck" is the preference string that selects the store used to sort the list and
		// compute its totals. Lightning Bolt's row then shows 2.99, the value the first test reads
		// through getCardKingdomPrice.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.key_preference_store_to_sort), "ck").commit();
		MasterFragmentListActivity master = StoresRule.startWithCards("Lightning Bolt~M10", "Shivan Dragon~M10", "Llanowar Elves~DOM");
		shadowOf(master).clickMenuItem(R.id.menu_refresh);
		settle();

		assertEquals("$2.99", rowText(master, "Lightning Bolt", R.id.rowValueTitle));
		assertEquals("$3.49", rowText(master, "Shivan Dragon", R.id.rowValueTitle));
		assertEquals("$0.35", rowText(master, "Llanowar Elves", R.id.rowValueTitle));
		TextView footer = master.getMasterFragmentImpl().getListView().findViewById(R.id.rowTotalCardsFooter);
		// The footer label is formatted with 3 and 3 for the three seeded cards.
		assertEquals(app.getString(R.string.label_footer_total_cards, 3, 3), footer.getText().toString());
	}

	/**
	 * The background refresh fetches each store's top sellers, which menu Top sellers lists in
	 * place of the user's cards; inside the check interval a second refresh fetches none.
	 */
	@Test
	public void topSellersAreFetchedByTheRefresh() {
		Application app = RuntimeEnvironment.getApplication();
		MasterFragmentListActivity master = StoresRule.startWithCards("Giant Growth~4E");
		Intent refresh = shadowOf(app).getNextStartedService();
		// buildIntentService(...).handleIntent() runs the intent service's work synchronously on
		// the test thread, so no idling is needed.
		Robolectric.buildIntentService(RefreshService.class, refresh).create().handleIntent();

		assertEquals(new HashSet<>(Arrays.asList("Shivan Dragon", "Lightning Bolt", "Counterspell", "Serra Angel", "Llanowar Elves")),
				topSellers(master, StoreMode.TCGP));
		assertEquals(master.getString(R.string.topSells, StoreMode.TCGP.getStoreTitle()), master.getTitle().toString());
		assertEquals(new HashSet<>(Arrays.asList("Time Walk", "Lord of Atlantis", "Mox Sapphire", "Armageddon", "Howling Mine",
				"Birds of Paradise", "Underground Sea", "Mahamoti Djinn", "Shivan Dragon", "Ancestral Recall")), topSellers(master, StoreMode.MKM));

		// The same refresh intent is run a second time. Each top-seller host still shows one
		// request, so the second run fetched nothing inside the check interval.
		Robolectric.buildIntentService(RefreshService.class, refresh).create().handleIntent();
		assertEquals(1, stores.requests("magic.tcgplayer.com").size());
		assertEquals(1, stores.requests("www.cardmarket.com").size());
	}

	/**
	 * The helper chooses the store's entry in the Top sellers dialog at its index in
	 * getTopListStoreModes. It then collects the card names between the list's header and footer
	 * rows, returning a set that ignores order and duplicates.
	 */
	private static Set<String> topSellers(MasterFragmentListActivity master, StoreMode store) {
		shadowOf(master).clickMenuItem(R.id.menu_topStores);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(StoreMode.getTopListStoreModes().indexOf(store));
		settle();
		ListView list = master.getMasterFragmentImpl().getListView();
		Set<String> names = new HashSet<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((WishlistItem) list.getItemAtPosition(i)).getCardName());
		}
		return names;
	}

	/**
	 * The helper finds the card by name in the adapter, builds a fresh row with getView(i, null,
	 * list) and returns that row view's text. It throws an AssertionError when the card is
	 * missing, so that case shows up as a test failure.
	 */
	private static String rowText(MasterFragmentListActivity master, String card, int field) {
		ListView list = master.getMasterFragmentImpl().getListView();
		ListAdapter adapter = master.getMasterFragmentImpl().getWishlistItemArrayAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((WishlistItem) adapter.getItem(i)).getCardName().equals(card)) {
				return ((TextView) adapter.getView(i, null, list).findViewById(field)).getText().toString();
			}
		}
		throw new AssertionError("not listed: " + card);
	}
}
