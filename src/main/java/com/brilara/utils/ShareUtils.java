/*
 * Shares a screenshot or text through an ACTION_SEND intent launched from the given activity,
 * after URLUtils.isIntentAvailable confirms some app can receive it. For a screenshot, the bitmap
 * is first stored in the device media store, and the URI returned for it is attached as the
 * stream. Failures are logged through UtilsLogger, and only a screenshot failure also shows an
 * error toast.
 */
package com.brilara.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

public class ShareUtils {
	protected static final String TAG = ShareUtils.class.getName();
	
	private ShareUtils() {
		// Private constructor - utility class
	} 
	
	public static final void shareScreenshot(String subject, String message, Activity activity, Bitmap screenshot){
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			
			// Checking availability first means no image is written to the media store when no app
			// can take the share.
			if (URLUtils.isIntentAvailable(activity, shareIntent)) {
				// If the insert fails and returns null, Uri.parse throws, and the catch below logs
				// the error and shows the toast.
				String imagePath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), screenshot, subject, message);
				Uri screenshotUri = Uri.parse(imagePath);
				
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
				activity.startActivity(shareIntent);	
			} else {
				UtilsLogger.warning(TAG, "Intent " + Intent.ACTION_SEND + " not available");
			}
			
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Error sharing screenshot: " + e.getMessage(), e);
			TextUtils.showToast(activity, R.string.share_screen_error);
		}
	}
	
	public static final void shareText(String subject, String message, Activity activity){
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);
			
			// Text shares attach no stream, so a failure here is only logged, with no toast.
			if (URLUtils.isIntentAvailable(activity, sendIntent)) {
				activity.startActivity(sendIntent);
			} else {
				UtilsLogger.warning(TAG, "Intent " + Intent.ACTION_SEND + " not available");
			}
			
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Error sharing text: " + e.getMessage(), e);
		}
	}

	
	
}
