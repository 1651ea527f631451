/*
 * Tests the master list's text filter, attribute filter dialog, catalogue search and sort menu
 * against four cards stored straight into the data source. startWithCards stores them and builds
 * the master screen afresh. The helpers type, filter and searchFor change one control and settle,
 * and shown reads the listed names in screen order between the header and footer. The sort test
 * resets the comparator singletons first because their direction survives from one test to the
 * next.
 */
package com.brilara.mtgwishlist.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.Rarity;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemCardTypeComparator;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemColorComparator;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemExpansionSetComparator;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemPriceComparator;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.comparator.WishlistItemCardNameComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemCountComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemInsertTimeComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemNotesComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemRarityComparator;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Find and order the cards of a list from the master screen (text filter, attribute
 * filter dialog, catalogue search, sort menu; the top list is in StorePricesTest, as the store
 * server fills it).
 */
@RunWith(RobolectricTestRunner.class)
public class FindAndOrderTest {

	/**
	 * Built by startWithCards, and replaced again when the sort test restarts the master screen.
	 */
	private MasterFragmentListActivity master;

	/** Typing in the search box narrows the list; clearing it shows every card again. */
	@Test
	public void textFilterNarrowsTheList() {
		startWithCards();
		type("an");
		// The match ignores case: "an" is in Shivan, Serra Angel and Giant Growth but not in Jace
		// Beleren, and the hits keep their insertion order with Jace dropped.
		assertEquals(Arrays.asList("Shivan Dragon", "Serra Angel", "Giant Growth"), shown());
		type("ANGEL");
		assertEquals(Arrays.asList("Serra Angel"), shown());
		type("");
		assertEquals(4, shown().size());
		// the clear button of the search box
		type("dragon");
		assertEquals(Arrays.asList("Shivan Dragon"), shown());
		fragment().getView().findViewById(R.id.searchClear).performClick();
		settle();
		assertEquals(4, shown().size());
		// The clear button also empties the filter text held by the fragment.
		assertEquals("", fragment().getFilterContent());
	}

	/**
	 * The filter dialog narrows the list by colour, type, set, artist, rarity, language,
	 * condition and price; each new opening shows the filter in force; Clear shows all again.
	 */
	@Test
	public void filterDialogNarrowsTheList() {
		startWithCards();
		assertEquals(Arrays.asList("Serra Angel"), filter(R.id.filterColor, "White"));
		assertEquals(Arrays.asList("Shivan Dragon", "Serra Angel"), filter(R.id.filterCardType, "Creature"));
		assertEquals(Arrays.asList("Serra Angel"), filter(R.id.filterExpansionSet, "Dominaria"));
		assertEquals(Arrays.asList("Jace Beleren"), filter(R.id.filterCardArtist, "Aleksi Briclot"));
		assertEquals(Arrays.asList("Giant Growth"), filter(R.id.filterRarity, "Common"));
		assertEquals(Arrays.asList("Shivan Dragon"), filter(R.id.filterLanguage, master.getString(R.string.languageFrench)));
		assertEquals(Arrays.asList("Giant Growth"), filter(R.id.filterCondition, master.getString(R.string.conditionPoorLabel)));
		// Jace's 20 is excluded by "<" 1 and included by ">=" 20, so the second check also shows
		// that the bound is inclusive.
		assertEquals(Arrays.asList("Serra Angel", "Giant Growth"), filter(R.id.filterPriceCondition, "<", R.id.filterPriceValue, "1"));
		assertEquals(Arrays.asList("Jace Beleren", "Shivan Dragon"), filter(R.id.filterPriceCondition, ">=", R.id.filterPriceValue, "20"));

		// the dialog opens again on the filter in force, which a second criterion narrows
		filter(R.id.filterCardType, "Creature");
		AlertDialog dialog = filterDialog();
		assertEquals("Creature", ((Spinner) dialog.findViewById(R.id.filterCardType)).getSelectedItem());
		set(dialog, R.id.filterLanguage, master.getString(R.string.languageGerman));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Of the two creatures, Shivan Dragon is French and Serra Angel is German, so only Serra
		// Angel stays.
		assertEquals(Arrays.asList("Serra Angel"), shown());
		// the text filter applies on top
		type("dragon");
		// The text filter applies to what the dialog kept, so Shivan Dragon, already filtered out,
		// cannot match.
		assertEquals(0, shown().size());
		type("");
		assertEquals(Arrays.asList("Serra Angel"), shown());

		// The neutral button is Clear and drops every dialog criterion.
		filterDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals(4, shown().size());
	}

