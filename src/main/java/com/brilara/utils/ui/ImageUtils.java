package com.brilara.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.R;
import com.brilara.utils.TextUtils;
import com.brilara.utils.interfaces.BitmapCache;
import com.brilara.utils.log.UtilsLogger;

import java.lang.ref.SoftReference;

/**
 * Utils class for images
 * 
 */
public class ImageUtils {

	private static final String TAG = ImageUtils.class.getName(); 
	
	public static long getSizeInBytes(Bitmap bitmap) {
		if (CompatibilityUtils.isGetByteCountAvailable()) {
			return bitmap.getByteCount();
		} else {
			// Fallback for older platforms: bytes per row times rows, e.g. 400 × 300 ARGB_8888
			// gives 1600 × 300 = 480000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}
	
	/**
	 * Gets a ListView and return a Bitmap with the container that fits all the items in ListView
	 * 
	 * @param listView the list view to draw
	 * @param footerIconResId drawable resource id appended below the items
	 * @return A bitmap with the all listview items
	 */
	public static Bitmap getWholeListViewItemsToBitmap(ListView listView, int footerIconResId) {

		ListAdapter adapter = listView.getAdapter();
		int itemsCount = adapter.getCount();

		View bitmapFromListView;
		// Soft references let the item bitmaps be reclaimed under memory pressure before the big
		// bitmap is drawn.
		SparseArray<SoftReference<Bitmap>> bitmaps = new SparseArray<SoftReference<Bitmap>>();

		// Not the same to take the height of the listView (END OF SCREEN) than take the height of all
		// views.  (END OF LISTVIEW)
		int allitemsheight = 0;
		int listViewMeasuredWidth = 0;
		int listViewScrollX = listView.getScrollX();
		int listViewScrollY = listView.getScrollY();

		Bitmap bigBitmap = null;
		try {
			listViewMeasuredWidth = listView.getMeasuredWidth();
			for (int i = 0; i < itemsCount; i++) {
				bitmapFromListView = getBitmapFromListView(adapter, listView, i);
				bitmaps.put(i, new SoftReference<Bitmap>(bitmapFromListView.getDrawingCache()));
				allitemsheight += bitmapFromListView.getMeasuredHeight();
			}

			Bitmap bitmapCredit = BitmapFactory.decodeResource(
					listView.getResources(),
					footerIconResId
			);
			// The icon is stored at index itemsCount so it is drawn after every list item.
			bitmaps.put(itemsCount, new SoftReference<Bitmap>(bitmapCredit));

			allitemsheight += bitmapCredit.getHeight();

			bigBitmap = Bitmap
					.createBitmap(
							listView.getMeasuredWidth(),
							allitemsheight,
							//ARGB is but a color format, specifying what the bitmap's color is composed of.
							// In this case it's A Alpha (the transparency), R red, G green and B blue.
							//The Alpha is 8bits (0-255), followed by red green and blue, again 8bits each.
							Bitmap.Config.ARGB_8888
					);

			Canvas bigCanvas = new Canvas(bigBitmap);
			Paint paint = new Paint();

			int iHeight = 0;

			for (int i = 0; i < bitmaps.size(); i++) {
				Bitmap bmp = bitmaps.get(i).get();

				// A reclaimed bitmap is rebuilt: list items from the adapter, the last slot from
				// the icon resource.
				if (bmp == null) {
					// The bitmap has been offlined, so we need to attempt to re-draw it just if the
					// image is from a listview.
					if (i < itemsCount) {
						View viewFromListView = getBitmapFromListView(adapter, listView, i);
						bmp = viewFromListView.getDrawingCache();
					} else {
						bmp = BitmapFactory.decodeResource(
								listView.getResources(),
								footerIconResId
						);
					}
				}

				bigCanvas.drawBitmap(bmp, 0f, iHeight, paint);
				iHeight += bmp.getHeight();
			}

			// Jumping to the end and back, then restoring scroll, resets the list position the
			// capture disturbed.
			listView.setSelection(listView.getCount() - 1);
			listView.setSelection(0);

			listView.scrollTo(listViewScrollX, listViewScrollY);

		} catch (Exception e) {
			UtilsLogger.warning(TAG,
					"Error generating bitmap from ListView (allitemsheight): " + allitemsheight + " listViewMeasuredWidth " + listViewMeasuredWidth, e);
		} catch (OutOfMemoryError e) {
			System.gc();
			TextUtils.showToast(listView.getContext(), R.string.share_screen_list_error);
		}

		return bigBitmap;
	}

	private static View getBitmapFromListView(ListAdapter adapter, ListView listView, int position) {
		View view = adapter.getView(position, null, listView);
		// Width is fixed to the list and height unconstrained, so each row takes its full natural
		// height.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
						View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED)
		);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view;
	}
	
