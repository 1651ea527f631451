/*
 * Starts the master list with two cards through StoresRule, lets background work finish, and
 * checks which image files were written and how many image requests were made. Only one card's
 * image is served, so only that file may exist. The detail screen must then show a bitmap with no
 * second request, so the stored file is what gets reused.
 */
package com.brilara.mtgwishlist.lib;

import static com.brilara.mtgwishlist.lib.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Card images fetched from the stand-in image server, kept as files and shown again from them.
 */
@RunWith(RobolectricTestRunner.class)
public class CardImageDownloadTest {

	@Rule
	public final StoresRule stores = new StoresRule();

	@Test
	public void listImagesAreDownloadedStoredAndShownFromTheFile() {
		Context app = RuntimeEnvironment.getApplication();
		MasterFragmentListActivity master = StoresRule.startWithCards("Lightning Bolt~M10", "Craw Wurm~M10");
		// The file checks below come after settle, so the list's image loads have had their turn.
		settle();

		List<String> files = Arrays.asList(app.fileList());
		// File name: "img_pic_", the lower-case card name with underscores, an underscore, the
		// lower-case set, and ".png".
		assertTrue(files.contains("img_pic_lightning_bolt_m10.png"));
		assertFalse(files.contains("img_pic_craw_wurm_m10.png")); // the image server has none
		assertEquals(1, boltImageRequests());

		// the detail screen shows the stored file without asking again
		DetailFragmentActivity detail = StoresRule.openDetail(master, "Lightning Bolt");
		assertTrue(((ImageView) detail.findViewById(R.id.detail_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(1, boltImageRequests());
	}

	private long boltImageRequests() {
		// Counts only requests ending in the card's image name, so requests for other cards are
		// not counted.
		return stores.requests("www.wizards.com").stream().filter(r -> r.endsWith("/Lightning_Bolt.jpg")).count();
	}
}
