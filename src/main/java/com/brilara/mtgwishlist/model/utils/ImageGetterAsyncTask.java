/*
 * Loads a card's picture off the UI thread and shows it in an ImageView. doInBackground first
 * tries TCGImageUtils.getBitmapFromFile. On a miss while online it tries, in order, the
 * expansion-specific Wizards URLs, the card's own link and the generic Wizards URLs, recording
 * whether the image found is the right one, and falls back to a card back. A transparent
 * DownloadedDrawable in the view holds a weak reference to the task, so cancelPotentialDownload
 * and onPostExecute can tell which task currently owns the view, and only that task sets its
 * bitmap. Downloaded pictures are saved as private app files under the card's image path.
 */
package com.brilara.mtgwishlist.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class ImageGetterAsyncTask extends AsyncTask<String, Void, Bitmap> {

    protected static final String TAG = ImageGetterAsyncTask.class.getName();

    /**
     * Read by cancelPotentialDownload to compare a running task's card with a newly requested one.
     */
    protected WishlistItem card;

    /**
     * Weak, so a pending task does not keep the view alive; get() may return null by the time
     * onPostExecute runs.
     */
    private WeakReference<ImageView> v;

    private WeakReference<Context> contextRef;

    private TCGImageUtils.ImageType imageType;

    static final String WIZARDS_BASE_URL = "http://www.wizards.com/global/images/magic/";
    /**
     * The first %s is the expansion folder and the second is the card file name; folder "abc" and
     * name "xyz" give WIZARDS_BASE_URL + "abc/xyz.jpg".
     */
    static final String WIZARDS_BASE_URL_TO_FORMAT = WIZARDS_BASE_URL + "%s/%s.jpg";

    public ImageGetterAsyncTask(Context context, WishlistItem card, ImageView v, TCGImageUtils.ImageType imageType) {
        contextRef = new WeakReference<Context>(context);
        this.card = card;
        this.imageType = imageType;
        this.v = new WeakReference<ImageView>(v);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // The application context is used here, so the background work does not depend on the
        // caller's context staying alive.
        Context context = MTGWishlist.getAppContext();
        Bitmap avatar = TCGImageUtils.getBitmapFromFile(context, card, true, imageType);
        try {
            ExpansionSetHolder expansionSetHolder = null;
            // Downloads only when nothing was found locally and the device is online; an offline
            // miss goes straight to the card back below.
            if (avatar == null && URLUtils.isOnline(context)) {
                // A failed expansion lookup is only logged; expansionSetHolder stays null, and
                // getImageURLList then adds no expansion-folder URLs.
                try {
                    WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
                    if (dataSource != null && dataSource.isOpen()) {
                        expansionSetHolder = dataSource.getExpansionFromMWSCode(card.getExpansion());
                    }
                } catch (Exception e) {
                    LoggerMTGWishlist.error(e);
                }

                // The URL list built for this call also starts with the card's own link when it
                // has one, so the retry below may request that link a second time.
                avatar = getImageFromWizardsURL(card, expansionSetHolder, true);
                if (avatar == null) {
                    String imageLink = card.getCardImageLink();
                    if (!TextUtils.isEmpty(imageLink)) {
                        LoggerMTGWishlist.warning("Image not found on wizards, trying link " + imageLink);
                        avatar = getImageFromURL(card, imageLink);
                    }
                } else {
                    card.setRightImage(true);
                }

                // Last resort: the generic image, which is not the right one for this expansion
                if (avatar == null) {
                    // Flagged as not the right image even when this attempt also returns null, in
                    // which case the card back is used.
                    avatar = getImageFromWizardsURL(card, expansionSetHolder, false);
                    card.setRightImage(false);
                } else {
                    card.setRightImage(true);
                }
            } else if (avatar != null) {
                card.setRightImage(true);
            }
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Exception loading image: " + e.getMessage(), e);
        }
        if (avatar == null) {
            avatar = TCGImageUtils.getBackCard(context, imageType);
        }
        return avatar;
    }

    /**
     * Returns true when the caller should start a new task: no task owns the view, or the owning
     * task is for a different card and is cancelled. Returns false when a task for an equal card
     * is already running, so no duplicate is started.
     */
    protected static boolean cancelPotentialDownload(WishlistItem card, ImageView v) {
        ImageGetterAsyncTask bitmapDownloaderTask = getImageGetterAsyncTask(v);

        if (bitmapDownloaderTask != null) {
            final WishlistItem bitmapCard = bitmapDownloaderTask.card;
            // If the task's card is not set or it differs from the new card
            if (bitmapCard == null || !bitmapCard.equals(card)) {
                // Cancel previous task
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same card is already being downloaded.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Returns null for a null view, for a drawable that is not a DownloadedDrawable (for example a
     * bitmap already set), or when the task has been collected.
     */
    private static ImageGetterAsyncTask getImageGetterAsyncTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * Transparent placeholder set on the view while a task runs; its only job is to lead back to
     * that task.
     */
    public static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<ImageGetterAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(ImageGetterAsyncTask bitmapDownloaderTask) {
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference = new WeakReference<ImageGetterAsyncTask>(bitmapDownloaderTask);
        }

        public ImageGetterAsyncTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        try {

            // If the view was collected, getImageGetterAsyncTask(null) returns null, so the
            // identity check fails and setImageBitmap is never called on null.
            if (v != null) {
                ImageView imageView = v.get();
                ImageGetterAsyncTask imageGetterTask = getImageGetterAsyncTask(imageView);
                // Change bitmap only if this process is still associated with
                // it
                if (this == imageGetterTask) {
                    imageView.setImageBitmap(result);
                    Context c = contextRef.get();
                    // Only list-row images go into the memory cache, keyed by the card's image
                    // path, which is the same key setWizardsImg reads.
                    if (c != null && c instanceof TCGMasterActivity && imageType == TCGImageUtils.ImageType.ListFragment) {
                        ((TCGMasterActivity) c).addBitmapToMemoryCache(card.getImgPath(), result);
                    }
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.warning(e);
        }
    }

    /**
     * Tries each URL in order, skips empty ones and stops at the first one that gives a bitmap;
     * returns null if all fail.
     */
    protected Bitmap getImageFromWizardsURL(WishlistItem card, ExpansionSetHolder expansionSetHolder, boolean usingExpansion) {
        Bitmap avatar = null;
        for (String url : ImageUtils.getImageURLList(card, expansionSetHolder, usingExpansion, true)) {
            UtilsLogger.debug(TAG, "getImageFromWizardsURL: "+url);
            if (!TextUtils.isEmpty(url)) {
                avatar = getImageFromURL(card, url);
            }
            if (avatar != null) {
                break;
            }
        }
        return avatar;

    }

    protected Bitmap getImageFromURL(WishlistItem card, String testURL) {
        Bitmap avatar = null;
        try {
            LoggerMTGWishlist.debug("Getting Image from " + testURL);
            Context c = MTGWishlist.getAppContext();
            avatar = TCGImageUtils.getScaledBitmapWithDimensions(testURL, TCGImageUtils.getPxCardWidth(c), TCGImageUtils.getPxCardHeight(c));

            if (avatar != null) {
                // The file gets the full card-size bitmap; only the returned copy is scaled down
                // for imageType.
                writeBitmapFile(card.getImgPath(), avatar);
            }
            avatar = avatar == null ? null : TCGImageUtils.getScaledDownBitmap(c, avatar, imageType);
        } catch (Exception e) {
            LoggerMTGWishlist.warning(e.getMessage(), e);
        }
        return avatar;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. Write failures are logged, not
     * thrown, and the stream is closed in finally.
     */
    static void writeBitmapFile(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces an existing file with the same name.
            out = MTGWishlist.getAppContext().openFileOutput(path, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error writing file", e);
        } finally {
            IOUtils.closeSilently(out);
        }
    }
}
