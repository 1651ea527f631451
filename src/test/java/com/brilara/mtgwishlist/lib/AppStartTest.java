/*
 * Starts the app once under Robolectric with StoresRule in place, and checks that the catalogue is
 * not empty and that the drawer's first entry is the app name. It then prints the title, the
 * catalogue size, the drawer entries and the card count to standard output.
 */
package com.brilara.mtgwishlist.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A fresh install started from the launcher: the database is built from the shipped assets and
 * the master screen opens with its drawer of lists. Also the README's start command: it prints
 * what the master screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Applied around the test method, so StoresRule is in place before TestApp.start runs.
	 */
	@Rule
	public StoresRule stores = new StoresRule();

	@Test
	public void freshStartBuildsCatalogueAndShowsMasterList() {
		MasterFragmentListActivity master = TestApp.start();

		long catalogue = WishlistCardsDataSource.getInstance(false).getCountAllDBCards();
		assertTrue("catalogue filled from assets", catalogue > 0);

		ListView drawer = master.findViewById(R.id.left_drawer);
		ListAdapter lists = drawer.getAdapter();
		// toString of the drawer item is compared, the same text the printout below uses.
		assertEquals(master.getString(R.string.app_name), lists.getItem(0).toString());
		assertNotNull(master.getMasterFragmentImpl());

		System.out.println("Master screen: " + master.getTitle());
		System.out.println("Catalogue: " + catalogue + " cards");
		// Footer views are left out; with footers added, the adapter counts them as items too.
		for (int i = 0; i < drawer.getCount() - drawer.getFooterViewsCount(); i++) {
			System.out.println("Drawer: " + lists.getItem(i));
		}
		System.out.println("Cards in list: " + master.getMasterFragmentImpl().getWishlistItemArrayAdapter().getCount());
	}
}
