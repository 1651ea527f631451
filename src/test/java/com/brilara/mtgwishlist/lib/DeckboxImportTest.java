/*
 * Runs a DECKBOXORG import from the master's import menu through to the service, stopping after
 * the free page limit. After the list number is typed and import is tapped, the screen is
 * recreated while the confirmation is open, and that dialog's positive button must still start the
 * import. The ImportService is then built by hand from the recorded intent and idled until it
 * stops itself. StoresRule supplies the request log read at the end and the card lookup by name
 * and set.
 */
package com.brilara.mtgwishlist.lib;

import static com.brilara.mtgwishlist.lib.StoresRule.card;
import static com.brilara.mtgwishlist.lib.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.io.ImportService;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A deckbox.org list imported page by page into a wishlist from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeckboxImportTest {

	/**
	 * Its request log shows which pages were fetched, and its card helper finds the imported
	 * cards.
	 */
	@Rule
	public final StoresRule stores = new StoresRule();

	/**
	 * Every row of the pages read becomes a card of the list; free mode stops after 300 pages. The
	 * screen turns while the confirmation is open, and the import still starts.
	 */
	@Test
	public void deckboxListIsImportedUpToTheFreePageLimit() {
		// The import needs internet access, which Robolectric grants only on request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		MasterFragmentListActivity master = StoresRule.startWithCards();

		shadowOf(master).clickMenuItem(R.id.menu_import);
		settle();
		// The mode dialog lists only import modes, so the index is DECKBOXORG's place among the
		// isImport modes in enum order.
		int deckbox = Arrays.stream(ImportExportMode.values()).filter(ImportExportMode::isImport).collect(Collectors.toList()).indexOf(ImportExportMode.DECKBOXORG);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(deckbox);
		settle();
		ActivityController<DeckboxImportListActivity> controller = Robolectric.buildActivity(DeckboxImportListActivity.class, shadowOf(master).getNextStartedActivity()).setup();
		DeckboxImportListActivity importScreen = controller.get();
		((EditText) importScreen.findViewById(R.id.deckbox_list_edittext)).setText("4242");
		importScreen.findViewById(R.id.import_dialog_import_button).performClick();
		settle();
		// The recreate acts as a screen turn; the confirmation shown before it is still the latest
		// dialog.
		importScreen = controller.recreate().get();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		Intent started;
		// Skips other services the import screen started until it reaches the ImportService
		// intent.
		do {
			started = shadowOf(importScreen).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(ImportService.class.getName()));
		ImportService service = Robolectric.buildService(ImportService.class, started).create().startCommand(0, 1).get();
		// The import is finished only when the service stops itself, so nothing is checked before
		// then.
		TestApp.idleUntil(() -> shadowOf(service).isStoppedBySelf());

		WishlistItem shivan = card("Shivan Dragon", "M10");
		assertTrue(shivan.isFoil());
		assertEquals(CardCondition.EXCELLENT, shivan.getCondition());
		assertEquals(3.25, shivan.getValue(), 0.001);
		assertEquals(Language.GERMAN, card("Serra Angel", "DOM").getLanguage());
		assertEquals(3, card("Counterspell", "4E").getQty());
		card("Llanowar Elves", "DOM");
		// Giant Growth is alone on page 301
		assertFalse(stores.requests("deckbox.org").contains("deckbox.org/sets/4242?p=301"));
		// Page 300 was fetched and page 301 was not, so the page limit stopped the import exactly
		// there.
		assertTrue(stores.requests("deckbox.org").contains("deckbox.org/sets/4242?p=300"));
		// Giant Growth is only on the unread page 301 and must be absent from every list.
		for (TCGWishlistItem item : WishlistCardsDataSource.getInstance(false).getAllWishlistCards()) {
			assertFalse(item.getCardName().equals("Giant Growth"));
		}
	}
}
