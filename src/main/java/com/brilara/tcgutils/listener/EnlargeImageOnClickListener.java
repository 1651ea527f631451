/*
 * Switches an ImageView between its current bitmap and an enlarged copy each time it is clicked.
 * The first click stores the view's bitmap as the original, loads the card image from the file
 * path, sizes it with setScale to fit the display and shows it. Later clicks swap between the two
 * cached bitmaps. Each click also sends an analytics event. Any error is logged and the click is
 * ignored.
 */
package com.brilara.tcgutils.listener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.log.UtilsLogger;

public class EnlargeImageOnClickListener implements View.OnClickListener {

	private Activity activity;
	private String filePath;
	/**
	 * Starts at -1 so the first enlargement runs setScale; after that it stays at 1 or more and is
	 * reused.
	 */
	private double scale = -1;
	/**
	 * True while the enlarged bitmap is on screen; it is flipped only after the view has been
	 * updated.
	 */
	private boolean enlarged = false;
	private Bitmap originalBitmap = null;
	private Bitmap enlargedBitmap = null;

	private static final double MAX_SCALE = 3, FACTOR = 0.1;

	protected static final String TAG = EnlargeImageOnClickListener.class.getName();

	public EnlargeImageOnClickListener(final Activity activity, final String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}

	public Bitmap getOriginalBitmap() {
		return originalBitmap;
	}

	@Override
	public void onClick(View view) {
		try {
			ImageView iv;
			boolean animate = false;
			if (view instanceof ImageView)
				iv = (ImageView) view;
			else
				return;
			if (iv == null || !(iv.getDrawable() instanceof BitmapDrawable))
				return;

			// Stored once, so later clicks always go back to the first bitmap the view showed.
			if (originalBitmap == null) {
				originalBitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
			}

			// If no enlarged bitmap is cached but the state says enlarged, the bitmap on screen is
			// cached as the enlarged one, and the state is then reset to false instead of toggled.
			if (enlargedBitmap == null && enlarged) {
				enlargedBitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
				animate = true;
			} // avoid enlarging twice
			else if (enlargedBitmap == null && !enlarged) {
				Bitmap newImage = TCGImageUtils.getBitmapFromFile(activity, filePath, false, TCGImageUtils.ImageType.DetailFragment);
				// If the file cannot be decoded, the on-screen bitmap is scaled up instead.
				if (null == newImage)
					newImage = originalBitmap;
				if (scale < 1)
					setScale();
				// The target size comes from the original bitmap's size, not the loaded file's, so
				// a larger file is scaled down to the same result.
				enlargedBitmap = Bitmap.createScaledBitmap(newImage, (int) (originalBitmap.getWidth() * scale),
						(int) (originalBitmap.getHeight() * scale), true);
			}

			UtilsLogger.debug(TAG, "originalBitmap.getWidth():" + originalBitmap.getWidth());
			UtilsLogger.debug(TAG, "originalBitmap.getHeight():" + originalBitmap.getHeight());
			UtilsLogger.debug(TAG, "enlargedBitmap.getWidth():" + enlargedBitmap.getWidth());
			UtilsLogger.debug(TAG, "enlargedBitmap.getHeight():" + enlargedBitmap.getHeight());
			iv.setImageBitmap(enlarged ? originalBitmap : enlargedBitmap);

			// The label comes from the state before the toggle below.
			String label = enlarged ? "resize_enlarge" : "resize_shrink";
			GoogleAnalyticsUtils.trackEvent(activity, "button", "resize_image", label, null);

			if (animate)
				enlarged = false;
			else
				enlarged = !enlarged;
		} catch (Throwable e) {
			UtilsLogger.warning(TAG, "Error on EnlargeImageOnClick: " + e.getMessage());
		}

	}

	/**
	 * Lowers the scale from MAX_SCALE in steps of FACTOR until the original bitmap fits the
	 * display width, then the height, and never goes below 1. For example, a 250x350 bitmap on a
	 * 720x1280 display gives 750 and 725, both too wide, so the scale ends near 2.8, which gives a
	 * 700x980 image. The display is read from the detail fragment's view when that is possible,
	 * and from the window manager otherwise.
	 */
	private void setScale() {
		try {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			if( activity instanceof TCGMasterActivity && CompatibilityUtils.isGetDisplayAvailable() ) {
				((TCGMasterActivity)activity).getDetailFragmentImpl().getView().getDisplay().getMetrics(displaymetrics);
			} else {
				activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			}
			scale = MAX_SCALE;

			UtilsLogger.debug(TAG, "displaymetrics.widthPixels1: " + displaymetrics.widthPixels + " displaymetrics.heightPixels: "
					+ displaymetrics.heightPixels + " scale: " + scale);
			while (originalBitmap.getWidth() * scale > displaymetrics.widthPixels) {
				scale -= FACTOR;
			}

			UtilsLogger.debug(TAG, "displaymetrics.widthPixels2: " + displaymetrics.widthPixels + " displaymetrics.heightPixels: "
					+ displaymetrics.heightPixels + " scale: " + scale);
			while (originalBitmap.getHeight() * scale > displaymetrics.heightPixels) {
				scale -= FACTOR;
			}
			if (scale < 1)
				scale = 1;
		} catch (Throwable e) {
			UtilsLogger.warning(TAG, "Error on EnlargeImageOnClick: " + e.getMessage());
		}
	}
}
