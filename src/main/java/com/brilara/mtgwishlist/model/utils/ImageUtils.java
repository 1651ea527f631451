/*
 * Static helpers for card images: deciding how to fill an ImageView, building candidate download
 * URLs, downloading pictures into private files ahead of time, and deleting stored picture files.
 * setWizardsImg respects the load-images preference, uses the memory cache for list rows and
 * otherwise starts an ImageGetterAsyncTask guarded by cancelPotentialDownload. Each stored file is
 * named by a card's getImgPath. cleanUnusedImages removes "img_pic_" files that no card
 * references.
 */
package com.brilara.mtgwishlist.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.listener.OpenURLOnClickListener;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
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

public class ImageUtils {

    protected static final String TAG = ImageUtils.class.getName();

    /**
     * Throws so that the class cannot be instantiated, even through reflection.
     */
    private ImageUtils() {
        throw new AssertionError();
    }

    public static void setWizardsImg(WishlistItem card, ImageView v, TCGImageUtils.ImageType imageType) {

        Bitmap cacheBitmap = null;
        if (v != null) {
            try {
                Context context = v.getContext();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                boolean loadImagePref = sp.getBoolean(context.getString(R.string.key_preference_card_load_images), context.getResources().getBoolean(R.bool.default_preference_card_load_images));
                if (!loadImagePref) {
                    // A hidden view gets no image and no task; the branch below makes it visible
                    // again once the preference is switched back on.
                    v.setVisibility(View.GONE);
                } else {
                    if (v.getVisibility() == View.GONE) {
                        v.setVisibility(View.VISIBLE);
                    }

                    TCGMasterActivity activity = null;
                    // activity stays null when the context is not a TCGMasterActivity, and it is
                    // passed to getImageFromCache as it stands.
                    if (context instanceof TCGMasterActivity) {
                        activity = (TCGMasterActivity) context;
                    }

                    if (imageType == TCGImageUtils.ImageType.ListFragment) {
                        cacheBitmap = TCGImageUtils.getImageFromCache(activity, card.getImgPath());
                    }

                    if (cacheBitmap != null) {
                        v.setImageBitmap(cacheBitmap);
                    } else if (!card.isCardNameExists()) {
                        v.setImageBitmap(TCGImageUtils.getBackCard(context, imageType));
                    } else {
                        // The placeholder must be in the view before execute, because
                        // onPostExecute only sets its bitmap while the view's drawable still leads
                        // back to this task; a later call that replaces the placeholder makes this
                        // task's result be dropped.
                        if (ImageGetterAsyncTask.cancelPotentialDownload(card, v)) {
                            ImageGetterAsyncTask task = new ImageGetterAsyncTask(context, card, v, imageType);
                            ImageGetterAsyncTask.DownloadedDrawable downloadedDrawable = new ImageGetterAsyncTask.DownloadedDrawable(task);
                            v.setImageDrawable(downloadedDrawable);
                            try {
                                task.execute();
                            } catch (Exception e) {
                                LoggerMTGWishlist.error("Error executing AsyncTask", e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LoggerMTGWishlist.error("Error executing setting Image", e);
            }
        }
    }

    /**
     * Deletes the stored picture of every card returned by getWishlistCards. A failure on one item
     * is logged and the loop moves on to the next.
     */
    public static void deleteAllPicturesByTableId() {
        Context context = MTGWishlist.getAppContext();
        WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
        ArrayList<TCGWishlistItem> itemList = dataSource.getWishlistCards();
        for (TCGWishlistItem item : itemList) {
            try {
                context.deleteFile(item.getImgPath());
            } catch (Exception e) {
                LoggerMTGWishlist.debug("Error deleting image: " + item.getCardName());
            }
        }
    }

    public static void cleanUnusedImages() {
        try {
            WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
            List<TCGWishlistItem> cardList = dataSource.getAllWishlistCards();
            // Holds every image file name still referenced by a card, for lookup while scanning
            // the app's files.
            Set<String> imageCardNameSet = new TreeSet<String>();
            for (TCGWishlistItem item : cardList) {
                imageCardNameSet.add(item.getImgPath());
            }

            String[] fileList = MTGWishlist.getAppContext().fileList();
            for (String file : fileList) {
                // Only files starting with "img_pic_" are candidates, so other private files are
                // never touched.
                if (file != null && file.length() > 0 && file.startsWith("img_pic_") && !imageCardNameSet.contains(file)) {
                    boolean result = MTGWishlist.getAppContext().deleteFile(file);
                    LoggerMTGWishlist.debug("Deleting unused file: " + file + ". " + result);
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error cleaningUnusedImages: " + e.getMessage(), e);
        }
    }

    /**
     * Order of candidates: the card's own link (if any), then, for usingExpansion with a non-empty
     * expansion folder, the plain name, an AE variant and a split variant; without usingExpansion
     * the same three are built in the "general" folder. Example: usingExpansion true with a null
     * holder leaves wizardsImage empty, so the list holds at most the card's own link.
     */
    public static List<String> getImageURLList(WishlistItem card, ExpansionSetHolder expansionSetHolder, boolean usingExpansion, boolean onlyWizards) {
        List<String> imageURLList = new ArrayList<String>();
        String wizardsImage;
        if (expansionSetHolder != null && usingExpansion) {
            wizardsImage = expansionSetHolder.getWizardsImage();
        } else {
            wizardsImage = "";
        }

        String testURL = card.getCardImageLink();
        if (!TextUtils.isEmpty(testURL)) {
            imageURLList.add(testURL);
        }
        if (usingExpansion && !android.text.TextUtils.isEmpty(wizardsImage)) {
            testURL = String.format(Locale.US, ImageGetterAsyncTask.WIZARDS_BASE_URL_TO_FORMAT, wizardsImage,
                    card.getCardNameWizardsImage());
            imageURLList.add(testURL);

            // The "AE" test is case-sensitive; a name with lowercase "ae" gets no AE variant.
            if (card.getCardName().contains("AE")) {
                testURL = String.format(Locale.US, ImageGetterAsyncTask.WIZARDS_BASE_URL_TO_FORMAT, wizardsImage,
                        card.getCardNameWizardsImageAE());
                imageURLList.add(testURL);
            }

            if (card.isDoubleCard()) {
                testURL = String.format(Locale.US, ImageGetterAsyncTask.WIZARDS_BASE_URL_TO_FORMAT, wizardsImage,
                        card.getCardNameWizardsImageSplit());
                imageURLList.add(testURL);
            }
        }

        if (!usingExpansion) {
            String expansionSet = "general";
            testURL = String.format(Locale.US, ImageGetterAsyncTask.WIZARDS_BASE_URL_TO_FORMAT, expansionSet,
                    card.getCardNameWizardsImage());
            imageURLList.add(testURL);

            if (card.getCardName().contains("AE")) {
                testURL = String.format(Locale.US, ImageGetterAsyncTask.WIZARDS_BASE_URL_TO_FORMAT, expansionSet,
                        card.getCardNameWizardsImageAE());
                imageURLList.add(testURL);
            }

            if (card.isDoubleCard()) {
                testURL = String.format(Locale.US, ImageGetterAsyncTask.WIZARDS_BASE_URL_TO_FORMAT, expansionSet,
                        card.getCardNameWizardsImageSplit());
                imageURLList.add(testURL);
            }
        }
        return imageURLList;
    }

    /**
     * Runs only for a non-null card, while online, when no file exists yet for its image path and
     * the load-images preference is on, so an existing picture is never downloaded again. The
     * bitmap is recycled after writing because nothing else holds it.
     */
    public static void downloadImageAndWrite(TCGWishlistItem card, ExpansionSetHolder expansionSetHolder) {
        try {
            Context appContext = MTGWishlist.getAppContext();
            if (card != null && URLUtils.isOnline(appContext) && !appContext.getFileStreamPath(card.getImgPath()).exists() && TCGWishlistPreferenceUtils.isLoadImagePref(appContext)) {
                UtilsLogger.debug(TAG, "downloadImageAndWrite: "+card.getCardName()+" - "+card.getExpansion());
                Bitmap avatar = null;
                // A card that is not a WishlistItem makes this cast throw; the exception is caught
                // and logged below.
                for (String url : ImageUtils.getImageURLList((WishlistItem)card, expansionSetHolder, true, false)) {
                    if (!android.text.TextUtils.isEmpty(url)) {
                        UtilsLogger.debug(TAG, "downloadImageAndWrite URL: "+url);
                        avatar = TCGImageUtils.getScaledBitmapWithDimensions(url, TCGImageUtils.getPxCardWidth(appContext), TCGImageUtils.getPxCardHeight(appContext));
                    }
                    if (avatar != null) {
                        break;
                    }
                }
                if (avatar != null) {
                    ImageGetterAsyncTask.writeBitmapFile(card.getImgPath(), avatar);
                    avatar.recycle();
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error writting image: " + e.getMessage(), e);
        } catch (Error e) {
            LoggerMTGWishlist.warning("Error writting image: " + e.getMessage(), e);
        }
    }

    /**
     * Attaches the shared TCGImageUtils listeners with a click action that opens url.
     */
    public static void setListeners(View v, Activity activity, String contentDescription, String url) {
        TCGImageUtils.setListeners(v, activity, contentDescription, url, new OpenURLOnClickListener(activity, url));
    }
}