	/**
	 * The search icon with a name opens that card's detail; with no name it asks for criteria
	 * and lists the catalogue's matching cards; no criterion is refused; 40 searches a period.
	 */
	@Test
	public void catalogueSearchFindsCards() {
		startWithCards();
		type("Black Lotus");
		search();
		settle();
		Intent detail = shadowOf(master).getNextStartedActivity();
		// The card name travels to the detail screen in the CARD_NAME extra.
		assertEquals("Black Lotus", detail.getStringExtra("CARD_NAME"));
		DetailFragmentActivity card = Robolectric.buildActivity(DetailFragmentActivity.class, detail).setup().get();
		settle();
		assertEquals("Black Lotus", ((TextView) card.findViewById(R.id.detail_cardNameTitle)).getText().toString());
		// An empty box makes the search icon open the criteria dialog for the searches below.
		type("");

		// Results are listed as entries rather than distinct names, so a name can appear more than
		// once.
		assertEquals(Arrays.asList("Shivan Dragon", "Hill Giant", "Shivan Dragon", "Mogg Fanatic", "Jackal Pup", "Shivan Dragon", "Goblin Chainwhirler"),
				searchFor(R.id.filterColor, "Red", R.id.filterCardType, "Creature"));
		assertEquals(master.getString(R.string.searchResults), master.getTitle().toString());
		assertEquals(5, searchFor(R.id.filterCardArtist, "Aleksi Briclot").size());
		assertEquals(Arrays.asList("Reflecting Pool"), searchFor(R.id.filterExpansionSet, "Tempest", R.id.filterRarity, "Rare", R.id.filterCardType, "Land"));
		// no criterion: refused, the list stays
		searchFor();
		assertEquals(master.getString(R.string.searchCriteriaSelection), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Reflecting Pool"), shown());

		// no card matches: a notice, and the list of cards stays
		assertEquals(4, searchFor(R.id.filterColor, "Blue", R.id.filterCardType, "Land").size());
		assertEquals(master.getString(R.string.noResultsFound), ShadowToast.getTextOfLatestToast());

		// free mode: 40 searches in 30 days, then the upgrade dialog instead of the search
		for (int done = 6; done < 40; done++) {
			search();
			AlertDialog criteria = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(criteria.findViewById(R.id.filterColor));
			criteria.dismiss();
		}
		search();
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(upgrade).getMessage().toString().contains("40"));
		// The upgrade dialog has no criteria fields, so no search can be set up from it.
		assertNull(upgrade.findViewById(R.id.filterColor));
	}

