/*
 * Runs as an IntentService that, for each intent, exports the wishlist and reports the outcome in
 * a notification. setMkmKeys first loads the MKM key and secret from preferences, but only when
 * some extra's key contains "MKM". For the MKMWANTLIST mode it sends every WishlistRow through
 * MKMWishlistClient and merges each result into one ImportExportResults. Whether the loop finishes
 * or an exception is caught, the last step is always notifyExportFinished. That method reads the
 * errorMessage and results fields left behind by onHandleIntent.
 */
package com.brilara.mtgwishlist.lib.model.io;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.lib.model.utils.stores.clients.MKMWishlistClient;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.impl.AccessImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.ImportExportResults;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.NotificationUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

public class ExportWebService extends IntentService {

    protected static final String TAG = ExportWebService.class.getName();
    /**
     * Both IDs are 1, so posting the finished notification replaces any progress notification that
     * sendNotification posted with the same ID.
     */
    public static final int NOTIFICATION_ID_PROGRESS = 1;
    public static final int NOTIFICATION_ID_FINISHED = 1;

    /**
     * errorMessage starts empty, so a failed run that never sets it falls back to the count label
     * in notifyExportFinished. The two keys are reset to empty in onCreate and stay empty unless
     * setMkmKeys succeeds.
     */
    private String errorMessage = "", mkmAccessKey, mkmAccessSecretKey;
    /**
     * Created once per service instance and never reset here, so counts add up across all intents
     * the same instance handles before it is destroyed.
     */
    private ImportExportResults results = new ImportExportResults();
    private String msg = "";

    private NotificationManager notificationManager;

