/*
 * Shares a wishlist either as plain text or as an image of the list. The constructor stores the
 * inputs and holds the activity only weakly. For text, doInBackground builds the string from the
 * items. For an image, it posts a job to the UI thread that draws the master fragment's list view
 * into the bitmap field and returns a marker string. onPostExecute then shares the screenshot if
 * the bitmap was set, or text otherwise.
 */
package com.brilara.mtgwishlist.lib.model.utils.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.utils.ShareUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.TextUtils;
import com.brilara.utils.ui.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Share an item async
 */
public class ShareAsyncTask extends AsyncTask<String, Void, String> {

    private boolean isImage;
    private List<TCGWishlistItem> list;
    private String msgBody;
    private Bitmap bitmap;
    /**
     * Held weakly so a pending task does not keep the activity alive; get() can return null, which
     * both doInBackground and onPostExecute allow for.
     */
    private WeakReference<Activity> contextRef;


    public ShareAsyncTask(final Activity context, String msgBody, List<TCGWishlistItem> list, boolean isImage) {
        contextRef = new WeakReference<Activity>(context);
        this.list = list;
        this.msgBody = msgBody;
        this.isImage = isImage;
    }

    /**
     * Builds the list as text, or captures the list view as a bitmap when sharing an image
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            if (isImage) {
                final Activity context = contextRef.get();
                // If the reference was cleared, context is null and the instanceof test fails, so
                // no capture is attempted and the bitmap stays null.
                if (context instanceof TCGMasterActivity) {
                    final TCGMasterFragment masterFragment = ((TCGMasterActivity) context).getMasterFragmentImpl();
                    // The list view must be drawn on the UI thread; the runnable writes the bitmap
                    // field that onPostExecute later reads.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                bitmap = ImageUtils.getWholeListViewItemsToBitmap(masterFragment.getListView(), R.drawable.ic_logo_mtg_wishlist_export_image);
                            } catch (Throwable e) {
                                LoggerMTGWishlist.warning("Error sharing", e);
                            }
                        }
                    });
                }

                // This non-empty marker gets past the empty check in onPostExecute; for images the
                // actual payload is the bitmap field, not this string.
                return "Success";
            } else {
                return ShareUtils.getListAsString(list, MTGWishlist.getAppContext());
            }

        } catch (Throwable e) {
            LoggerMTGWishlist.warning("Error sharing", e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty result, from a caught failure or an empty text list, ends the task without
        // sharing anything.
        if (TextUtils.isEmpty(result)) {
            return;
        }

        Activity context = contextRef.get();
        if (context != null) {
            // With no bitmap, an image share falls back to text and sends the list as the text
            // body.
            if (isImage && bitmap != null) {
                com.brilara.utils.ShareUtils.shareScreenshot(context.getString(R.string.email_subject, context.getString(R.string.app_name)), msgBody, context, bitmap);
            } else {
                com.brilara.utils.ShareUtils.shareText(msgBody, isImage ? ShareUtils.getListAsString(list, context) : result, context);
            }
        }
    }
}
