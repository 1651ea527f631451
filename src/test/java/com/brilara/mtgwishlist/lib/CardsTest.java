/*
 * Robolectric tests that drive the master list screen the way a user would, through its menu, add
 * dialog, list rows and selection bar, and then check both what the data source stored and what
 * the list adapter shows. Each detail screen is built as its own ActivityController from the
 * intent that the master recorded. back() then passes the finished screen's result to the master
 * by hand, so edits reach the list. Almost every step is followed by settle() so that posted and
 * background work finishes before any state is read. The app and master fields set up before each
 * test are shared by all helpers.
 */
package com.brilara.mtgwishlist.lib;

import static com.brilara.mtgwishlist.lib.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.Rarity;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cards of a list, worked from the master screen as a user works them. The device is
 * offline, so the price refresh after an add or on opening a card returns at once.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	private Context app;
	/**
	 * The master screen that TestApp started offline; every helper finds its list, adapter and
	 * menu through this instance.
	 */
	private MasterFragmentListActivity master;

	@Before
	public void startOffline() {
		app = RuntimeEnvironment.getApplication();
		master = TestApp.startOffline();
	}

	/** Two cards added, one from a tap on the empty list and one from the menu, each picked from the suggestions. */
	@Test
	public void addCardsPickedFromTheSuggestions() {
		// A tap on the list's empty view opens the same add dialog as the add menu item.
		master.findViewById(android.R.id.empty).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		AutoCompleteTextView name = dialog.findViewById(R.id.insertCardName);
		name.setText("S");
		// Runs pending work before the adapter is counted, so that a zero count is not just a
		// lookup still in flight.
		settle();
		assertEquals("one letter gives no suggestion", 0, name.getAdapter().getCount());
		// Four letters do bring suggestions; pick also checks that the field's tag holds the
		// chosen name.
		pick(name, "shiv", "Shivan Dragon");
		((EditText) dialog.findViewById(R.id.insertQty)).setText("3");
		((EditText) dialog.findViewById(R.id.insertNotes)).setText("for the deck");
		((CheckBox) dialog.findViewById(R.id.insertFoilTitle)).setChecked(true);
		// The positive button stores the card, and settle lets the offline price refresh return
		// before the next dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		shadowOf(master).clickMenuItem(R.id.menu_add);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		pick(second.findViewById(R.id.insertCardName), "Bolt", "Lightning Bolt");
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		WishlistItem dragon = stored("Shivan Dragon");
		assertEquals("M10", dragon.getExpansion()); // the newest set that prints it
		assertEquals(3, dragon.getQty());
		assertEquals("for the deck", dragon.getNotes());
		assertTrue(dragon.isFoil());
		// No quantity was typed for the second card, so it is stored with a quantity of one.
		assertEquals(1, stored("Lightning Bolt").getQty());
		assertEquals(2, listAdapter().getCount());
		// The first dialog has closed after its save, even though a second dialog was opened
		// later.
		assertFalse(dialog.isShowing());
	}

	/** An unknown name is refused unless custom cards are allowed; an empty name is refused. */
	@Test
	public void addCardRefusesUnknownAndEmptyNames() {
		// The typed name is not picked from the suggestions, so the dialog has to check it against
		// the known names itself.
		addByName("Shivan Dragoon");
		assertEquals(app.getString(R.string.cardNameNotExistsToastText), ShadowToast.getTextOfLatestToast());
		addByName("");
		assertEquals(app.getString(R.string.cardNameEmptyToastText), ShadowToast.getTextOfLatestToast());
		// Neither refused name left a row in any list.
		assertTrue(cards().isEmpty());

		// commit() writes synchronously, so the very next add already reads the changed
		// preference.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_preference_allow_custom_cards), true).commit();
		// The same misspelled name is now stored exactly as typed.
		addByName("Shivan Dragoon");
		assertEquals(1, cards().size());
		assertEquals("Shivan Dragoon", cards().get(0).getCardName());
	}

	/** A card's detail opens from the list; edits are saved on a spinner change and on back. */
	@Test
	public void editCardInItsDetail() {
		addByName("Lightning Bolt");
		addByName("Serra Angel");
		ListView list = master.getMasterFragmentImpl().getListView();
		// Position 0 is the list header, so its click starts no activity.
		list.performItemClick(list.getChildAt(0), 0, 0); // the header opens nothing
		assertNull(shadowOf(master).getNextStartedActivity());
		ActivityController<DetailFragmentActivity> detail = openDetail("Serra Angel");
		DetailFragmentActivity screen = detail.get();
		assertEquals("Serra Angel", ((TextView) screen.findViewById(R.id.detail_cardNameTitle)).getText().toString());

		// a spinner change is saved at once
		((Spinner) screen.findViewById(R.id.detail_conditionTitle)).setSelection(CardCondition.PLAYED.ordinal());
		// Runs the spinner's pending selection work before the stored condition is read back.
		settle();
		assertEquals(CardCondition.PLAYED, stored("Serra Angel").getCondition());

		((EditText) screen.findViewById(R.id.detail_qtyTitle)).setText("4");
		((EditText) screen.findViewById(R.id.detail_valueTitle)).setText("2.5");
		((EditText) screen.findViewById(R.id.detail_notesTitle)).setText("trade binder");
		((CheckBox) screen.findViewById(R.id.detail_foilTitle)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.detail_signedTitle)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.detail_alteredTitle)).setChecked(true);
		((Spinner) screen.findViewById(R.id.detail_languageTitle)).setSelection(Language.GERMAN.ordinal());
		((Spinner) screen.findViewById(R.id.detail_rarityTitle)).setSelection(Rarity.MYTHIC_RARE.ordinal());
		Spinner sets = screen.findViewById(R.id.detail_expansionTitle);
		// The expansion is chosen by its shown name, and the stored value is the set's code (DOM,
		// asserted below).
		sets.setSelection(indexOf(sets.getAdapter(), "Dominaria"));
		settle();
		// Back saves the remaining typed fields and hands the result to the master screen.
		back(detail);

		WishlistItem angel = stored("Serra Angel");
		assertEquals(4, angel.getQty());
		assertEquals(2.5, angel.getValue(), 0.001);
		assertEquals("trade binder", angel.getNotes());
		assertTrue(angel.isFoil() && angel.isSigned() && angel.isAltered());
		assertEquals(Language.GERMAN, angel.getLanguage());
		assertEquals(Rarity.MYTHIC_RARE, angel.getRarity());
		assertEquals("DOM", angel.getExpansion());
		assertEquals(CardCondition.PLAYED, angel.getCondition());
		// The edits touched only the card whose detail was open.
		assertEquals(1, stored("Lightning Bolt").getQty());
		// shown() reads the adapter, so this proves that the master list was refreshed from the
		// detail's result.
		assertEquals(4, shown("Serra Angel").getQty());
		// the footer counts the typed quantity, which the spinner change saved before back
		TextView footer = master.getMasterFragmentImpl().getListView().findViewById(R.id.rowTotalCardsFooter);
		// The footer's two arguments are 2 cards and 5 copies, that is 4 Serra Angel plus 1
		// Lightning Bolt.
		assertEquals(app.getString(R.string.label_footer_total_cards, 2, 5), footer.getText().toString());

		// a quantity left empty keeps the stored one
		detail = openDetail("Serra Angel");
		((EditText) detail.get().findViewById(R.id.detail_qtyTitle)).setText("");
		// Back with the empty quantity field goes through the same save path as above.
		back(detail);
		assertEquals(4, stored("Serra Angel").getQty());
	}

	/** With the Custom store hidden, its empty value field keeps the card's value and the other edits are saved. */
	@Test
	public void editsAreSavedWithTheCustomStoreHidden() {
		// With this preference off, the detail's Custom store, and so its value field, is not
		// shown.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_preference_show_custom), false).commit();
		addByName("Serra Angel");
		ActivityController<DetailFragmentActivity> detail = openDetail("Serra Angel");
		((EditText) detail.get().findViewById(R.id.detail_notesTitle)).setText("trade binder");
		((CheckBox) detail.get().findViewById(R.id.detail_foilTitle)).setChecked(true);
		((Spinner) detail.get().findViewById(R.id.detail_languageTitle)).setSelection(Language.GERMAN.ordinal());
		settle();
		back(detail);

		WishlistItem angel = stored("Serra Angel");
		assertEquals("trade binder", angel.getNotes());
		assertTrue(angel.isFoil());
		assertEquals(Language.GERMAN, angel.getLanguage());
		// The value is compared with zero tolerance; zero is what the card held after its offline
		// add.
		assertEquals(0, angel.getValue(), 0);
	}

	/** With the collection details turned off, the detail hides condition, language, signed and altered. */
	@Test
	public void detailHidesCollectionDetailsWhenTurnedOff() {
		// With this preference off, the collection details are hidden.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_preference_control_list_mode), false).commit();
		addByName("Serra Angel");
		DetailFragmentActivity screen = openDetail("Serra Angel").get();
		// Each of the four collection fields is checked for GONE, not just INVISIBLE.
		for (int id : new int[]{R.id.detail_conditionTitle, R.id.detail_languageTitle, R.id.detail_signedTitle, R.id.detail_alteredTitle}) {
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		}
		// Foil is not part of the hidden group and stays on screen.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_foilTitle).getVisibility());
	}

	/** A card searched by name is added from the search result's detail. */
	@Test
	public void addCardFromSearchResult() {
		addByName("Lightning Bolt");
		((TextView) master.findViewById(R.id.search_box)).setText("Serra Angel");
		// The search icon starts a detail screen for the typed name and expects a result back.
		master.findViewById(R.id.listViewSearchIcon).performClick();
		Intent intent = shadowOf(master).getNextStartedActivityForResult().intent;
		ActivityController<DetailFragmentActivity> detail = Robolectric.buildActivity(DetailFragmentActivity.class, intent).setup();
		settle();
		// Opening the search result adds nothing; only the list's own card is stored.
		assertEquals(1, cards().size());

		detail.get().findViewById(R.id.detailAddCard).performClick();
		settle();
		// After its add, the detail hides the add button.
		assertEquals(View.GONE, detail.get().findViewById(R.id.detailAddCard).getVisibility());
		back(detail);

		assertEquals(2, cards().size());
		// The card goes into list 1, the list that the master screen is showing.
		assertEquals(1L, stored("Serra Angel").getWishlistId());
		assertEquals("Serra Angel", ((TCGWishlistItem) listAdapter().getItem(0)).getCardName()); // still filtered by the search text
		master.findViewById(R.id.searchClear).performClick();
		settle();
		assertEquals(2, listAdapter().getCount());
		// The counter stored under this preference key records one search.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0));
	}

	/** C5-C7: cards picked in the list's selection mode are copied, moved and deleted. */
	@Test
	public void copyMoveAndDeleteSelectedCards() {
		addByName("Lightning Bolt");
		addByName("Serra Angel");
		addByName("Shivan Dragon");
		shadowOf((ListView) master.findViewById(R.id.left_drawer)).performItemClick(1); // drawer footer: a new list
		AlertDialog newList = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) newList.findViewById(R.id.insertWishlistLabel)).setText("Trades");
		newList.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The new list's id is looked up by the label typed in the dialog.
		long trades = WishlistCardsDataSource.getInstance(false).getWishlistRowFromName("Trades").getId();

		select(R.id.menu_copy, "Lightning Bolt", "Serra Angel");
		AlertDialog copyTo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, copyTo.getListView().getCount()); // the other list only: Trades
		shadowOf(copyTo).clickOnItem(0);
		settle();
		// Trades now holds the two copies, and list 1 still holds all three of its cards.
		assertEquals(2, WishlistCardsDataSource.getInstance(false).getWishlistCardsFromWishlistRowId(trades).size());
		assertEquals(3, WishlistCardsDataSource.getInstance(false).getWishlistCardsFromWishlistRowId(1).size());
		// A copy leaves the master list unchanged at three rows.
		assertEquals(3, listAdapter().getCount());

		// a card copied again to a list that holds it is not doubled there
		select(R.id.menu_copy, "Lightning Bolt");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		// Trades still holds two cards, so the repeated Lightning Bolt was merged or skipped, not
		// added as a row.
		assertEquals(2, WishlistCardsDataSource.getInstance(false).getWishlistCardsFromWishlistRowId(trades).size());

		select(R.id.menu_move, "Serra Angel", "Shivan Dragon");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		List<String> inTrades = names(WishlistCardsDataSource.getInstance(false).getWishlistCardsFromWishlistRowId(trades));
		// The data source's order is not part of the check, so the names are sorted first.
		Collections.sort(inTrades);
		assertEquals(List.of("Lightning Bolt", "Serra Angel", "Serra Angel", "Shivan Dragon"), inTrades); // a move does not merge
		// Only the card that was not moved stays in list 1.
		assertEquals(List.of("Lightning Bolt"), names(WishlistCardsDataSource.getInstance(false).getWishlistCardsFromWishlistRowId(1)));
		assertEquals(1, listAdapter().getCount());

		// Fireball joins list 1 so that the delete removes two cards from it.
		addByName("Fireball");
		select(R.id.menu_delete, "Lightning Bolt", "Fireball");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The delete empties list 1, and the four cards in Trades are not touched.
		assertTrue(WishlistCardsDataSource.getInstance(false).getWishlistCardsFromWishlistRowId(1).isEmpty());
		assertEquals(4, cards().size());
		assertEquals(0, listAdapter().getCount());
	}

	/** A tap on the card image enlarges it, a second tap gives the original back. */
	@Test
	public void enlargeCardImage() {
		addByName("Lightning Bolt");
		ActivityController<DetailFragmentActivity> detail = openDetail("Lightning Bolt");
		ImageView image = detail.get().findViewById(R.id.detail_image);
		// Width of the bitmap shown before any tap, used as the baseline for both checks.
		int width = bitmapWidth(image);
		image.performClick();
		assertTrue(bitmapWidth(image) > width);
		image.performClick();
		assertEquals(width, bitmapWidth(image));
	}

	/**
	 * Reads the width of the bitmap behind the image view, which this cast requires to be a
	 * BitmapDrawable.
	 */
	private static int bitmapWidth(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	// ---- helpers

	/** Long press on the first card, taps on the others, then the action of the selection bar. */
	private void select(int action, String... names) {
		// Lets earlier adds reach the list before positions are looked up.
		settle();
		ListView list = master.getMasterFragmentImpl().getListView();
		for (int n = 0; n < names.length; n++) {
			int position = positionOf(list, names[n]);
			// getChildAt counts only rows on screen, so the adapter position is shifted by the
			// first visible position.
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			if (n == 0) {
				// The long press on the first card starts the list's selection action mode, and
				// later item clicks add to the selection.
				longPress(list, row);
			} else {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
		// Each name must add exactly one checked row, so a repeated name makes this check fail.
		assertEquals(names.length, list.getCheckedItemCount());
		// The action mode is read from the private field of AbsListView, because the list gives no
		// public way to reach it.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		// performIdentifierAction returns true only when the menu handled the action.
		assertTrue(mode.getMenu().performIdentifierAction(action, 0));
	}

	private static void longPress(ListView list, View row) {
		long down = SystemClock.uptimeMillis();
		// The touch lands on the row's centre, in the list's own coordinates.
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves the main looper past the tap and long-press timeouts plus 50 ms, so the long-press
		// check fires while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Runs the work that the UP event posted, such as the start of the action mode.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scans every adapter position, header included, and skips any item that is not a card; a
	 * missing name fails the test.
	 */
	private static int positionOf(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof TCGWishlistItem && ((TCGWishlistItem) item).getCardName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("not in the list: " + name);
	}

	/**
	 * Card names in the order the data source returned them.
	 */
	private static List<String> names(List<TCGWishlistItem> items) {
		List<String> names = new ArrayList<>();
		for (TCGWishlistItem item : items) {
			names.add(item.getCardName());
		}
		return names;
	}

	/** Types into the card name field, opens its drop-down and taps the suggestion shown as wanted. */
	private void pick(AutoCompleteTextView name, String typed, String wanted) {
		name.setText(typed);
		// Suggestions arrive asynchronously, so the looper is run until the adapter holds at least
		// one.
		TestApp.idleUntil(() -> name.getAdapter().getCount() > 0);
		// a Robolectric dialog window never gets focus, so the drop-down is opened as typing would
		name.showDropDown();
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		ListView list = popup.getListView();
		// Finds the wanted name among the rows of the popup adapter.
		int position = indexOf(list.getAdapter(), wanted);
		// A fresh row view is built for the click, because the popup list has not laid out any
		// children.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		assertEquals(wanted, name.getText().toString());
		// The picked suggestion is also kept as the field's tag.
		assertEquals(wanted, name.getTag());
	}

	/**
	 * Builds each row with getView to read its text, either from the row itself or from its
	 * list_item child; this serves both the suggestion list and the expansion spinner.
	 */
	private static int indexOf(Adapter adapter, String wanted) {
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			String text = row instanceof TextView ? ((TextView) row).getText().toString()
					: ((TextView) row.findViewById(R.id.list_item)).getText().toString();
			if (text.equals(wanted)) {
				return i;
			}
		}
		throw new AssertionError("not offered: " + wanted);
	}

	/**
	 * Adds a card through the menu's dialog with the name typed but not picked, which lets the
	 * tests send unknown or empty names.
	 */
	private void addByName(String name) {
		shadowOf(master).clickMenuItem(R.id.menu_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.insertCardName)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * Only rows on screen are scanned, and the loop index is used both as position and as child
	 * index, so the card must be visible with the list scrolled to the top.
	 */
	private ActivityController<DetailFragmentActivity> openDetail(String name) {
		ListView list = master.getMasterFragmentImpl().getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof TCGWishlistItem && ((TCGWishlistItem) item).getCardName().equals(name)) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				ShadowActivity.IntentForResult started = shadowOf(master).getNextStartedActivityForResult();
				// setup() creates, starts and resumes the detail screen from the intent that the
				// master started.
				ActivityController<DetailFragmentActivity> detail = Robolectric.buildActivity(DetailFragmentActivity.class, started.intent).setup();
				settle();
				return detail;
			}
		}
		throw new AssertionError("not in the list: " + name);
	}

	/** Back on the detail screen, its result handed to the master screen. */
	private void back(ActivityController<DetailFragmentActivity> detail) {
		detail.get().onBackPressed();
		ShadowActivity shadow = shadowOf(detail.get());
		// Confirms that back finished the screen, so the result read next is final.
		assertTrue(detail.get().isFinishing());
		// The detail screen was built on its own, so its result code and intent are handed to the
		// master as the system would hand them.
		shadowOf(master).receiveResult(detail.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		settle();
	}

	private ListAdapter listAdapter() {
		return master.getMasterFragmentImpl().getWishlistItemArrayAdapter();
	}

	/**
	 * Finds the card by name in the master list's adapter, as opposed to the stored card.
	 */
	private WishlistItem shown(String name) {
		ListAdapter adapter = listAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			WishlistItem item = (WishlistItem) adapter.getItem(i);
			if (item.getCardName().equals(name)) {
				return item;
			}
		}
		throw new AssertionError("not shown: " + name);
	}

	/**
	 * Every stored card, whatever list it is in.
	 */
	private static List<TCGWishlistItem> cards() {
		return WishlistCardsDataSource.getInstance(false).getAllWishlistCards();
	}

	/**
	 * The first stored card with the name, across all lists; a missing name fails the test.
	 */
	private static WishlistItem stored(String name) {
		for (TCGWishlistItem item : cards()) {
			if (item.getCardName().equals(name)) {
				return (WishlistItem) item;
			}
		}
		throw new AssertionError("not stored: " + name);
	}

}
