/*
 * Runs as an IntentService whose onHandleIntent carries out a fixed refresh sequence. It reloads
 * the store top lists, asks every StoreMode's TCGStoreMode to check its data file, checks card
 * values against thresholds, refreshes all items and then cleans the data. cleanData removes
 * wishlist items whose table ID matches no remaining wishlist row and deletes unused images. The
 * first steps run outside the try block, so their exceptions leave onHandleIntent, while the later
 * ones are caught and logged. The notification helpers build import notifications from the
 * countCards, fileNames, error and accountName fields.
 */
package com.brilara.mtgwishlist.lib.model.io;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.brilara.mtgwishlist.lib.MainActivity;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.lib.model.utils.ImageUtils;
import com.brilara.mtgwishlist.lib.model.utils.StoreUtils;
import com.brilara.mtgwishlist.lib.model.utils.async.CheckCardValuesThreshold;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.io.NotificationUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RefreshService extends IntentService {

    /**
     * Both IDs are 2, unlike ExportWebService's 1, so notifications from the two services do not
     * replace each other, while this service's finished notification replaces its own progress
     * one.
     */
    public static final int NOTIFICATION_ID_PROGRESS = 2;
    public static final int NOTIFICATION_ID_FINISHED = 2;
    /**
     * These are the keys of the intent extras this service knows.
     */
    public static final String ZIP_FILE_NAME = "zipFileName";
    public static final String WISHLIST_ROW_ID = "WISHLIST_ROW_ID";
    public static final String FILE_NAMES = "fileNames";
    public static final String ACCOUNT_NAME = "accountName";
    public static final String MKM_USERNAME = "MKM_USERNAME";

    private boolean errors = false;
    private List<String> fileNames;
    private String zipFilename;
    private Exception error;
    private String accountName;

    /**
     * Used as the imported count in the success message whenever it is greater than zero.
     */
    private int countCards = 0;

    private NotificationManager notificationManager;

    public RefreshService() {
        super("MTGWishlist RefreshService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A failure here is only logged, so the service keeps running with notificationManager
        // still null.
        try {
            LoggerMTGWishlist.debug("onCreate RefreshService");
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error on service onCreate: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mkmTest();
        // These three steps run before the try block, so an exception in any of them ends the call
        // before items are refreshed or data is cleaned.
        StoreUtils.getAllTopLists();
        // let every store check its data file
        Arrays.stream(StoreMode.values())
                .map(StoreMode::getTcgStoreMode)
                .forEach(TCGStoreMode::checkFile);

        CheckCardValuesThreshold.checkAllCards();
        try {
            LoggerMTGWishlist.debug("refresh service onHandleIntent");
            intent.getData();
            intent.getStringExtra(MKM_USERNAME);
            intent.getLongExtra(WISHLIST_ROW_ID, -1);
            // Items are refreshed before cleanData, so the cleanup runs against the rows as they
            // stand after the refresh.
            ActivityUtils.refreshAllItems();
            cleanData();
        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error on service onHandleIntent: " + e.getMessage(), e);
        }
    }

    /**
     * Gathers the IDs of all current wishlist rows and deletes stored items whose table ID is not
     * among them. With rows 1 and 3, items of any other table ID are deleted. The logged number is
     * whatever the deletion returns.
     */
    private void cleanData() {
        try{
            WishlistCardsDataSource db = WishlistCardsDataSource.getInstance(false);
            List<WishlistRow> wishlistRows = db.getWishlistRows();
            Set<Long> idSet = new HashSet<Long>();
            for (WishlistRow r : wishlistRows) {
                idSet.add(r.getId());
            }
            LoggerMTGWishlist.debug("Clean deletions: " + db.deleteWishlistItemsByTableIdNotIn(idSet));
            ImageUtils.cleanUnusedImages();
        } catch(Exception e) {
            LoggerMTGWishlist.warning("Error cleaning data");
        }
    }

    /**
     * Replaces the progress notification with a final one that opens MainActivity with CLEAR_TOP.
     * On success, the count is countCards when above zero, otherwise the size of fileNames,
     * otherwise 0. For example, countCards 0 with three file names shows 3.
     */
    private void notifyImportFinished(boolean success) {
        try {
            notificationManager.cancel(NOTIFICATION_ID_PROGRESS);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Build message to show in notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                    NotificationUtils.getNotificationChannelId(getApplicationContext()));
            builder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            if (success) {
                String title = getResources().getString(R.string.app_name) + ": " +
                        getApplicationContext().getString(R.string.import_finished);
                String textMessage = getResources().getString(R.string.imported_cards,
                        countCards > 0 ? countCards : fileNames != null ? fileNames.size() : 0);
                builder.setContentTitle(title);
                builder.setContentText(textMessage);
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
                bigText.setBigContentTitle(title);
                bigText.bigText(textMessage);
                // The account name appears as the summary line of the expanded notification in
                // both branches.
                bigText.setSummaryText(accountName);
                builder.setStyle(bigText);
            } else {
                String title = getResources().getString(R.string.app_name) + ": " +
                        getApplicationContext().getString(R.string.import_error);
                // If error is null, this throws, the outer catch logs it, and no notification is
                // posted.
                String textMessage = error.getMessage();
                builder.setContentTitle(title);
                builder.setContentText(textMessage);
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
                bigText.setBigContentTitle(title);
                bigText.bigText(textMessage);
                bigText.setSummaryText(accountName);
                builder.setStyle(bigText);
            }
            try {
                notificationManager.notify(NOTIFICATION_ID_FINISHED, builder.build());
            } catch (Exception e) {
                LoggerMTGWishlist.debug("NotificationError: " + e.getMessage(), e);
            }
        } catch (Exception e) {
            LoggerMTGWishlist.error("ImportError: " + e.getMessage(), e);
        }
    }

    /**
     * Posts an ongoing, silent import status with text s under the progress ID, so
     * notifyImportFinished later cancels or replaces it. The content intent is an empty Intent.
     */
    protected void sendNotification(String s) {
        Notification notification = null;
        // Prepare intent which is triggered if the user
        // selects the notification
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
        builder.setContentTitle(
                getResources().getString(R.string.app_name) + ": " + getApplicationContext().getString(R.string.import_));
        builder.setContentText(s);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(0x00000000);
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        notification = builder.build();
        //Fire the notification

        notificationManager.notify(NOTIFICATION_ID_PROGRESS, notification);
    }

    private void mkmTest() {
    }

}
