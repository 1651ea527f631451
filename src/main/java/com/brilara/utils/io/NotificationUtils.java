/*
 * Posts a completion notification that opens a given activity when tapped, on a channel that
 * getNotificationChannelId creates where the platform supports channels. notifyFinished cancels
 * any notification already shown under its id, builds an auto-cancelling notification with
 * expanded text, and posts it. Failures are logged rather than thrown.
 */
package com.brilara.utils.io;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.log.UtilsLogger;

public class NotificationUtils {

    /**
     * Both ids equal 2, so notifications posted under either one replace each other in the same
     * slot.
     */
    public static final int NOTIFICATION_ID_PROGRESS = 2;
    public static final int NOTIFICATION_ID_FINISHED = 2;


    /**
     * The channel id is handed to every builder through getNotificationChannelId; the name is what
     * users see in the system settings.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "wishlist_channel_id";
    private static final String NOTIFICATION_CHANNEL = "Wishlist Channel";


    public static void notifyFinished(final Context context,
                                      final Class<?> classToActivate,
                                      final int icon,
                                      final String contentTitle,
                                      final String contentText,
                                      final String bigText,
                                      final String summaryText) {

        try {
            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // Removes any notification currently shown under the finished id before the new one is
            // posted.
            mNotificationManager.cancel(NOTIFICATION_ID_FINISHED);


            // launch the current activity when pressing the notification
            final Intent intent = new Intent(context,
                    classToActivate);
            // If the activity is already in the task, CLEAR_TOP closes the activities above it and
            // brings it forward rather than stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses one PendingIntent and
            // replaces its extras; FLAG_IMMUTABLE stops the receiver from altering the intent.
            final PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // create a new notification
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), getNotificationChannelId(context));
            // set the title, text, icon, and action described above
            notificationBuilder.setSmallIcon(icon)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis()) // set the current time as the time stamp
                    .setDefaults(Notification.DEFAULT_ALL) // use the default sound, vibration and lights
                    .setAutoCancel(true) // the notification will be removed when the user clicks on the panel
                    .setOngoing(false) // the notification can be cleared
                    .setContentTitle(contentTitle)
                    .setContentText(contentText);

            // The big-text style shows bigText and summaryText when expanded, while contentText
            // appears in the collapsed view.
            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
            bigTextStyle.setBigContentTitle(contentTitle);
            bigTextStyle.bigText(bigText);
            bigTextStyle.setSummaryText(summaryText);
            // don't forget to bind the style to the builder
            notificationBuilder.setStyle(bigTextStyle);

            try {
                // The nested try logs a failed post at debug level, while setup failures reach the
                // outer handler and are logged as errors.
                mNotificationManager.notify(NotificationUtils.NOTIFICATION_ID_FINISHED,
                        notificationBuilder.build());
            } catch (final Exception e) {
                UtilsLogger.debug("NotificationError: " + e.getMessage(),
                        e);
            }
        } catch (final Exception e) {
            UtilsLogger.error("ImportError: " + e.getMessage(),
                    e);
        }
    }

    public static String getNotificationChannelId(final Context context) {
        // The channel is created on each call where channels are supported; re-creating an
        // existing id only updates its name and description. The id is returned either way.
        if (CompatibilityUtils.isNotificationChannelAvailable()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
            // alerts.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL,
                    NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.setDescription("Channel for default Wishlist notifications");

            notificationManager.createNotificationChannel(notificationChannel);
        }

        return NOTIFICATION_CHANNEL_ID;
    }

}