    public ExportWebService() {
        super("MTGWishlist ExportWebService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager must exist before onHandleIntent runs, because both notification methods use
        // it without a null check. IntentService always calls onCreate first.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mkmAccessKey = "";
        mkmAccessSecretKey = "";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            LoggerMTGWishlist.debug("export service onStartCommand");
            // Must run before the client is built on the MKMWANTLIST path, since the client takes
            // the key fields as they are now.
            setMkmKeys(intent);
            String exportModeString = intent.getStringExtra("IMPORT_EXPORT_MODE");
            boolean overwrite = intent.getBooleanExtra("OVERWRITE", false);
            boolean includeExpansion = intent.getBooleanExtra("INCLUDE_EXPANSION",
                    false);
            // A missing or unknown mode name makes valueOf throw. The last catch block handles
            // that and reports the exception's message.
            ImportExportMode importExportMode = ImportExportMode.valueOf(exportModeString);
            MTGWishlist.getAppContext();
            // Only MKMWANTLIST does any work. Any other mode falls through, leaving results as
            // they were before the notification is posted.
            switch (importExportMode) {
                case MKMWANTLIST:
                    MKMWishlistClient client = new MKMWishlistClient(mkmAccessKey, mkmAccessSecretKey);
                    WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
                    List<WishlistRow> wishlistRows = dataSource.getWishlistRows();

                    for (WishlistRow row : wishlistRows) {
                        // Each row's results are merged as it returns. If one row throws, the loop
                        // stops there, rows already sent stay counted, and control jumps to the
                        // matching catch.
                        results.addResults(client.sendWishlist(row, includeExpansion, overwrite));
                    }
                    break;
            }
            // Success means at least one item was processed. With zero processed and errorMessage
            // still empty, the label still shows the counts, for example 0 of 3.
            notifyExportFinished(results.getProcessedCount() > 0);
        } catch (FileNotFoundException e) {
            // A FileNotFoundException gets the same user message as InvalidURLExcepton.
            errorMessage = MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message);
            LoggerMTGWishlist.warning(e);
            try {
                notifyExportFinished(false);
            } catch (Exception e1) {
                LoggerMTGWishlist.error(e1);
            }
        } catch (InvalidURLExcepton e) {
            errorMessage = MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message);
            // Keeps the cause's message, or an empty string when the exception has no cause.
            msg = e.getCause() != null ? e.getCause().getMessage() : "";
            try {
                notifyExportFinished(false);
            } catch (Exception e1) {
                LoggerMTGWishlist.error(e1);
            }
        } catch (DeviceNotOnlineException e) {
            errorMessage = MTGWishlist.getAppContext().getString(R.string.message_not_connected);
            try {
                notifyExportFinished(false);
            } catch (Exception e1) {
                LoggerMTGWishlist.error(e1);
            }
        } catch (Exception e) {
            // Any other failure shows its raw message. If that message is null,
            // notifyExportFinished falls back to the count label.
            errorMessage = e.getMessage();
            LoggerMTGWishlist.error(e);
            try {
                notifyExportFinished(false);
            } catch (Exception e1) {
                LoggerMTGWishlist.error(e1);
            }
        }
    }

    private void notifyExportFinished(boolean success) {
        try {
            // Clears any earlier notification with this ID before posting the new summary.
            notificationManager.cancel(NOTIFICATION_ID_FINISHED);
            int errored = results.getErroredCount();
            int processed = results.getProcessedCount();
            String resultsLabel;
            // An error text is used only on failure when a message exists. Otherwise the label is
            // the formatted count: with 8 processed and 2 errored, the arguments are 8 and 10.
            if (!success && !TextUtils.isEmpty(errorMessage)) {
                resultsLabel = errorMessage;
            } else {
                resultsLabel =
                        this.getApplicationContext().getString(R.string.exported_cards, processed,
                                processed + errored);
            }
            // The names of errored items are appended to the label. Errored items "A" and "B" give
            // label + " A, B", whether the label is the error text or the count.
            if (errored > 0) {
                String prefix = " ";
                for (TCGWishlistItem d : results.getErroredItems()) {
                    resultsLabel += prefix + d.getCardName();
                    prefix = ", ";
                }
            }

            String title = getApplicationContext().getString(R.string.export_finished);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                    NotificationUtils.getNotificationChannelId(getApplicationContext()));
            builder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
            builder.setContentTitle(title);
            builder.setContentText(resultsLabel);
            // BigTextStyle lets the expanded notification show the whole label, which can grow
            // long once the errored names are appended.
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
            bigText.bigText(resultsLabel);
            bigText.setBigContentTitle(title);
            builder.setStyle(bigText);
            builder.setWhen(System.currentTimeMillis());
            // Uses the default sound, vibration and lights. The notification is dismissed when
            // tapped and is not ongoing.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            builder.setOngoing(false);

            // Posting failures are caught here and logged at debug level, so only failures while
            // building the notification reach the outer error log.
            try {
                notificationManager.notify(NOTIFICATION_ID_FINISHED, builder.build());
            } catch (Exception e) {
                LoggerMTGWishlist.debug("NotificationError: " + e.getMessage(), e);
            }
        } catch (Exception e) {
            LoggerMTGWishlist.error("notifyExportFinished: " + e.getMessage(), e);
        }
    }

    /**
     * Posts an ongoing, silent status notification with text s under the progress ID. Its content
     * intent is an empty Intent, and a later notifyExportFinished replaces it because the IDs are
     * equal.
     */
    protected void sendNotification(String s) {
        Notification notification = null;
        // Prepare intent which is triggered if the user
        // selects the notification
        Intent intent = new Intent();
        msg.length();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                NotificationUtils.getNotificationChannelId(getApplicationContext()));
        builder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
        builder.setContentTitle(
                getResources().getString(R.string.app_name) + ": " + getApplicationContext()
                        .getString(R.string.export_));
        builder.setContentText(s);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(0x00000000);
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        notification = builder.build();
        //Fire the notification

        notificationManager.notify(NOTIFICATION_ID_PROGRESS, notification);
    }

    /**
     * Returns true as soon as any extra key contains "MKM", matched case-sensitively. A null
     * intent or an intent without extras gives false.
     */
    private boolean isMkm(Intent intent) {
        boolean result = false;
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                Iterator it = b.keySet().iterator();
                // The loop stops at the first matching key, because result feeds the loop
                // condition.
                while (it.hasNext() && !result) {
                    String key = (String) it.next();
                    boolean isMKm = key.contains("MKM");
                    result = isMKm;
                }
            }
        }
        return result;
    }

    private void setMkmKeys(Intent intent) {
        if (isMkm(intent)) {
            try {
                Context context = MTGWishlist.getAppContext();
                // access runs before the keys are stored. If it or a preference read throws, the
                // keys keep their earlier values and the failure is only logged.
                AccessImpl accessMKM = new AccessImpl(context);
                accessMKM.access(TCGWishlistPreferenceUtils.getMkmAccessKey(context));
                mkmAccessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(context);
                mkmAccessSecretKey = TCGWishlistPreferenceUtils.getMkmAccessSecret(context);
            } catch (Exception e) {
                UtilsLogger.warning(TAG, "Error getting MKM Access keys: " + e.getMessage(), e);
            }
        } else {
            UtilsLogger.debug(TAG, "MKM Access keys: Import not MKM");
        }
    }

}
