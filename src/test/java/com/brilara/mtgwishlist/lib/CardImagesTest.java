/*
 * Checks how a list row shows a card image with the network off. A stored file is drawn; turning
 * images off in the general settings hides the row image and deletes the files; turning them on
 * again with no file shows the card back. The image file is written before the master activity is
 * built, so the first load finds it.
 */
package com.brilara.mtgwishlist.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.tcgutils.model.utils.TCGImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** I (local part): the card image of a list row, from the stored file, the card back, or none. */
@RunWith(RobolectricTestRunner.class)
public class CardImagesTest {

	@Test
	public void rowShowsStoredImageOrCardBackOrNone() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		TestApp.offline();
		SettingsTest.startWithCard("Lightning Bolt");
		WishlistItem bolt = SettingsTest.card("Lightning Bolt");
		// Expected name: "img_pic_", the lower-case card name with underscores, an underscore, the
		// lower-case expansion, and ".png".
		assertEquals("img_pic_lightning_bolt_" + bolt.getExpansion().toLowerCase() + ".png", bolt.getImgPath());
		SettingsTest.writeImage(app, bolt.getImgPath());
		MasterFragmentListActivity master = Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();

		Bitmap shown = image(master);
		// The pixel at (30, 42) must be opaque red (ARGB 0xFFFF0000), the colour expected from the
		// written file.
		assertEquals(0xFFFF0000, shown.getPixel(30, 42));

		// images off in the settings: none shown (and the stored ones deleted)
		SettingsTest.Settings settings = SettingsTest.openSettings(master);
		// Each click toggles the preference, so the second click below switches images back on.
		SettingsTest.click(settings.page("preferences_general"), R.string.key_preference_card_load_images);
		settings.leave();
		assertEquals(View.GONE, row(master).getVisibility());

		// on again, the next visit, offline with no file: the card back
		settings = SettingsTest.openSettings(master);
		SettingsTest.click(settings.page("preferences_general"), R.string.key_preference_card_load_images);
		settings.leave();
		// The file is checked only after images are back on, to show it stays gone.
		assertFalse(app.getFileStreamPath(bolt.getImgPath()).exists());
		// A new master activity, so the row is loaded again and finds no file.
		master = Robolectric.buildActivity(MasterFragmentListActivity.class).setup().get();
		// sameAs compares size, configuration and pixels with the card back bitmap.
		assertTrue(image(master).sameAs(TCGImageUtils.getBackCard(app, TCGImageUtils.ImageType.ListFragment)));
	}

	private static ImageView row(MasterFragmentListActivity master) {
		return SettingsTest.row(master).findViewById(R.id.rowImgIcon);
	}

	/** The bitmap the row's image ends up with once it is loaded. */
	private static Bitmap image(MasterFragmentListActivity master) {
		ImageView view = row(master);
		assertEquals(View.VISIBLE, view.getVisibility());
		// Images load asynchronously and the view may first hold a drawable that is not a
		// BitmapDrawable, so the test waits for one.
		TestApp.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