	/**
	 * Each of the nine sort orders orders the list, a second tap reverses it, and the last
	 * choice is restored when the master screen starts again.
	 */
	@Test
	public void sortMenuOrdersTheList() {
		// the comparators are singletons that keep their direction between tests
		for (Class<?> comparator : new Class<?>[]{WishlistItemCardNameComparator.class, WishlistItemPriceComparator.class,
				WishlistItemNotesComparator.class, WishlistItemCardTypeComparator.class, WishlistItemInsertTimeComparator.class,
				WishlistItemColorComparator.class, WishlistItemExpansionSetComparator.class, WishlistItemRarityComparator.class,
				WishlistItemCountComparator.class}) {
			// Each comparator's static instance is reset, so every sort starts in its first
			// direction.
			TestApp.resetStatic(comparator, "instance");
		}
		startWithCards();
		String giant = "Giant Growth", jace = "Jace Beleren", serra = "Serra Angel", shivan = "Shivan Dragon";
		assertSorted(R.id.menu_sortByName, giant, jace, serra, shivan);
		// By value: 0.25, 0.5, 20, then 250.
		assertSorted(R.id.menu_sortByPrice, giant, serra, jace, shivan);
		// By quantity: 1, 2, 3, then 4.
		assertSorted(R.id.menu_sortByQty, shivan, giant, jace, serra);
		assertSorted(R.id.menu_sortBySet, shivan, giant, jace, serra);
		assertSorted(R.id.menu_sortByRarity, jace, shivan, serra, giant);
		assertSorted(R.id.menu_sortByColor, jace, giant, shivan, serra);
		assertSorted(R.id.menu_sortByCardType, serra, shivan, giant, jace);
		// By notes: "a", "b", "c", then "d".
		assertSorted(R.id.menu_sortByNotes, serra, jace, giant, shivan);
		// By insertion date: 1, 2, 3, then 4 seconds.
		assertSorted(R.id.menu_sortByInsertDate, shivan, giant, jace, serra);

		// restart: the last order shown (insert date, reversed) is restored
		master = Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();
		settle();
		// The last tap was the second insert-date tap, so the newly built screen shows the
		// reversed insertion order.
		assertEquals(Arrays.asList(serra, jace, giant, shivan), shown());
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Starts the app offline (adding a card refreshes its prices), closes the changelog and puts
	 * four cards with different values into the current list, then opens the master screen again.
	 */
	private void startWithCards() {
		TestApp.startOffline();
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		ds.createWishlistItem(card("Jace Beleren", "M10", Rarity.MYTHIC_RARE, 3, "b", 20.0, Language.ENGLISH, CardCondition.MINT, 3));
		ds.createWishlistItem(card("Shivan Dragon", "A", Rarity.RARE, 1, "d", 250.0, Language.FRENCH, CardCondition.PLAYED, 1));
		ds.createWishlistItem(card("Serra Angel", "DOM", Rarity.UNCOMMON, 4, "a", 0.5, Language.GERMAN, CardCondition.NEAR_MINT, 4));
		ds.createWishlistItem(card("Giant Growth", "4E", Rarity.COMMON, 2, "c", 0.25, Language.ENGLISH, CardCondition.POOR, 2));
		master = Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();
		settle();
	}

	private static WishlistItem card(String name, String set, Rarity rarity, int qty, String notes, double price,
			Language language, CardCondition condition, long inserted) {
		// The given price is passed into three of the constructor's fields.
		WishlistItem item = new WishlistItem(name, qty, rarity, 0.0, notes, set, 0.0, 0, price, price, price, -1, "", 0.0, 0.0);
		item.setLanguage(language);
		item.setCondition(condition);
		// inserted is a rank in seconds turned into milliseconds, so 1 to 4 give distinct dates in
		// that order.
		item.setInsertionDate(inserted * 1000L);
		return item;
	}

	/** Taps the sort item: the list shows this order; taps it again: the reverse. */
	private void assertSorted(int menuItem, String... names) {
		List<String> ascending = Arrays.asList(names);
		shadowOf(master).clickMenuItem(menuItem);
		settle();
		// The menu item's resource name is the assertion message, so a failure names the sort that
		// broke.
		assertEquals(master.getResources().getResourceEntryName(menuItem), ascending, shown());
		shadowOf(master).clickMenuItem(menuItem);
		settle();
		List<String> descending = new ArrayList<>(ascending);
		Collections.reverse(descending);
		assertEquals(master.getResources().getResourceEntryName(menuItem) + " again", descending, shown());
	}


	private void search() {
		fragment().getView().findViewById(R.id.listViewSearchIcon).performClick();
	}

	/** Empty search box, search icon, then the criteria dialog with these fields. */
	private List<String> searchFor(Object... fieldsAndValues) {
		search();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Arguments alternate field id and value, so an odd count fails on the last cast or index.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			set(dialog, (Integer) fieldsAndValues[i], (String) fieldsAndValues[i + 1]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		return shown();
	}

	/** Opens the filter dialog, sets the given fields (spinner label or text) and filters. */
	private List<String> filter(Object... fieldsAndValues) {
		// Clearing first makes each call start from no filter, so every check tests one criterion
		// alone.
		filterDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		AlertDialog dialog = filterDialog();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			set(dialog, (Integer) fieldsAndValues[i], (String) fieldsAndValues[i + 1]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		return shown();
	}

	private AlertDialog filterDialog() {
		fragment().getView().findViewById(R.id.filterImage).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Chooses the spinner entry with this label, or types into a text field. */
	private static void set(AlertDialog dialog, int id, String value) {
		// An EditText is a TextView and takes the text; a Spinner is not and falls through to the
		// label search.
		if (dialog.findViewById(id) instanceof TextView) {
			((TextView) dialog.findViewById(id)).setText(value);
			return;
		}
		Spinner spinner = dialog.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Entries are compared by their string form with the label shown in the spinner.
			if (String.valueOf(spinner.getItemAtPosition(i)).equals(value)) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError(value + " not offered in " + dialog.getContext().getResources().getResourceEntryName(id));
	}

	private TCGMasterFragment fragment() {
		return master.getMasterFragmentImpl();
	}

	private void type(String text) {
		((EditText) fragment().getView().findViewById(R.id.search_box)).setText(text);
		settle();
	}

	/** Names of the cards the list on screen shows, in order (between its header and footer). */
	private List<String> shown() {
		ListView list = fragment().getListView();
		List<String> names = new ArrayList<>();
		// Skips header rows at the start and footer rows at the end, so only card rows are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TCGWishlistItem) list.getItemAtPosition(i)).getCardName());
		}
		return names;
	}

	/** Runs the main looper: the list filter publishes its results there. */
	private static void settle() {
		// The condition is always true, so this only runs the main looper until it is idle.
		TestApp.idleUntil(() -> true);
	}
}
