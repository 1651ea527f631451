/*
 * Robolectric tests of the master menu's export and import, with the background services run by
 * hand. The export path is chooseFromMenu, then grantPendingPermission, then ExportService run
 * through buildIntentService, and the zip at the default export file is read back. The import path
 * is openImport, which builds ImportFileActivity from the recorded intent, then ticking entries or
 * picking a file, confirming, running ImportService, and finishImport. finishImport passes the
 * result to the master, which restarts through MainActivity, so the master field is replaced after
 * each import. openImport must run before importEntries or runImportAndRestart, because these read
 * the importRequest and importController that it stores.
 */
package com.brilara.mtgwishlist.lib;

import static com.brilara.mtgwishlist.lib.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.io.CsvReaderWriter;
import com.brilara.mtgwishlist.lib.model.io.ExportService;
import com.brilara.mtgwishlist.lib.model.io.ImportService;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailFragment;
import com.brilara.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Export of the lists in every file mode from the master menu, import of each readable
 * format back (from the app's own zip and from files made by hand), and the expansion-set import.
 * The device is offline throughout, so nothing reaches the network.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	/**
	 * Name of the second list, and therefore also the stem of its zip entries, such as Trade.csv.
	 */
	private static final String TRADE = "Trade";

	private Application app;
	private MasterFragmentListActivity master;
	private WishlistCardsDataSource dataSource;
	/**
	 * The three Trade cards as they were added; roundTrip reinserts them to rebuild the list after
	 * each format.
	 */
	private List<WishlistItem> tradeCards;
	/** Activities started for a result, as Robolectric recorded them, not yet looked at. */
	private final List<ShadowActivity.IntentForResult> startedForResult = new ArrayList<>();
	/**
	 * The import screen's request, stored by openImport and used by runImportAndRestart to hand
	 * back the result.
	 */
	private ShadowActivity.IntentForResult importRequest;
	/**
	 * Kept so that a test can recreate the import screen, as on a rotation.
	 */
	private ActivityController<ImportFileActivity> importController;

	/**
	 * The app started offline on a device with a file chooser, with "Trade" beside the first list,
	 * cards in both, as a user adds them.
	 */
	@Before
	public void startWithLists() throws ReflectiveOperationException {
		// FileProvider keeps the roots it read in a static cache; each test has its own files dir.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The cache field is private, so reflection is needed to reach and clear it.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		app = RuntimeEnvironment.getApplication();
		// A GET_CONTENT intent for openable files, registered with the package manager so that it
		// resolves to an activity.
		Intent picker = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("gagt/sdf");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, new android.content.pm.ResolveInfo());
		master = TestApp.startOffline();
		dataSource = WishlistCardsDataSource.getInstance(false);
		long trade = dataSource.insertWishlistRow(TRADE);
		// The default list is the first list, named Card Wishlist in the exported entry names.
		long first = dataSource.getWishlistRowDefault().getId();
		// Cards go in through FragmentUtils.addCardItem, as the UI adds them, and not straight
		// into the data source.
		add(first, "Shivan Dragon", 1, 4.0, "", false, false, false, CardCondition.NEAR_MINT, null);
		tradeCards = new ArrayList<>();
		// Lightning Bolt's values (3, 1.5, main deck, foil, played, German) are the ones that the
		// export assertions look for.
		tradeCards.add(add(trade, "Lightning Bolt", 3, 1.5, "main deck", true, false, false, CardCondition.PLAYED, Language.GERMAN));
		tradeCards.add(add(trade, "Serra Angel", 1, 0.25, "", false, true, true, CardCondition.EXCELLENT, Language.FRENCH));
		tradeCards.add(add(trade, "Karn, Scion of Urza", 2, 12.0, "trade bait", false, false, false, CardCondition.MINT, Language.ENGLISH));
	}

	@Test
	public void exportWritesOneZipEntryPerListAndSharesTheZip() throws Exception {
		// For each mode, the expected zip entries in zip order: the default list, then Trade. The
		// LinkedHashMap keeps the modes in this order.
		Map<ImportExportMode, String[]> entries = new LinkedHashMap<>();
		entries.put(ImportExportMode.CSV, new String[]{"Card Wishlist.csv", "Trade.csv"});
		entries.put(ImportExportMode.MWS, new String[]{"Card Wishlist.dec", "Trade.dec"});
		entries.put(ImportExportMode.COCKATRICE_CARDS, new String[]{"Card Wishlist_cards.xml", "Trade_cards.xml"});
		entries.put(ImportExportMode.COCKATRICE_DECK, new String[]{"Card Wishlist.cod", "Trade.cod"});
		entries.put(ImportExportMode.MTGO, new String[]{"Card Wishlist.txt", "Trade.txt"});
		entries.put(ImportExportMode.MAGICALBUM, new String[]{"Card Wishlist.csv", "Trade.csv"});
		entries.put(ImportExportMode.DECKBOXCSV, new String[]{"Wishlist_Card Wishlist.csv", "Wishlist_Trade.csv"});
		entries.put(ImportExportMode.DECKBOXCSVINVENTORY, new String[]{"Inventory_Card Wishlist.csv", "Inventory_Trade.csv"});
		entries.put(ImportExportMode.DECKBOXCSVTRADELIST, new String[]{"Tradelist_Card Wishlist.csv", "Tradelist_Trade.csv"});

		Map<ImportExportMode, String> trade = new LinkedHashMap<>();
		for (Map.Entry<ImportExportMode, String[]> mode : entries.entrySet()) {
			// Every mode writes to the same path, so each export replaces the zip of the one
			// before.
			File zip = export(mode.getKey());
			assertEquals(new File(app.getExternalFilesDir("Download"), "mtgwishlist/mtgwishlist.zip"), zip);
			try (ZipFile zipFile = new ZipFile(zip)) {
				List<String> names = new ArrayList<>();
				Collections.list(zipFile.entries()).forEach(e -> names.add(e.getName()));
				// Entry names are compared as an ordered list, with the mode's name as the failure
				// message.
				assertEquals(mode.getKey().name(), List.of(mode.getValue()), names);
				// Index 1 is the Trade entry, whose text the asserts below check.
				ZipEntry entry = zipFile.getEntry(mode.getValue()[1]);
				// The Magic Album file is read as UTF-16 and every other file as UTF-8.
				trade.put(mode.getKey(), new String(zipFile.getInputStream(entry).readAllBytes(),
						mode.getKey() == ImportExportMode.MAGICALBUM ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8));
			}
		}
		assertTrue(trade.get(ImportExportMode.MWS).startsWith("//NAME: Trade\n3 Lightning Bolt\n1 Serra Angel\n2 Karn, Scion of Urza\n//Sideboard Trade"));
		assertEquals("3 Lightning Bolt\n1 Serra Angel\n2 Karn, Scion of Urza\n", trade.get(ImportExportMode.MTGO));
		assertTrue(trade.get(ImportExportMode.COCKATRICE_DECK).contains("<card number=\"3\" price=\"1.500000\" name=\"Lightning Bolt\"/>"));
		assertTrue(trade.get(ImportExportMode.COCKATRICE_CARDS).contains("<card><name>Serra Angel</name><set picURL=\"\" picURLSt=\"\">DOM</set>"));
		assertTrue(trade.get(ImportExportMode.CSV).contains("\"Lightning Bolt\",\"COMMON\",\"3\",\"1.5\",\"main deck\",\"M10\""));
		assertTrue(trade.get(ImportExportMode.MAGICALBUM).contains("\"M10\"\t\"Lightning Bolt\"\t\"Lightning Bolt\"\t\t\"German\"\t\t\"3\"\t\"main deck\"\t\"C\""));
		// Karn's name is quoted because it holds a comma, and the EXCELLENT condition is written
		// as Good (Lightly Played).
		assertEquals("Count,Name,Foil,Textless,Promo,Signed,Edition,Condition,Language\n"
				+ "3,Lightning Bolt,foil,,,,Magic 2010,Played,German\n"
				+ "1,Serra Angel,,,,signed,Dominaria,Good (Lightly Played),French\n"
				+ "2,\"Karn, Scion of Urza\",,,,,Dominaria,Mint,English\n", trade.get(ImportExportMode.DECKBOXCSV));
		// The inventory and tradelist files differ in their second column: 0 in the inventory file
		// and 3, the quantity, in the tradelist file.
		assertTrue(trade.get(ImportExportMode.DECKBOXCSVINVENTORY).contains("\n3,0,Lightning Bolt,foil,"));
		assertTrue(trade.get(ImportExportMode.DECKBOXCSVTRADELIST).contains("\n3,3,Lightning Bolt,foil,"));

		// The finish notification shares the zip through the FileProvider under the package name.
		Notification finished = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(ExportService.NOTIFICATION_ID);
		assertEquals("Card Wishlist: " + app.getString(R.string.export_finished), shadowOf(finished).getContentTitle());
		Intent chooser = shadowOf(finished.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/zip", send.getType());
		// The share intent has to carry read permission on the content URI, which is tested as a
		// bit of the flags.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(Uri.parse("content://com.brilara.mtgwishlist/downloads/mtgwishlist/mtgwishlist.zip"),
				send.getParcelableExtra(Intent.EXTRA_STREAM));

		// A second list named "Trade" makes the same zip entry: the export fails and says why.
		dataSource.insertWishlistRow(TRADE);
		// The export returns the default export path even on failure, so the missing file shows
		// that no zip was left.
		assertFalse(export(ImportExportMode.CSV).exists());
		finished = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(ExportService.NOTIFICATION_ID);
		// The notification's text gives the zip error for the repeated entry name.
		assertEquals("duplicate entry: Trade.csv", shadowOf(finished).getContentText());
	}

	/** CsvReaderWriter: the app's CSV and Magic Album files, exported and imported back into a new list. */
	@Test
	public void csvFormatsRoundTripIntoNewList() throws Exception {
		// All compared fields are joined with pipes, so a single list comparison covers every
		// field; the CSV check includes the insertion date.
		roundTrip(ImportExportMode.CSV, "Trade.csv", TRADE, w -> String.join("|", w.getCardName(), w.getExpansion(),
				w.getRarity().name(), "" + w.getQty(), "" + w.getValue(), w.getNotes(), "" + w.isFoil(),
				w.getCondition().name(), "" + w.isSigned(), "" + w.isAltered(), "" + w.getInsertionDate()));
		// For Magic Album, language is compared in place of condition, signed, altered and date.
		roundTrip(ImportExportMode.MAGICALBUM, "Trade.csv", TRADE, w -> String.join("|", w.getCardName(),
				w.getExpansion(), w.getRarity().name(), "" + w.getQty(), "" + w.getValue(), w.getNotes(),
				"" + w.isFoil(), w.getLanguage().name()));
	}

	/**
	 * ExportTextWriter and ImportTextFile: MWS, MTGO and both Cockatrice files, exported and imported
	 * back, with a card whose name holds an ampersand.
	 */
	@Test
	public void textFormatsRoundTripIntoNewList() throws Exception {
		// Added to tradeCards as well, so that each roundTrip restores it together with the
		// others.
		tradeCards.add(add(dataSource.getWishlistRowFromName(TRADE).getId(), "Minsc & Boo, Timeless Heroes", 1, 3.0, "", false,
				false, false, CardCondition.NEAR_MINT, null));
		// For MWS and MTGO, only quantity and name are compared.
		Function<WishlistItem, String> qtyName = w -> w.getQty() + " " + w.getCardName();
		roundTrip(ImportExportMode.MWS, "Trade.dec", TRADE, qtyName);
		roundTrip(ImportExportMode.MTGO, "Trade.txt", TRADE, qtyName);
		// The Cockatrice deck is also checked for each card's price.
		roundTrip(ImportExportMode.COCKATRICE_DECK, "Trade.cod", TRADE, w -> qtyName.apply(w) + " " + w.getValue());
		// The card file comes back as a list named after its entry stem, Trade_cards, and is
		// compared on name and expansion.
		roundTrip(ImportExportMode.COCKATRICE_CARDS, "Trade_cards.xml", "Trade_cards", w -> w.getCardName() + " " + w.getExpansion());
	}

	/**
	 * A zip entry goes back into the list it is named after, whatever list "import into" shows, and a
	 * row that matches a stored card updates it instead of adding one. The zip is picked as a copy
	 * whose extension is in capitals.
	 */
	@Test
	public void zipImportMergesEntryIntoItsOwnList() throws Exception {
		export(ImportExportMode.CSV);
		long first = dataSource.getWishlistRowDefault().getId();
		WishlistItem shivan = (WishlistItem) dataSource.getWishlistCardsFromWishlistRowId(first).get(0);
		// Shivan is changed after the export, so the import has to set its quantity back to 1.
		shivan.setQty(9);
		dataSource.updateWishlistItemEditable(shivan);

		File upperCase = new File(app.getExternalFilesDir("Download"), "BACKUP.ZIP");
		// The copy's extension in capitals checks that the zip is still recognized as one.
		Files.copy(CsvReaderWriter.getDefaultExportFile().toPath(), upperCase.toPath());
		ImportFileActivity importer = openImport(ImportExportMode.CSV);
		pick(importer, upperCase);
		// turned with the zip chosen, the screen can still pick a file
		importer = importController.recreate().get();
		settle();
		pick(importer, upperCase);
		// Trade is chosen as the target, but the ticked entry is Card Wishlist.
		select(importer.findViewById(R.id.detail_wishlistImport), TRADE);
		importEntries(importer, "Card Wishlist.csv");

		// Still one Shivan row with quantity 1: the entry updated the stored card in its own list
		// and added no row.
		assertEquals(List.of("1 Shivan Dragon"), describe(first, w -> w.getQty() + " " + w.getCardName()));
		// Trade keeps its three cards even though it was the chosen target.
		assertEquals(3, dataSource.getWishlistCardsFromWishlistRowId(dataSource.getWishlistRowFromName(TRADE).getId()).size());
		// The import made no new list.
		assertEquals(2, dataSource.getWishlistRows().size());
	}

	/** Files made by hand, picked with the file chooser: one plain file per reader branch, into "Trade". */
	@Test
	public void importHandMadeFilesIntoChosenList() throws Exception {
		long trade = dataSource.getWishlistRowFromName(TRADE).getId();
		// Trade is emptied so that it ends up holding only the imported rows.
		dataSource.deleteWishlistItemsByTableId(trade);
		// The localized sideboard label, which the imports put into the notes of sideboard cards.
		String sideboard = app.getString(R.string.sideboard);

		// The line after the Sideboard header, 2 Fog, is stored with the sideboard note.
		importHandMadeFile(ImportExportMode.MTGO, "deck.txt", "4 Shock\n\nSideboard\n2 Fog\n", StandardCharsets.UTF_8);
		// The comment line is skipped, the leading spaces are trimmed, and the SB: prefix marks
		// Terror as sideboard.
		importHandMadeFile(ImportExportMode.MWS, "deck.dec", "// a comment\n  1 Opt\nSB: 3 Terror\n", StandardCharsets.UTF_8);
		importHandMadeFile(ImportExportMode.COCKATRICE_DECK, "deck.cod", "<?xml version=\"1.0\"?><cockatrice_deck version=\"1\">"
				+ "<zone name=\"main\"><card number=\"2\" price=\"0.75\" name=\"Mox Amber\"/></zone></cockatrice_deck>", StandardCharsets.UTF_8);
		// The tab-separated row gives two cards: 1 non-foil at 5.5 from Qty and 2 foil at 9.0 from
		// Qty F, with the notes Version 2 and nice.
		importHandMadeFile(ImportExportMode.MAGICALBUM, "album.csv", "Set\tName\tName\tVersion\tLanguage\tQty\tQty F\tNotes\tRarity\n"
				+ "TE\tWasteland\tWasteland\t2\tGER\t1\t2\tnice\tU\t\t\t\t\t\t\t\t\t\t\t\t\t5.5\t9\n", StandardCharsets.UTF_16);
		// A CSV with only six columns, and a header naming those columns.
		importHandMadeFile(ImportExportMode.CSV, "short.csv", "CARD_NAME,RARITY,QUANTITY,VALUE,NOTES,EXPANSION_SET\n"
				+ "Fireball,UNCOMMON,5,0.5,burn,4E\n", StandardCharsets.UTF_8);

		// The sorted descriptions cover all five files; cards without a set show EMPTY, and trim
		// drops the trailing space when the notes are empty.
		assertEquals(List.of(
				"1 Opt  EMPTY false 0.0", "1 Wasteland TE GERMAN false 5.5 Version 2\nnice", "2 Fog  EMPTY false 0.0 " + sideboard,
				"2 Mox Amber  EMPTY false 0.75", "2 Wasteland TE GERMAN true 9.0 Version 2\nnice",
				"3 Terror  EMPTY false 0.0 " + sideboard, "4 Shock  EMPTY false 0.0", "5 Fireball 4E EMPTY false 0.5 burn"),
				describe(trade, w -> (w.getQty() + " " + w.getCardName() + " " + w.getExpansion() + " " + w.getLanguage()
						+ " " + w.isFoil() + " " + w.getValue() + " " + w.getNotes()).trim()));
	}

	/** Every card of the chosen set goes into the chosen list; free mode allows a fixed number of set imports. */
	@Test
	public void expansionSetImportAddsEveryCardOfTheSet() throws Exception {
		long trade = dataSource.getWishlistRowFromName(TRADE).getId();
		dataSource.deleteWishlistItemsByTableId(trade);
		// The number of cards in set 4E, which every accepted import must add.
		int setCards = dataSource.getCardHolderListFromMWSExpansion("4E").size();
		assertTrue(setCards > 1);

		// Four imports run through to the end, and the fifth is expected to be refused.
		for (int imported = 1; imported <= 5; imported++) {
			chooseFromMenu(R.id.menu_import, ImportExportMode.EXPANSIONSET);
			grantPendingPermission(master);
			ShadowActivity.IntentForResult started = nextForResult(master, ImportExpansionSetActivity.class.getName());
			// The request code 33 is the same one that openImport checks.
			assertEquals(33, started.requestCode);
			ImportExpansionSetActivity activity = Robolectric.buildActivity(ImportExpansionSetActivity.class, started.intent).setup().get();
			select(activity.findViewById(R.id.detail_expansionSetImport), "4E");
			select(activity.findViewById(R.id.detail_wishlistImport), TRADE);
			select(activity.findViewById(R.id.detail_languageImport), Language.ITALIAN.name());
			// A cleared quantity on the refused fifth import keeps the screen's quantity.
			((EditText) activity.findViewById(R.id.detail_quantityImport)).setText(imported == 5 ? "" : "2");
			((CheckBox) activity.findViewById(R.id.import_foilTitle)).setChecked(true);
			activity.findViewById(R.id.import_dialog_import_button).performClick();
			// The import click opens a confirmation dialog, which is accepted.
			confirm();

			Intent service = nextService(ImportService.class);
			if (imported == 5) {
				// A fifth set import in free mode is refused: no service, the screen stays open.
				assertNull(service);
				assertFalse(activity.isFinishing());
				assertEquals(app.getString(R.string.import_set_free_constraint, 3, app.getString(R.string.app_name),
						app.getString(R.string.app_name_upgraded)), ShadowToast.getTextOfLatestToast());
				// The loop ends at the refused import.
				break;
			}
			// Result code 34 is the same one that runImportAndRestart checks for a file import.
			assertEquals(34, shadowOf(activity).getResultCode());
			Robolectric.buildIntentService(ImportService.class, service).create().handleIntent();
			// The counter under this preference key equals the number of imports run so far.
			assertEquals(imported, PreferenceUtils.getPreferenceInt(app, "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG", 0));
			List<String> cards = describe(trade, w -> w.getQty() + " " + w.getExpansion() + " " + w.isFoil() + " " + w.getLanguage());
			// Each import adds a full set again, so after 2 imports there are 2 × setCards rows
			// and nothing has been merged.
			assertEquals(setCards * imported, cards.size());
			// Every row carries the quantity, foil flag and language chosen on the screen.
			assertEquals(Collections.nCopies(cards.size(), "2 4E true ITALIAN"), cards);
			// Rebuilds the master through MainActivity, so that the next pass uses a fresh screen.
			finishImport(started, activity);
		}
	}

	/**
	 * Adds one card to the given list and returns the stored copy, whose id must be set.
	 */
	private WishlistItem add(long list, String name, int qty, double value, String notes, boolean foil, boolean signed,
			boolean altered, CardCondition condition, Language language) {
		WishlistItem item = new WishlistItem(name);
		item.setWishlistId(list);
		item.setQty(qty);
		item.setValue(value);
		item.setNotes(notes);
		item.setFoil(foil);
		item.setSigned(signed);
		item.setAltered(altered);
		item.setCondition(condition);
		// A null language leaves the item's default language in place.
		if (language != null) {
			item.setLanguage(language);
		}
		WishlistItem added = FragmentUtils.addCardItem(item, (TCGMasterDetailFragment) master.getMasterFragmentImpl());
		assertTrue(added.getId() > 0);
		return added;
	}

	/** Export in the mode, then delete "Trade" and import the entry: the new list holds the same fields. */
	private void roundTrip(ImportExportMode mode, String entry, String newList, Function<WishlistItem, String> fields) throws Exception {
		export(mode);
		WishlistRow trade = dataSource.getWishlistRowFromName(TRADE);
		// The expected values are taken before the list is deleted.
		List<String> expected = describe(trade.getId(), fields);
		dataSource.deleteWishlistRow(trade);

		importEntries(openImport(mode), entry);

		// The new list is found by name, which comes from the entry name.
		WishlistRow imported = dataSource.getWishlistRowFromName(newList);
		assertNotNull(mode + " made the list", imported);
		assertEquals(mode.name(), expected, describe(imported.getId(), fields));
		// A list with another name is removed, so that only the default list and Trade remain.
		if (!TRADE.equals(newList)) {
			dataSource.deleteWishlistRow(imported);
		}
		// Put "Trade" back as it was for the next format.
		long id = TRADE.equals(newList) ? imported.getId() : dataSource.insertWishlistRow(TRADE);
		dataSource.deleteWishlistItemsByTableId(id);
		for (WishlistItem card : tradeCards) {
			card.setWishlistId(id);
			dataSource.createWishlistItem(card);
		}
	}

	/**
	 * Sorted, so that the checks do not depend on the order in which the data source returns rows.
	 */
	private List<String> describe(long list, Function<WishlistItem, String> fields) {
		List<String> cards = new ArrayList<>();
		for (TCGWishlistItem item : dataSource.getWishlistCardsFromWishlistRowId(list)) {
			cards.add(fields.apply((WishlistItem) item));
		}
		Collections.sort(cards);
		return cards;
	}

	/** Picks the mode's label in the export or import dialog that the master menu item opens. */
	private void chooseFromMenu(int menuItem, ImportExportMode mode) {
		// The menu item opens a dialog listing the modes by their labels; the entry equal to the
		// mode's label is clicked.
		assertTrue(shadowOf(master).clickMenuItem(menuItem));
		ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			if (mode.getLabel().equals(options.getAdapter().getItem(i))) {
				shadowOf(options).performItemClick(i);
				// Runs whatever the click posted, such as a permission request or a started
				// screen.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("not offered: " + mode);
	}

	/** Answers the system permission dialog, if the app asked, with "allow". */
	private void grantPendingPermission(Activity activity) {
		// The request is found by the action under which Robolectric records the permission
		// dialog; if no request was made, nothing happens.
		ShadowActivity.IntentForResult request = nextForResult(activity, "android.content.pm.action.REQUEST_PERMISSIONS");
		if (request == null) {
			return;
		}
		String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		// Grants the permissions to the app itself, so that later checks pass as well as the
		// callback.
		shadowOf(app).grantPermissions(names);
		// Marks every requested permission as granted, in the same order as the names.
		int[] granted = new int[names.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes the latest activity started for a result with the action or class (Robolectric keeps one record for all). */
	private ShadowActivity.IntentForResult nextForResult(Activity activity, String actionOrClass) {
		// Drains the shadow's queue, putting each record at the front of newest and so reversing
		// the order the shadow gives them.
		List<ShadowActivity.IntentForResult> newest = new ArrayList<>();
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			newest.add(0, next);
		}
		startedForResult.addAll(newest);
		// Searches the buffer from its end backwards, removes the first match it finds and returns
		// it; other records stay for later calls.
		for (int i = startedForResult.size() - 1; i >= 0; i--) {
			Intent intent = startedForResult.get(i).intent;
			if (actionOrClass.equals(intent.getAction())
					|| intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())) {
				return startedForResult.remove(i);
			}
		}
		return null;
	}

	/** The latest service started with the class, or null. */
	private Intent nextService(Class<?> type) {
		Intent found = null;
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (type.getName().equals(next.getComponent().getClassName())) {
				found = next;
			}
		}
		return found;
	}

	/** The latest activity started with the class. */
	private static Intent nextStarted(Activity activity, Class<?> type) {
		Intent found = null;
		Intent next;
		// Drains the activity's started intents and keeps the last one whose component has the
		// class.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
				found = next;
			}
		}
		return found;
	}

	/** Menu export in the mode; the started ExportService runs as the system would run it. */
	private File export(ImportExportMode mode) {
		// The export service is run synchronously, so the zip is complete, or missing, when this
		// returns.
		chooseFromMenu(R.id.menu_export, mode);
		grantPendingPermission(master);
		Intent service = nextService(ExportService.class);
		Robolectric.buildIntentService(ExportService.class, service).create().handleIntent();
		return CsvReaderWriter.getDefaultExportFile();
	}

	/** Menu import in the mode: the import screen opened on the export file, request code 33. */
	private ImportFileActivity openImport(ImportExportMode mode) {
		chooseFromMenu(R.id.menu_import, mode);
		grantPendingPermission(master);
		importRequest = nextForResult(master, ImportFileActivity.class.getName());
		// The import screen is started for a result, and opens on the default export file with the
		// mode's name as an extra.
		assertEquals(33, importRequest.requestCode);
		assertEquals(Intent.ACTION_VIEW, importRequest.intent.getAction());
		assertEquals(Uri.fromFile(CsvReaderWriter.getDefaultExportFile()), importRequest.intent.getData());
		assertEquals(mode.name(), importRequest.intent.getStringExtra("IMPORT_EXPORT_MODE"));
		importController = Robolectric.buildActivity(ImportFileActivity.class, importRequest.intent).setup();
		settle();
		return importController.get();
	}

	/** Ticks the zip entries, confirms, runs the ImportService, and hands the result to the master. */
	private void importEntries(ImportFileActivity importer, String... entries) {
		// The list is measured and laid out at 1080 by 4000 pixels so that its rows exist as
		// children without a window.
		ListView files = importer.findViewById(R.id.list_view_id);
		files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		files.layout(0, 0, 1080, 4000);
		List<String> ticked = new ArrayList<>();
		for (int i = files.getHeaderViewsCount(); i < files.getCount(); i++) {
			String name = (String) files.getItemAtPosition(i);
			if (List.of(entries).contains(name)) {
				// Each matching entry is ticked by clicking its row's import_row view.
				files.getChildAt(i - files.getFirstVisiblePosition()).findViewById(R.id.import_row).performClick();
				ticked.add(name);
			}
		}
		// Entries are ticked in list order, so the names must be given in the order the list shows
		// them.
		assertEquals(List.of(entries), ticked);
		importer.findViewById(R.id.import_dialog_import_button).performClick();
		confirm();
		runImportAndRestart(importer);
	}

	/**
	 * Runs ImportService on the last started intent, checks the finish notification and result
	 * code, then restarts; openImport must have set importRequest first.
	 */
	private void runImportAndRestart(ImportFileActivity importer) {
		Intent service = nextService(ImportService.class);
		Robolectric.buildIntentService(ImportService.class, service).create().handleIntent();
		Notification finished = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(ImportService.NOTIFICATION_ID_FINISHED);
		assertEquals(app.getString(R.string.import_finished), shadowOf(finished).getContentTitle());
		assertEquals(34, shadowOf(importer).getResultCode());
		finishImport(importRequest, importer);
	}

	/** The import screen's result reaches the master, which restarts the app from MainActivity. */
	private void finishImport(ShadowActivity.IntentForResult request, Activity importer) {
		assertTrue(importer.isFinishing());
		// The import screen was built on its own, so its result is handed to the master by hand.
		shadowOf(master).receiveResult(request.intent, shadowOf(importer).getResultCode(), shadowOf(importer).getResultIntent());
		Intent restart = nextStarted(master, MainActivity.class);
		assertTrue(master.isFinishing());
		// MainActivity is built from the restart intent, and the new master is built from the
		// intent that MainActivity starts.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		// The field now points to the new master, which every later helper uses.
		master = Robolectric.buildActivity(MasterFragmentListActivity.class, nextStarted(main, MasterFragmentListActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes the file to the device, picks it with "select file" in the mode's import screen, imports into "Trade". */
	private void importHandMadeFile(ImportExportMode mode, String name, String content, java.nio.charset.Charset charset) throws Exception {
		// The content is written as bytes in the given charset; Magic Album uses UTF-16 here.
		File file = new File(app.getExternalFilesDir("Download"), name);
		Files.write(file.toPath(), content.getBytes(charset));
		ImportFileActivity importer = openImport(mode);
		pick(importer, file);
		select(importer.findViewById(R.id.detail_wishlistImport), TRADE);
		importer.findViewById(R.id.import_dialog_import_button).performClick();
		confirm();
		runImportAndRestart(importer);
	}

	/** "Select file" in the import screen, and the file chooser answers with the file. */
	private void pick(ImportFileActivity importer, File file) {
		importer.findViewById(R.id.import_select_file).performClick();
		// The chooser intent is expected with request code 111 and answered with the file's URI.
		ShadowActivity.IntentForResult pick = nextForResult(importer, Intent.ACTION_GET_CONTENT);
		assertEquals(111, pick.requestCode);
		shadowOf(importer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		settle();
	}

	/**
	 * Runs pending work so that the confirmation dialog exists, clicks its positive button, and
	 * runs the work that the click posted.
	 */
	private static void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects the spinner entry shown as, or coded as, the text. */
	private static void select(Spinner spinner, String text) {
		// Entries are matched by expansion code, enum name, or toString, in that order of type
		// checks.
		for (int i = 0; i < spinner.getCount(); i++) {
			Object item = spinner.getItemAtPosition(i);
			String code = item instanceof ExpansionSetHolder ? ((ExpansionSetHolder) item).getExpansionCode()
					: item instanceof Enum ? ((Enum<?>) item).name() : item.toString();
			if (text.equals(code)) {
				spinner.setSelection(i);
				return;
			}
		}
		fail("no " + text + " in spinner");
	}
}
