package com.brilara.mtgwishlist.lib.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * AsyncTask to get the card image from url and associate it to an ImageView
 *
 *
 */
public class ImageGetterAsyncTask extends AsyncTask<String, Void, Bitmap> {

    protected static final String TAG = ImageGetterAsyncTask.class.getName();

    static final String WIZARDS_BASE_URL = "http://www.wizards.com/global/images/magic/";
    static final String WIZARDS_BASE_URL_TO_FORMAT = WIZARDS_BASE_URL + "%s/%s.jpg";

    protected WishlistItem card;

    /**
     * Weak references keep a finished or cancelled task from holding on to the view or activity.
     */
    private WeakReference<ImageView> imageViewRef;
    private WeakReference<Context> contextRef;
    private TCGImageUtils.ImageType imageType;

    public ImageGetterAsyncTask(Context context, WishlistItem card, ImageView imageView, TCGImageUtils.ImageType imageType) {
        super();

        this.contextRef = new WeakReference<>(context);
        this.card = card;
        this.imageType = imageType;

        imageViewRef = new WeakReference<>(imageView);

    }

    @Override
    protected Bitmap doInBackground(String... params) {

        // The application context is used in the background, not the passed one, which may belong
        // to a destroyed activity.
        Context ctx = MTGWishlist.getAppContext();

         //First try to get from img path on card
        Bitmap bmp = TCGImageUtils.getBitmapFromFile(ctx, card, true, imageType);

        try {

            // The network is only tried when there is no local file and the device is online.
            if (bmp==null && URLUtils.isOnline(ctx)) {


                ExpansionSetHolder expansion = null;

                try{
                    // Getting the expansion is optional; on failure the lookup goes on with a null
                    // expansion.
                    WishlistCardsDataSource wlDS = WishlistCardsDataSource.getInstance(false);

                    if (wlDS != null && wlDS.isOpen()) {
                        expansion = wlDS.getExpansionFromMWSCode(card.getExpansion());
                    }
                }catch(Exception e){
                    LoggerMTGWishlist.error(e);
                }

                // The order is: large image from wizards, then the card's own link, then the small
                // image from wizards as a last resort.
                bmp = getImageFromWizardsURL(card, expansion, true);

                //Try to load through card link
                if (bmp == null) {
                    String cardLink = card.getCardImageLink();
                    if(!TextUtils.isEmpty(cardLink)){
                        LoggerMTGWishlist.warning("Image not found on wizards, trying link " + cardLink);
                        bmp = getImageFromURL(card, cardLink);
                    }
                } else {
                    card.setRightImage(true);
                }

                if (bmp == null) {
                    bmp = getImageFromWizardsURL(card, expansion, false);
                    // The right-image flag ends up false when only the small image, or nothing,
                    // could be found.
                    card.setRightImage(false);

                } else {
                    card.setRightImage(true);
                }
            } else {
                if(bmp!=null){
                    card.setRightImage(true);
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Exception loading image: "+e.getMessage(), e);
        }

        // Never returns null: when every source fails, the card back is shown.
        return bmp != null ? bmp : TCGImageUtils.getBackCard(ctx, imageType);

    }

    /**
     * Returns true if the current download has been canceled or if there was no
     * download in progress on this image view. Returns false if the download in
     * progress deals with the same card. The download is not stopped in that
     * case.
     */
    protected static boolean cancelPotentialDownload(WishlistItem card, ImageView imageView) {
        ImageGetterAsyncTask bitmapDownloaderTask = getImageGetterAsyncTask(imageView);

        if (bitmapDownloaderTask != null) {
            // Equality of cards, not task identity, decides whether the download already in
            // progress is kept.
            if (bitmapDownloaderTask.card != null && bitmapDownloaderTask.card.equals(card)) {
                // The same card is already being downloaded.
                return false;
            } else {
                // Cancel previous task
                bitmapDownloaderTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated
     *         with this imageView. null if there is no such task.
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

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        try {

            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                // The view may have been reused for another card while this task ran; the
                // drawable's task tells whether this result still applies.
                ImageGetterAsyncTask bitmapDownloaderTask = getImageGetterAsyncTask(imageView);
                // Change bitmap only if this process is still associated with
                // it
                if (this == bitmapDownloaderTask) {
                    // imageView cannot be null here, because a null view gives no task and so
                    // cannot equal this.
                    imageView.setImageBitmap(bitmap);
                    Context context = contextRef.get();

                    if(context!=null && context instanceof TCGMasterActivity ) {

                        //Only store in cache ListFragment image type.
                        if (imageType == TCGImageUtils.ImageType.ListFragment) {
                            ((TCGMasterActivity) context).addBitmapToMemoryCache(card.getImgPath(), bitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.warning(e);
        }
    }

    /**
     *
     * A fake Drawable that will be attached to the imageView while the download
     * is in progress.
     *
     *
     */
    public static class DownloadedDrawable extends ColorDrawable {

        /**
         * Weak, so a placeholder left on a view does not keep a finished task alive.
         */
        private final WeakReference<ImageGetterAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(ImageGetterAsyncTask bitmapDownloaderTask) {
            // Transparent, so nothing shows while the image loads; it only carries the task
            // reference.
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference = new WeakReference<>(bitmapDownloaderTask);
        }

        public ImageGetterAsyncTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }


    /**
     * Get Image from wizards URL and writes in directory and returns the image
     *
     * @param card     Card object
     * @param expansion Expansion object
     * @param large True if has to get the large image, false if small one
     * @return Bitmap object image
     */
    protected Bitmap getImageFromWizardsURL(WishlistItem card, ExpansionSetHolder expansion, boolean large) {
        Bitmap bmp = null;

        for (String imageURL : ImageUtils.getImageURLList(card, expansion, large, true)) {


            UtilsLogger.debug(TAG, "getImageFromWizardsURL Getting Image from: " + imageURL);

            // Empty entries in the URL list are skipped; the first image that decodes wins.
            if (!TextUtils.isEmpty(imageURL)) {
                bmp = getImageFromURL(card, imageURL);
            }

            if (bmp != null) break;
        }

        return bmp;

    }

    protected Bitmap getImageFromURL(WishlistItem card, String imageURL) {
        Bitmap bmp = null;
        Exception exception = null;

        try {

            LoggerMTGWishlist.debug("getImageFromURL Getting Image from: " + imageURL);

            Context ctx = MTGWishlist.getAppContext();

            try {

                 // The image is decoded at the card's pixel dimensions for the current screen.
                 bmp = TCGImageUtils.getScaledBitmapWithDimensions( imageURL, TCGImageUtils.getPxCardWidth(ctx), TCGImageUtils.getPxCardHeight(ctx));

            } finally {
                if (bmp != null) {
                    // The decoded bitmap is saved before scaling down, so the file keeps the
                    // larger image.
                    writeBitmapFile(card.getImgPath(), bmp);
                }
                // In case bitmap is invalid it will insert the back card
                bmp = bmp != null ? TCGImageUtils.getScaledDownBitmap(ctx, bmp, imageType) : null;

            }

        } catch (Exception e) {
            exception = e;

        } finally {
            if (exception != null) {
                LoggerMTGWishlist.warning(exception.getMessage(), exception);
            }
        }
        return bmp;
    }

    /**
     * Writes a Bitmap as PNG to the app's private files.
     *
     * @param imgPath Image file name to write Bitmap.
     * @param bmp     Bitmap object to be written.
     */
    static void writeBitmapFile(String imgPath, Bitmap bmp) {

        FileOutputStream fos = null;
        try {
            // Private mode replaces an existing file with the same name.
            fos = MTGWishlist.getAppContext().openFileOutput(imgPath, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error writing file", e);
        } finally {
            IOUtils.closeSilently(fos);
        }
    }
}
