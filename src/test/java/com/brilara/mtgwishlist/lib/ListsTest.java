/*
 * Drives the drawer's lists through the master screen: each helper clicks a drawer row, the footer
 * or a menu item, answers the newest dialog, and calls settle. Results are then read both from the
 * data source singleton and from the drawer or card adapter. The selected list is kept in the
 * "KEY_WISHLIST_ROW" preference, and the default list has id 1 in these tests.
 */
package com.brilara.mtgwishlist.lib;

import static com.brilara.mtgwishlist.lib.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists of the drawer, created, switched, renamed, deleted and cleared as a user does
 * from the master screen. The device is offline, so adding a card refreshes no price.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	private Context app;
	private MasterFragmentListActivity master;
	private ListView drawer;

	@Before
	public void startOffline() {
		app = RuntimeEnvironment.getApplication();
		master = TestApp.startOffline();
		// Looked up once; the master is never replaced in these tests, so the drawer stays valid.
		drawer = master.findViewById(R.id.left_drawer);
	}

	/** Lists are made from the drawer footer, an empty name is refused, the fifth is refused in the free app. */
	@Test
	public void createListsUpToTheFreeLimit() {
		AlertDialog dialog = openAddListDialog();
		// Positive with no name typed: a toast appears and the dialog stays open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(app.getString(R.string.wishlistNameEmpty), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(1, rowNames().size());

		((TextView) dialog.findViewById(R.id.insertWishlistLabel)).setText("Trades");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
		createList("Deck");
		createList("Cube");
		// The first list is named after app_name, and the order is creation order.
		assertEquals(List.of(app.getString(R.string.app_name), "Trades", "Deck", "Cube"), rowNames());
		// The add-list footer is not counted.
		assertEquals(4, drawer.getAdapter().getCount() - drawer.getFooterViewsCount());

		AlertDialog upgrade = openAddListDialog();
		// With four lists, the footer shows an upgrade message instead of a new name field, and no
		// fifth list is stored.
		assertEquals(app.getString(R.string.dialogMaxCountListReached, 4, app.getString(R.string.app_name_upgraded)),
				shadowOf(upgrade).getMessage().toString());
		assertEquals(4, rowNames().size());
	}

	/** A list picked in the drawer shows its own cards; renamed and deleted from a long press; the first list is kept. */
	@Test
	public void switchRenameAndDeleteLists() {
		addCard("Lightning Bolt");
		createList("Trades");
		clickDrawer(1);
		assertEquals("Trades", master.getTitle().toString());
		assertEquals(0, shownCards());
		// Added while "Trades" is shown, so the card goes into that list.
		addCard("Serra Angel");
		long trades = rowId("Trades");
		// The selected list's id is what the preference holds.
		assertEquals(trades, PreferenceUtils.getPreferenceLong(app, "KEY_WISHLIST_ROW", 1L));
		assertEquals(trades, cardList("Serra Angel"));

		clickDrawer(0);
		assertEquals(1, shownCards());
		// The first card went to the default list, id 1.
		assertEquals(1L, cardList("Lightning Bolt"));

		// rename, an empty name first
		drawer.getChildAt(1).performLongClick();
		// Item 1 of the long-press menu renames; item 0, used further down, deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		TextView name = rename.findViewById(R.id.insertWishlistLabel);
		// The rename dialog opens with the current name filled in.
		assertEquals("Trades", name.getText().toString());
		name.setText("");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty name keeps the dialog open and leaves the name unchanged.
		assertTrue(rename.isShowing());
		name.setText("Binder");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(rename.isShowing());
		// Renaming keeps the row id.
		assertEquals(trades, rowId("Binder"));
		assertEquals("Binder", ((TextView) drawer.getChildAt(1).findViewById(R.id.list_item)).getText().toString());

		// the first list cannot be deleted
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The long press is handled but opens no dialog: the newest dialog stays the one from
		// before.
		assertTrue(drawer.getChildAt(0).performLongClick());
		assertEquals(app.getString(R.string.dontDeleteDefaultListMessage), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// delete Binder and its card
		clickDrawer(1);
		drawer.getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(List.of(app.getString(R.string.app_name)), rowNames());
		// The deleted list's card is gone; the first list's card remains.
		assertEquals(List.of("Lightning Bolt"), storedNames());
		// The preference falls back to id 1 once the selected list is deleted.
		assertEquals(1L, PreferenceUtils.getPreferenceLong(app, "KEY_WISHLIST_ROW", 1L));
		assertEquals(app.getString(R.string.app_name), master.getTitle().toString());
		assertEquals(1, shownCards());
	}

	/** Clearing the current list removes its cards only. */
	@Test
	public void clearTheCurrentList() {
		addCard("Lightning Bolt");
		addCard("Serra Angel");
		createList("Trades");
		clickDrawer(1);
		addCard("Shivan Dragon");
		clickDrawer(0);
		assertEquals(2, shownCards());

		// Clears the list that is shown, the first one, after a confirmation.
		shadowOf(master).clickMenuItem(R.id.menu_clearList);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(List.of("Shivan Dragon"), storedNames());
		// The card in "Trades" stays in its own list.
		assertEquals(rowId("Trades"), cardList("Shivan Dragon"));
		assertEquals(0, shownCards());
		assertEquals(app.getString(R.string.dialogDeleteAllConfirmation), ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	private AlertDialog openAddListDialog() {
		settle();
		// The footer is the last adapter position.
		shadowOf(drawer).performItemClick(drawer.getCount() - 1); // the footer
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void createList(String name) {
		AlertDialog dialog = openAddListDialog();
		((TextView) dialog.findViewById(R.id.insertWishlistLabel)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private void clickDrawer(int position) {
		// Settles before the click so the drawer is filled, and again after so the switch
		// completes.
		settle();
		shadowOf(drawer).performItemClick(position);
		settle();
	}

	private void addCard(String name) {
		shadowOf(master).clickMenuItem(R.id.menu_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.insertCardName)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private int shownCards() {
		// Counts what the master's adapter shows, not what is stored.
		return master.getMasterFragmentImpl().getWishlistItemArrayAdapter().getCount();
	}

	private static List<String> rowNames() {
		List<String> names = new ArrayList<>();
		for (WishlistRow row : WishlistCardsDataSource.getInstance(false).getWishlistRows()) {
			names.add(row.getName());
		}
		return names;
	}

	private static long rowId(String name) {
		return WishlistCardsDataSource.getInstance(false).getWishlistRowFromName(name).getId();
	}

	private static List<String> storedNames() {
		List<String> names = new ArrayList<>();
		for (TCGWishlistItem item : WishlistCardsDataSource.getInstance(false).getAllWishlistCards()) {
			names.add(item.getCardName());
		}
		return names;
	}

	private static long cardList(String name) {
		for (TCGWishlistItem item : WishlistCardsDataSource.getInstance(false).getAllWishlistCards()) {
			if (item.getCardName().equals(name)) {
				return item.getWishlistId();
			}
		}
		// Throws instead of returning a value, so a missing card fails the test.
		throw new AssertionError("not stored: " + name);
	}

}
