/*
 * Decides how a card image reaches an ImageView and manages the image files kept in app private
 * storage. setWizardsImg checks the load-images preference, then tries a list-view cache, a
 * card-back placeholder, a stored file for detail views, and finally an ImageGetterAsyncTask
 * download. downloadImageAndWrite downloads on the calling thread, trying the URLs from
 * getImageURLList in order and saving the first bitmap that decodes. deleteAllPicturesByTableId
 * and cleanUnusedImages remove stored files by matching them against the image paths of cards from
 * WishlistCardsDataSource.
 */
package com.brilara.mtgwishlist.lib.model.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.listener.OpenURLOnClickListener;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Utility class dedicated to Display Image
 */
public class ImageUtils {

    /**
     * The throwing constructor keeps this static-only class from being instantiated, even through
     * reflection.
     */
    private ImageUtils() {
        throw new AssertionError();
    }

    /**
     * Log tag holding the fully qualified class name.
     */
    protected static final String TAG = ImageUtils.class.getName();

    /**
     * If the card name is not present, show the back of a card.
     *
     * @param item wishlist item
     * @param v    ImageView
     */
    public static void setWizardsImg(final WishlistItem item, final ImageView v, TCGImageUtils.ImageType type) {
        // Any exception in the whole lookup is logged and swallowed, so a failed image never
        // breaks the caller's view binding.
        try {
            UtilsLogger.debug(TAG, "setWizardsImg " + type.name());
            if (v == null) {
                UtilsLogger.debug(TAG, "setWizardsImg null ImageView");
                return;
            }

            Context context = v.getContext();
            // Both the preference key and its default come from resources, so the bundled boolean
            // decides until the user sets the option.
            boolean loadImages = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean(
                    context.getString(R.string.key_preference_card_load_images),
                    context.getResources().getBoolean(R.bool.default_preference_card_load_images)
            );
            // When images are off the view is hidden rather than cleared; the else branch shows
            // views again that an earlier call hid.
            if (!loadImages) {
                v.setVisibility(View.GONE);
                return;
            } else if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }

            // Stays null when the context is not a TCGMasterActivity, and is passed to the cache
            // lookup as it is.
            TCGMasterActivity mktActivity = null;
            if (context instanceof TCGMasterActivity) {
                mktActivity = (TCGMasterActivity) context;
            }

            Bitmap bitmapFromCache = null;
            // Only the list layout consults the cache; detail views always go on to the file or
            // download path.
            if (type == TCGImageUtils.ImageType.ListFragment) {
                bitmapFromCache = TCGImageUtils.getImageFromCache(mktActivity, item.getImgPath());
            }

            if (bitmapFromCache != null) {
                // The image is already loaded
                v.setImageBitmap(bitmapFromCache);
            } else if (!item.isCardNameExists()) {
                // Cards without a known name get the back image for the given type, and no
                // download is started.
                Bitmap back = TCGImageUtils.getBackCard(context, type);
                v.setImageBitmap(back);
            } else { // Image is no loaded (first time)
                if (type == TCGImageUtils.ImageType.DetailFragment) {
                    // If DetailFragment we try to load directly the file of the same image than the whole list.
                    Bitmap readBitmap = TCGImageUtils.getBitmapFromFile(context, item, true, type);
                    if (readBitmap != null) {
                        item.setRightImage(true);
                        v.setImageBitmap(readBitmap);
                        return;
                    }
                }

                // cancelPotentialDownload decides whether a new task is needed for this view; when
                // it returns false the view keeps what it shows now.
                if (ImageGetterAsyncTask.cancelPotentialDownload(item, v)) {
                    UtilsLogger.debug(TAG, "setWizardsImg downloading");
                    final ImageGetterAsyncTask task = new ImageGetterAsyncTask(context, item, v, type);
                    final ImageGetterAsyncTask.DownloadedDrawable downloadedDrawable =
                            new ImageGetterAsyncTask.DownloadedDrawable(task);
                    // The DownloadedDrawable wrapping the task is set on the view before execute,
                    // linking the view to its pending task so a later call can find it.
                    v.setImageDrawable(downloadedDrawable);
                    try {
                        // A failure to start the task is logged here on its own, and the drawable
                        // already set stays on the view.
                        task.execute();
                    } catch (Exception e) {
                        LoggerMTGWishlist.error("Error executing AsyncTask", e);
                    }
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error executing setting Image", e);
        }
    }

    /**
     * DELETE ALL PICTURES.
     */
    public static void deleteAllPicturesByTableId() {
        // Uses the application context, so it needs no activity.
        Context appContext = MTGWishlist.getAppContext();

        WishlistCardsDataSource cardsDataSource = WishlistCardsDataSource.getInstance(false);
        // Only cards returned by getWishlistCards are covered; files of other cards are left in
        // place.
        List<TCGWishlistItem> cards = cardsDataSource.getWishlistCards();

        for (TCGWishlistItem item : cards) {
            try {
                // Each card's image path is used as a file name in app private storage; a failure
                // for one card is logged and the loop goes on.
                appContext.deleteFile(item.getImgPath());
            } catch (Exception e) {
                LoggerMTGWishlist.debug("Error deleting image: " + item.getCardName());
            }
        }
    }

    /**
     * Delete all not used old images.
     */
    public static void cleanUnusedImages() {
        try {
            WishlistCardsDataSource cardsDataSource = WishlistCardsDataSource.getInstance(false);
            List<TCGWishlistItem> allWishlistCards = cardsDataSource.getAllWishlistCards();

            // A TreeSet gives quick contains checks and collapses paths shared by several cards.
            Set<String> imgPathsInDB = new TreeSet<String>();
            for (TCGWishlistItem wishlistItem : allWishlistCards) {
                imgPathsInDB.add(wishlistItem.getImgPath());
            }

            // Now clean the images that are not used in DB.
            String[] fileList = MTGWishlist.getAppContext().fileList();
            for (String file : fileList) {
                // Only names starting with img_pic_ are candidates, so other private files are
                // never deleted; img_pic_foo, for example, is removed when no card has that path.
                if (file != null && file.length() > 0 && file.startsWith("img_pic_")) {
                    if (!imgPathsInDB.contains(file)) {
                        // The deleteFile call sits inside the log message, so the deletion and its
                        // boolean result both happen here.
                        LoggerMTGWishlist.debug("Deleting unused file: " + file + ". "
                                + MTGWishlist.getAppContext().deleteFile(file));
                    }
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error cleaningUnusedImages: " + e.getMessage(), e);
        }
    }

    /**
     * Build the list of image URLs to try.
     *
     * @param item wishlist item
     * @return list of image URLs
     */
    public static List<String> getImageURLList(final WishlistItem item, ExpansionSetHolder expansionSetHolder, boolean useWizards, boolean cleanSplitWizardsImage) {
        // List order is priority order; callers try the URLs from first to last.
        List<String> listURLImages = new ArrayList<>();

        String wizardsImage = "";
        // wizardsImage stays empty without a holder or when useWizards is false, which turns off
        // the set-specific block below.
        if (expansionSetHolder != null && useWizards) {
            wizardsImage = expansionSetHolder.getWizardsImage();
        }

        String searchURL = (item.getCardImageLink());
        // The card's own image link, when non-empty, is always first.
        if (!TextUtils.isEmpty(searchURL)) {
            listURLImages.add(searchURL);
        }
        // Set-specific URLs use the holder's folder: the base name, then an AE variant when the
        // card name contains AE, then a split variant for double cards; a plain single card in
        // folder X gives the link plus one URL ending in X/<name>.jpg.
        if (useWizards && !android.text.TextUtils.isEmpty(wizardsImage)) {
            listURLImages.add(String.format(Locale.US, "http://www.wizards.com/global/images/magic/%s/%s.jpg", wizardsImage, item.getCardNameWizardsImage()));
            if (item.getCardName().contains("AE")) {
                listURLImages.add(String.format(Locale.US, "http://www.wizards.com/global/images/magic/%s/%s.jpg", wizardsImage, item.getCardNameWizardsImageAE()));
            }
            if (item.isDoubleCard()) {
                listURLImages.add(String.format(Locale.US, "http://www.wizards.com/global/images/magic/%s/%s.jpg", wizardsImage, item.getCardNameWizardsImageSplit()));
            }
        }
        // Without useWizards the same name variants are built under the general folder. With
        // useWizards true but no folder from the holder, neither block adds anything and only the
        // card link remains.
        if (!useWizards) {
            listURLImages.add(String.format(Locale.US, "http://www.wizards.com/global/images/magic/%s/%s.jpg", "general", item.getCardNameWizardsImage()));
            if (item.getCardName().contains("AE")) {
                listURLImages.add(String.format(Locale.US, "http://www.wizards.com/global/images/magic/%s/%s.jpg", "general", item.getCardNameWizardsImageAE()));
            }
            if (item.isDoubleCard()) {
                listURLImages.add(String.format(Locale.US, "http://www.wizards.com/global/images/magic/%s/%s.jpg", "general", item.getCardNameWizardsImageSplit()));
            }
        }
        return listURLImages;
    }

    /**
     * Download image and write file. Not using AsyncTask.
     *
     * @param item
     * @param expansionSetHolder
     */
    public static void downloadImageAndWrite(final TCGWishlistItem item, ExpansionSetHolder expansionSetHolder) {
        try {
            Context ctx = MTGWishlist.getAppContext();
            // Runs only when the item is non-null, the device is online, no file exists yet at the
            // image path and the load-images preference is on; otherwise nothing happens.
            if (item != null && URLUtils.isOnline(ctx) && !ctx.getFileStreamPath(item.getImgPath()).exists()
                    && TCGWishlistPreferenceUtils.isLoadImagePref(ctx)) {
                UtilsLogger.debug(TAG, "downloadImageAndWrite: " + item.getCardName() + " - " + item.getExpansion());
                Bitmap bmp = null;
                // The cast requires the item to be a WishlistItem; a ClassCastException ends in
                // the catch below. useWizards is true here.
                List<String> listURLImages = getImageURLList((WishlistItem) item, expansionSetHolder, true, false);

                for (String urlString : listURLImages) {
                    if (!android.text.TextUtils.isEmpty(urlString)) {
                        UtilsLogger.debug(TAG, "downloadImageAndWrite URL: " + urlString);
                        // Each URL is fetched and scaled to the card pixel size for this context;
                        // the loop stops at the first non-null bitmap.
                        bmp = TCGImageUtils.getScaledBitmapWithDimensions(urlString,
                                TCGImageUtils.getPxCardWidth(ctx), TCGImageUtils.getPxCardHeight(ctx));
                    }
                    if (bmp != null) {
                        break;
                    }
                }
                if (bmp != null) {
                    // The bitmap is recycled right after writing, so it cannot be used past this
                    // point.
                    ImageGetterAsyncTask.writeBitmapFile(item.getImgPath(), bmp);
                    bmp.recycle();
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error writting image: " + e.getMessage(), e);
        } catch (Error e) {
            // Error, not only Exception, is caught and logged as a warning, so a failed decode
            // does not reach the caller.
            LoggerMTGWishlist.warning("Error writting image: " + e.getMessage(), e);
        }
    }

    /**
     * Set click listeners.
     *
     * @param view
     */
    public static void setListeners(View view, Activity activity, String contentDescription, String url) {
        // Delegates to TCGImageUtils with an OpenURLOnClickListener built from the same activity
        // and url, so a click opens that url.
        TCGImageUtils.setListeners(view, activity, contentDescription, url, new OpenURLOnClickListener(activity, url));
    }

}
