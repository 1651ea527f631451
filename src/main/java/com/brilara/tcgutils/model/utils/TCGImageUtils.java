/*
 * Loads, scales and deletes card images for an Android app, and wires shared listeners onto views.
 * The dimension getters read integer resources once into static fields under the class lock, and
 * the wishlist sizes are derived from them at half size. getBitmapFromFile opens a file from
 * app-private storage, decodes it with retries, and optionally rescales it to list or detail size
 * using those dimensions. cleanUnusedImages and deleteAllPictures remove stored files carrying the
 * image prefix. decodeSampledBitmapFromResource runs a bounds-only decode, then
 * calculateInSampleSize, then the real decode, in that order.
 */
package com.brilara.tcgutils.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.listener.HoloOnTouchListener;
import com.brilara.tcgutils.listener.TitleOnLongClickListener;
import com.brilara.tcgutils.model.FlushedInputStream;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TCGImageUtils {
	private final static String TAG = TCGImageUtils.class.getName();
	/**
	 * Only files in app-private storage whose names begin with this prefix are touched by the two
	 * deletion methods.
	 */
	public final static String IMAGE_FILENAME_PREFIX = "img_pic_";
	
	/**
	 * Picks the size: ListFragment gets the reduced sample size and half-size scaling, while
	 * DetailFragment gets full size.
	 */
	public enum ImageType {ListFragment, DetailFragment};
	
	/**
	 * Sample size divisor used for list images (2 --> 1/4th of the pixels).
	 */
	private static final int CACHE_STORE_IMAGE_SIZE_DIVISOR = 2;

	/**
	 * A value of -1 means the dimension is not loaded yet. Any negative value makes the matching
	 * getter read or derive it again.
	 */
	private static int _pxCardWidth = -1;
	private static int _pxCardHeight = -1;
	private static int _pxCardWidthWishlistActivity = -1;
	private static int _pxCardHeightWishlistActivity = -1;
	
	/**
	 * Synchronized static methods all lock the class, so concurrent first calls cannot race. The
	 * wishlist getters call these while already holding that lock, which Java allows because the
	 * lock is reentrant.
	 */
	public static final synchronized int getPxCardWidth(Context context) {
		if (_pxCardWidth < 0) {
			_pxCardWidth = context.getResources().getInteger(R.integer.px_card_width);
		}
		return _pxCardWidth;
	}
	public static final synchronized int getPxCardHeight(Context context) {
		if (_pxCardHeight < 0) {
			_pxCardHeight = context.getResources().getInteger(R.integer.px_card_height);
		}
		return _pxCardHeight;
	}
	
	public static final synchronized int getPxCardWidthWishlistActivity(Context context) {
		if (_pxCardWidthWishlistActivity < 0) {
			// Integer division rounds down, so a width of 301 gives 150.
			_pxCardWidthWishlistActivity = getPxCardWidth(context) / 2;
		}
		return _pxCardWidthWishlistActivity;
	}
	public static final synchronized int getPxCardHeightWishlistActivity(Context context) {
		if (_pxCardHeightWishlistActivity < 0) {
			_pxCardHeightWishlistActivity = getPxCardHeight(context) / 2;
		}
		return _pxCardHeightWishlistActivity;
	}

	/**
	 * The click string only decides whether caller is attached; its text is not used. On a
	 * non-null view, the touch and long-click listeners are set on every call, replacing any
	 * earlier ones.
	 */
	public static void setListeners(View v, Activity activity, final String contentDescription, final String click, final View.OnClickListener caller) {
		if (v != null) {
			if (!TextUtils.isEmpty(click)) {
				v.setOnClickListener(caller);
			}
			if (!TextUtils.isEmpty(contentDescription)) {
				v.setContentDescription(contentDescription);
			}
			v.setOnTouchListener(new HoloOnTouchListener());
			v.setOnLongClickListener(new TitleOnLongClickListener());
		}
	}
	
	public static void setVisibility(View v, boolean visible) {
		if (v == null) {
			return;
		}
		// GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
		if (visible == false) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Deletes stored image files that are not used by any of the given items.
	 */
	public static void cleanUnusedImages(Context ctx, List<TCGWishlistItem> items) {
		// Any exception is logged at debug level and swallowed, so files not yet reached in the
		// loop stay on disk.
		try {
		//Collect the image paths still in use
		Set<String> picturesToKeep = new TreeSet<String>();
		// This set holds the paths to keep. Every prefixed file not in it is deleted.
		for (TCGWishlistItem TCGItem : items) {
			// Names are compared exactly against stored file names, and duplicate paths collapse
			// in the set.
			picturesToKeep.add(TCGItem.getImgPath());
		}
		//Delete the other ones
		String[] ret = ctx.fileList();
		for (String imgFile : ret) {
			if (imgFile != null && imgFile.length() > 0) {
				if (imgFile.startsWith(IMAGE_FILENAME_PREFIX)) {
					if (picturesToKeep.contains(imgFile) == false) {
						// A false result means the file was not deleted. It is only logged and
						// does not stop the loop.
						boolean result = ctx.deleteFile(imgFile);
						UtilsLogger.debug(TAG, "Deleting unused file: " + imgFile + ". " + result);
					}
				}
			}
		}
		} catch (Exception e) {
			UtilsLogger.debug(TAG, "Error cleaningUnusedImages: " + e.getMessage(), e);
		}
	}

	public static void deleteAllPictures(Context ctx) {
		String[] ret = ctx.fileList();
		for (String imgFile : ret) {
			// There is no exception handling here, so a failure from the context reaches the
			// caller.
			if (imgFile.startsWith(IMAGE_FILENAME_PREFIX)) {
				if (ctx.deleteFile(imgFile)) {
					UtilsLogger.debug(TAG, imgFile + " successfully deleted");
				}
			}
        }
	}
	
	public static Bitmap getImageFromCache(TCGMasterActivity act,  final String filepath) {
		UtilsLogger.debug(TAG, "getImageFromCache Getting Bitmap from cache: " + filepath);
		Bitmap cache = null;
		// With no activity this returns null, the same value as a cache miss.
		if (act != null) {
			cache = act.getBitmapFromMemCache(filepath);
		}
		UtilsLogger.debug(TAG, "getImageFromCache Bitmap cache: " + ((cache == null) ? "Null" : "Not Null"));
		return cache;
	}
	public static Bitmap removeImageFromCache(TCGMasterActivity act, final String filepath) {
		UtilsLogger.debug(TAG, "Removing Bitmap from cache: " + filepath);
		Bitmap cache = null;
		if (act != null) {
			cache = act.removeBitmapFromMemCache(filepath);
		}
		UtilsLogger.debug(TAG, "Bitmap cache: " + ((cache == null) ? "Null" : "Not Null"));
		return cache;
	}
	
	public static final Bitmap getBackCard(Context ctx, ImageType imgType) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// ListFragment gives 2, so the decoder keeps every second pixel in each direction: a
			// 600x800 drawable decodes to 300x400.
			options.inSampleSize = getBitmapScaleFromContext(imgType);
			//Decode the back card scaled down according to the image type
			return BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ref_backcard, options);
		} catch (Error e) { // Errors such as OutOfMemoryError are handled by returning null
			UtilsLogger.error("Error getting back Image: " + e.getMessage(), e);
			return null;
		}
	}
	public static final int getBitmapScaleFromContext(ImageType imgType) {
		// Any ImageType other than ListFragment falls through to a sample size of 1, which means
		// full resolution.
		switch (imgType) {
		case ListFragment:
			return CACHE_STORE_IMAGE_SIZE_DIVISOR;
		case DetailFragment:
		default:
			return 1;
		}
	}
	
	/**
	 * Returns null if the file is missing, cannot be decoded, or memory runs out. With scale
	 * false, the decoded bitmap is returned unscaled.
	 */
	public static Bitmap getBitmapFromFile(Context tCtx, String imgPath, boolean scale, ImageType imgType) {
		Bitmap bm = null; 
		FlushedInputStream fis = null;
		try {			
			fis = new FlushedInputStream(tCtx.openFileInput(imgPath));
			UtilsLogger.debug(TAG, "Dir: " + tCtx.getFilesDir() + "/" + imgPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
				
			options.outHeight = getPxCardHeightWishlistActivity(tCtx);
			options.outWidth = getPxCardWidthWishlistActivity(tCtx);
			// With inScaled false, BitmapFactory does not apply density scaling, so the pixel size
			// matches the stored file.
			options.inScaled = false;
				
			System.gc();
				
			bm = BitmapFactory.decodeStream(fis, null, options);
				
			//Retry decoding a few times if the file exists but could not be decoded
			if (bm == null && Arrays.asList(tCtx.fileList()).contains(imgPath)) {
				// i runs from 0 to 3, giving up to four more attempts. Each one reopens the file
				// because the previous decode consumed the stream.
				for (int i = 0; i <= 3; i++) {
					// Closes the old stream before it is replaced, so no file handle is left open.
					IOUtils.closeSilently(fis);
					fis = new FlushedInputStream(tCtx.openFileInput(imgPath));
					bm = BitmapFactory.decodeStream(fis, null, options);

					if (bm != null) {
						UtilsLogger.debug(TAG, "Avatar get successfully from file while");
						break;
					}
				}
			}
			if (!scale || bm == null) {
				return bm;
			} 
			// List images are scaled to the half-size wishlist dimensions and detail images to the
			// full card dimensions. With any other type, the decoded bitmap is kept as it is.
			if (imgType == ImageType.ListFragment) {
				UtilsLogger.debug(TAG, "CreatingScaled " + imgType.name() + "(" + getPxCardWidthWishlistActivity(tCtx) + ", " + getPxCardHeightWishlistActivity(tCtx) + ")");
				bm = Bitmap.createScaledBitmap(bm, getPxCardWidthWishlistActivity(tCtx), getPxCardHeightWishlistActivity(tCtx), true);
			} else if (imgType == ImageType.DetailFragment) {
				UtilsLogger.debug(TAG, "CreatingScaled " + imgType.name() + "(" + getPxCardWidth(tCtx) + ", " + getPxCardHeight(tCtx) + ")");
				bm = Bitmap.createScaledBitmap(bm, getPxCardWidth(tCtx), getPxCardHeight(tCtx), true);
			}
		} catch (FileNotFoundException fne) {
			UtilsLogger.warning(TAG, "Error getting drawable from File: File not found " + imgPath);
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Error getting drawable from File " + imgPath, e);
		} catch (OutOfMemoryError e) {
			// bm may already hold the decoded bitmap if createScaledBitmap ran out of memory.
			// Recycling it frees those pixels before null is returned.
			if (bm != null) {
				bm.recycle();
			}
			System.gc();
			UtilsLogger.error(TAG, "Handled OutOfMemory (getBitmapFromFile)" + e.getMessage());
			return null;
		} finally {
			// Closes whichever stream is current, including one reopened in the retry loop.
			IOUtils.closeSilently(fis);
		}
		return bm;
	}
	
	public static final Bitmap getScaledDownBitmap(Context c, Bitmap b, ImageType imgType) {
		if (b == null) {
			return null;
		}
		try {
			int bitmapScale = getBitmapScaleFromContext(imgType);
			// Divides both card dimensions by the sample size: a 300x420 card in ListFragment
			// gives 150x210.
			return Bitmap.createScaledBitmap(b, getPxCardWidth(c) / bitmapScale, getPxCardHeight(c) / bitmapScale, true);
		} catch (Error e) {
			UtilsLogger.error(TAG, "Error getting back Image: " + e.getMessage(), e);
			return null;
		}
	}
	
	
	public static final Bitmap getScaledBitmapWithDimensions(Bitmap b, int width, int height) {
		if (b == null) {
			return null;
		}
		try {
			return Bitmap.createScaledBitmap(b, width, height, true);
		} catch (Error e) {
			UtilsLogger.error(TAG, "Error getting back Image: " + e.getMessage(), e);
			return null;
		}
	}

	public static Bitmap getBitmapFromFile(Context tCtx, TCGWishlistItem item, boolean scale, ImageType imgType) {
		return getBitmapFromFile(tCtx, item.getImgPath(), scale, imgType);
	}
	
	/**
	 * Downloads and decodes the image at the given URL. No Bitmap scaling operation is applied after decoding the stream.
	 * @param url
	 * @param width not used
	 * @param height not used
	 * @return the decoded bitmap, or null on failure
	 */
	public static final Bitmap getScaledBitmapWithDimensions(String url, int width, int height) {
		Bitmap bm = null;
		if (url == null || url.length() == 0) {
			return null;
		}
		InputStream imageStream = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// The download stream is closed in the finally block, even after the early return
			// below.
			imageStream = URLUtils.downloadBufferedUrl(url);
			
			// decodeStream returns null for data that is not an image, and that null is returned
			// unchanged.
			bm = BitmapFactory.decodeStream(imageStream, null, options);
			
			return bm;
		} catch (IOException ioe) {
			UtilsLogger.debug(TAG, ioe);
		} catch (Exception e) {
			UtilsLogger.warning(TAG, e);
		} catch (OutOfMemoryError e) {
			System.gc();
			UtilsLogger.error(TAG, "Handled OutOfMemory (getScaledBitmapWithDimensions)" + e.getMessage());
		} finally {
			IOUtils.closeSilently(imageStream);
		}
		return bm;
	}
	/**
	 * Computes the ratio on the shorter side and rounds it. For example, width 2000, height 1000,
	 * with a 400x300 request takes the height branch: round(1000/300 = 3.33) = 3. The result can
	 * be 0 when the shorter side is well below its target, for example 1000x100 against 500x300
	 * gives round(0.33) = 0.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // If both sides already fit the request, sampling stays at 1.
	    if (height > reqHeight || width > reqWidth) {
			// Use the ratio of the shorter side
			long heightRatio = 0; 
			long widthRatio = 0;
			if (width > height) {
				heightRatio = Math.round((double) height / (double) reqHeight);
				inSampleSize = (int)heightRatio;
			} else {
				widthRatio = Math.round((double) width / (double) reqWidth);
				inSampleSize = (int)widthRatio;
			}
	    }
	    return inSampleSize;
	}
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
	    // calculateInSampleSize needs before the real decode.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);

	    // Calculate inSampleSize
	    options.inSampleSize = TCGImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    // inJustDecodeBounds was reset above; without that, this second call would again return no
	    // bitmap.
	    return BitmapFactory.decodeResource(res, resId, options);
	}
}