	public static Bitmap getViewToBitmap(ViewGroup viewGroup, int footerIconResId) {

		int allitemsheight = 0;
		int itemsCount = viewGroup.getChildCount();

		View viewFromListView;

		Bitmap bigBitmap = null;
		try {
			for (int i = 0; i < itemsCount; i++) {
				// The group stays scrolled to its top, since each child is laid out below the
				// ones before it.
				viewGroup.scrollTo(0, 0);
				viewFromListView = viewGroup.getChildAt(i);
				viewFromListView.measure(
						View.MeasureSpec.makeMeasureSpec(viewGroup.getWidth(),
								View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED)
				);
				viewFromListView.layout(0, allitemsheight, viewFromListView.getMeasuredWidth(),
						allitemsheight + viewFromListView.getMeasuredHeight());

				viewFromListView.setDrawingCacheEnabled(true);
				viewFromListView.buildDrawingCache();

				allitemsheight += viewFromListView.getMeasuredHeight();
			}

			Bitmap bitmapCredit = BitmapFactory.decodeResource(
					viewGroup.getResources(),
					footerIconResId
			);

			allitemsheight += bitmapCredit.getHeight();

			bigBitmap = Bitmap.createBitmap(
					viewGroup.getMeasuredWidth(),
					allitemsheight,
					//ARGB is but a color format, specifying what the bitmap's color is composed of.
					// In this case it's A Alpha (the transparency), R red, G green and B blue.
					//The Alpha is 8bits (0-255), followed by red green and blue, again 8bits each.
					Bitmap.Config.ARGB_8888
			);

			Canvas bigCanvas = new Canvas(bigBitmap);

			viewGroup.layout(
					0,
					0,
					viewGroup.getMeasuredWidth(),
					allitemsheight - bitmapCredit.getHeight()
			);

			viewGroup.draw(bigCanvas);
			Paint paint = new Paint();

			// The icon is drawn below the children, starting where their summed heights end.
			int iHeight = allitemsheight - bitmapCredit.getHeight();
			bigCanvas.drawBitmap(bitmapCredit, 0f, iHeight, paint);

		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Error generating bitmap from View: " + e.getMessage(), e);
		}

		return bigBitmap;
	}

	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}

		// Release background
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		// If the view is a ViewGroup, but not a AdapterView, then remove
		// all the child from memory.
		if ((view instanceof ViewGroup && !(view instanceof AdapterView))) {
			try {

				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}

				((ViewGroup) view).removeAllViews();

				System.gc();
				Runtime.getRuntime().gc();
			} catch (Exception e) {
				UtilsLogger.error(TAG, "Error destroying detail", e);
			}
		}
	}

	public static int getDpiFromPixel(Context ctx, int pixel) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Converts pixels to dp, e.g. 300 px at density 2.0 gives 150.
		return (int) ((double) pixel / scale);
	}

	/**
	 * Creates a {@link BitmapCache} instance depending on Android version
	 * @return A {@link BitmapCache} instance
	 */
	public static BitmapCache createBitmapCache(int capacity) {
		// Picks the platform LruCache when available, else the androidx one; capacity is in bytes.
		if (CompatibilityUtils.isCacheAvailable()) {
			return new BitmapLruCache(capacity);
		} else {
			return new BitmapLruCacheSupport(capacity);
		}
	}
}
