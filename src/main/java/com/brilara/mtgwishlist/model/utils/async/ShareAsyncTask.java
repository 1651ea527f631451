/*
 * Shares the wishlist as text or as an image of the rendered list. doInBackground builds the list
 * text with ShareUtils.getListAsString. For images, it also posts a job to the UI thread that
 * draws the master fragment's list view into bitmap. onPostExecute shares the screenshot when a
 * bitmap exists and otherwise shares text. It does either only if the result is non-empty and the
 * activity is still alive.
 */
package com.brilara.mtgwishlist.model.utils.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.utils.ShareUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.TextUtils;
import com.brilara.utils.ui.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareAsyncTask extends AsyncTask<String, Void, String> {
	private boolean isImage;
	private List<TCGWishlistItem> list;
	private String msgBody;
	/**
	 * Weak so the task does not hold the activity after it closes.
	 */
	private WeakReference<Activity> contextRef;
	/**
	 * Set on the UI thread by the runnable posted in doInBackground and read in onPostExecute. It
	 * stays null if rendering fails or the activity is not a TCGMasterActivity.
	 */
	private Bitmap bitmap;
	private String listText;
	
	public ShareAsyncTask(Activity c, String msgBody, List<TCGWishlistItem> list, boolean isImage){
		contextRef = new WeakReference<Activity>(c);
		this.list = list;
		this.msgBody = msgBody;
		this.isImage = isImage;
	}

	@Override
	protected String doInBackground(String... params) {
		String s = "";
		try {
			if (isImage){
				final Activity activity = contextRef.get();
				if (activity instanceof TCGMasterActivity){
					final TCGMasterFragment masterFragment = ((TCGMasterActivity)activity).getMasterFragmentImpl();
					// The list view has to be rendered to a bitmap on the UI thread
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								bitmap = ImageUtils.getWholeListViewItemsToBitmap(masterFragment.getListView(), R.drawable.ic_logo_mtg_wishlist_export_image);
							}catch (Throwable t){
								LoggerMTGWishlist.warning("Error sharing", t);
							}
						}
					});
				}
				// "Success" is returned in the image path even when no bitmap is produced, so
				// onPostExecute still runs and falls back to sharing listText.
				s = "Success";
				listText = ShareUtils.getListAsString(list, MTGWishlist.getAppContext());
			}else {
				s = ShareUtils.getListAsString(list, MTGWishlist.getAppContext());
			}
		}catch (Throwable t){
			LoggerMTGWishlist.warning("Error sharing", t);
			s = "";
		}
		return s;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (!TextUtils.isEmpty(result)){
			Activity activity = contextRef.get();
			if (activity != null){
				if (isImage && bitmap != null) {
					String emailSubject = activity
							.getString(R.string.email_subject, activity.getString(R.string.app_name));
					com.brilara.utils.ShareUtils.shareScreenshot(emailSubject, msgBody, activity, bitmap);
				}else {
					// In the text path, result holds the list as text; in the image path, listText
					// does. msgBody is passed first, alongside it.
					com.brilara.utils.ShareUtils.shareText(msgBody, isImage ? listText : result, activity);
				}
			}
		}
	}

}
