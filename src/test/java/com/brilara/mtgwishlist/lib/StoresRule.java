/*
 * A JUnit rule that runs a StoreServer around each test and points the app's URL base system
 * property at it, then restores the earlier value afterwards. It also has static helpers that
 * start the app with cards, open a card's detail screen and look a card up in the database. before
 * and after wrap every test method, so each test gets a new server with an empty request log. The
 * helpers share the WishlistCardsDataSource instance: startWithCards writes rows into the default
 * list, card reads them back, and openDetail depends on the master screen listing them.
 */
package com.brilara.mtgwishlist.lib;

import static com.brilara.mtgwishlist.lib.TestApp.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.stubserver.StoreServer;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.io.URLUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The stand-in store server (stubs/server) on a free local port for one test, with the app's
 * requests sent to it through URLUtils' base URL setting; and the app started with cards in its
 * list.
 */
public class StoresRule extends ExternalResource {

	private StoreServer server;
	/**
	 * The property's value before this test, or null when it was unset, so after can put it back.
	 */
	private String previousBase;

	@Override
	protected void before() throws IOException {
		server = new StoreServer();
		// setProperty returns the earlier value, which is kept here for after.
		previousBase = System.setProperty(URLUtils.URL_BASE_PROPERTY, server.getBaseUrl());
	}

	@Override
	protected void after() {
		// no task left running may reach the real hosts
		settle();
		// Clears the property when none was set before, because setProperty rejects a null value.
		if (previousBase == null) {
			System.clearProperty(URLUtils.URL_BASE_PROPERTY);
		} else {
			System.setProperty(URLUtils.URL_BASE_PROPERTY, previousBase);
		}
		// The server stops last, after settle has let pending requests reach it.
		server.stop();
	}

	/** Requests the server got for the host so far. */
	public List<String> requests(String host) {
		// An empty host returns every request. Otherwise a request must start with the host and a
		// slash, so a host never matches another that only shares its prefix.
		return server.getRequests().stream().filter(r -> host.isEmpty() || r.startsWith(host + "/")).collect(Collectors.toList());
	}

	/**
	 * Starts the app, closes its changelog with OK, puts the cards ("name~set code", or
	 * "name~set~value") into its current list the way an import does, and opens the master screen
	 * again to show them.
	 */
	public static MasterFragmentListActivity startWithCards(String... cards) {
		TestApp.start();
		settle();
		// Closes the changelog dialog shown on first start. If no dialog was shown,
		// getLatestAlertDialog gives null and this throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
		// Cards go into the default list, the one the master screen shows.
		long list = dataSource.getWishlistRowDefault().getId();
		for (String card : cards) {
			// "name~set~value" splits into three fields. An entry without a set has one field and
			// fails at fields[1].
			String[] fields = card.split("~");
			WishlistItem item = new WishlistItem(fields[0]);
			item.setExpansion(fields[1]);
			item.setWishlistId(list);
			if (fields.length > 2) {
				item.setValue(fields[2]);
			}
			dataSource.createWishlistItem(item);
		}
		// The items were written after the first start, so a new master screen is built to load
		// them.
		return Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();
	}

	/** Taps the card in the master list and opens the detail screen that starts. */
	public static DetailFragmentActivity openDetail(MasterFragmentListActivity master, String name) {
		ListView list = master.getMasterFragmentImpl().getListView();
		// Starts after the headers and skips any item that is not a WishlistItem, such as footers.
		for (int row = list.getHeaderViewsCount(); row < list.getAdapter().getCount(); row++) {
			if (list.getAdapter().getItem(row) instanceof WishlistItem && ((WishlistItem) list.getAdapter().getItem(row)).getCardName().equals(name)) {
				// Clicks with the rendered row so the list's click listener gets a real view.
				list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
				settle();
				// The detail is built from the intent the master recorded, because Robolectric
				// does not launch it.
				DetailFragmentActivity detail = Robolectric.buildActivity(DetailFragmentActivity.class, shadowOf(master).getNextStartedActivity()).setup().get();
				settle();
				return detail;
			}
		}
		throw new AssertionError("not listed: " + name);
	}

	/** The card of the list, as stored. */
	public static WishlistItem card(String name, String set) {
		// Reads every card from the database on each call, so it sees prices saved by a refresh;
		// the cast needs the stored items to be WishlistItem.
		for (TCGWishlistItem item : WishlistCardsDataSource.getInstance(false).getAllWishlistCards()) {
			if (item.getCardName().equals(name) && item.getExpansion().equals(set)) {
				return (WishlistItem) item;
			}
		}
		throw new AssertionError("not in the list: " + name + " " + set);
	}

}
