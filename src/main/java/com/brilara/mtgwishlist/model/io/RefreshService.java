/*
 * Runs a background refresh of wishlist data. Each queued intent triggers, in order, store
 * top-list retrieval, a card-place file check and a card value threshold check. It then refreshes
 * all items and cleans up stored wishlist items and images. As an IntentService it handles intents
 * one at a time on a worker thread. The notification manager obtained in onCreate is shared by the
 * two notification helpers, which post either an import result or an ongoing import progress
 * message.
 */
package com.brilara.mtgwishlist.model.io;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.BigTextStyle;

import com.brilara.mtgwishlist.MainActivity;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.model.utils.ImageUtils;
import com.brilara.mtgwishlist.model.utils.StoreUtils;
import com.brilara.mtgwishlist.model.utils.async.CheckCardValuesThreshold;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.CardPlaceRu;
import com.brilara.tcgutils.model.WishlistRow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RefreshService extends IntentService {

	public static final int NOTIFICATION_ID_PROGRESS = 2;
	public static final int NOTIFICATION_ID_FINISHED = 2;

	public static final String MKM_USERNAME = "MKM_USERNAME";
	public static final String WISHLIST_ROW_ID = "WISHLIST_ROW_ID";

	public static final String FILE_NAMES = "fileNames";
	public static final String ZIP_FILE_NAME = "zipFileName";
	public static final String ACCOUNT_NAME = "accountName";

	private String zipFilename;
	/**
	 * fileNames and accountName feed the finished notification: fileNames gives its fallback count
	 * and accountName its summary line.
	 */
	private List<String> fileNames;
	private String accountName;

	/**
	 * countCards and error are read by notifyImportFinished, which uses error's message on the
	 * failure path.
	 */
	private boolean errors = false;
	private int countCards = 0;
	private Exception error;

	private NotificationManager notificationManager;

	public RefreshService() {
		super("MTGWishlist RefreshService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			LoggerMTGWishlist.debug("onCreate RefreshService");

			// If this lookup throws, the warning is logged and notificationManager stays null, so
			// the notification helpers would fail on use; notifyImportFinished catches that
			// failure, sendNotification does not.
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error on service onCreate: " + e.getMessage(), e);
		}
	}

	private void mkmTest() {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mkmTest();

		// These three checks run before the try block, so an exception thrown by any of them is
		// not caught here and the refresh and cleanup below are skipped.
		StoreUtils.getAllTopLists();
		CardPlaceRu.checkFile();
		CheckCardValuesThreshold.checkAllCards();

		try {
			LoggerMTGWishlist.debug("refresh service onHandleIntent");
			Uri data = intent.getData();
			String mkmUsername = intent.getStringExtra(MKM_USERNAME);
			long wishlistRowId = intent.getLongExtra(WISHLIST_ROW_ID, -1L);

			// Cleanup runs only after the refresh returns without throwing; a failure in either
			// one is logged as a warning and the intent is finished.
			ActivityUtils.refreshAllItems();
			cleanData();

		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error on service onHandleIntent: " + e.getMessage(), e);
		}
	}

	/**
	 * Collects the id of every current wishlist row, deletes stored wishlist items whose table id
	 * is not in that set, and then removes images that are no longer used. With no rows, the id
	 * set passed to the delete is empty.
	 */
	private void cleanData() {
		try {
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			List<WishlistRow> rowList = dataSource.getWishlistRows();

			Set<Long> idSet = new HashSet<Long>();
			for (WishlistRow rowItem : rowList) {
				idSet.add(rowItem.getId());
			}

			int deletions = dataSource.deleteWishlistItemsByTableIdNotIn(idSet);
			LoggerMTGWishlist.debug("Clean deletions: " + deletions);

			ImageUtils.cleanUnusedImages();

		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error cleaning data");
		}
	}

	/**
	 * Replaces any earlier finished notification with a new one that opens MainActivity. On
	 * success the message reports countCards; when that is 0 it reports the number of file names,
	 * or 0 when the list is null. For example, countCards 0 with three file names reports 3. On
	 * failure the text is the stored error's message. Both cases use a big-text style with
	 * accountName as the summary.
	 */
	private void notifyImportFinished(boolean success) {
		try {
			notificationManager.cancel(NOTIFICATION_ID_FINISHED);
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings an already running MainActivity forward and closes the activities
			// above it, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_UPDATE_CURRENT keeps a matching PendingIntent with request code 0 but replaces
			// its extras with this intent's.
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
			mBuilder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setWhen(System.currentTimeMillis());
			// DEFAULT_ALL gives sound, vibration and lights, unlike the silent progress
			// notification.
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mBuilder.setAutoCancel(true);
			mBuilder.setOngoing(false);

			if (success) {
				String title = getResources().getString(R.string.app_name) + ": "
						+ getApplicationContext().getString(R.string.import_finished) + "";
				String message = getResources().getString(R.string.imported_cards,
						(countCards > 0 ? countCards : (fileNames != null ? fileNames.size() : 0)));
				mBuilder.setContentTitle(title);
				mBuilder.setContentText(message);

				BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);
				bigTextStyle.setBigContentTitle(title);
				bigTextStyle.bigText(message);
				bigTextStyle.setSummaryText(accountName);

				mBuilder.setStyle(bigTextStyle);
			} else {
				String title = getResources().getString(R.string.app_name) + ": "
						+ getApplicationContext().getString(R.string.import_error) + "";
				String message = error.getMessage();
				mBuilder.setContentTitle(title);
				mBuilder.setContentText(message);

				BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);
				bigTextStyle.setBigContentTitle(title);
				bigTextStyle.bigText(message);
				bigTextStyle.setSummaryText(accountName);

				mBuilder.setStyle(bigTextStyle);
			}

			// The inner catch logs a failed post at debug level, so it never reaches the outer
			// error log.
			try {
				notificationManager.notify(NOTIFICATION_ID_FINISHED, mBuilder.build());
			} catch (Exception e1) {
				LoggerMTGWishlist.debug("NotificationError: " + e1.getMessage(), e1);
			}

		} catch (Exception e) {
			LoggerMTGWishlist.error("ImportError: " + e.getMessage(), e);
		}
	}

	/**
	 * Posts a silent, ongoing progress notification with the given text. Defaults of 0 turn off
	 * sound and vibration, and ongoing stops the user from swiping it away. Unlike
	 * notifyImportFinished it has no try block, so any failure reaches the caller.
	 */
	protected void sendNotification(String message) {
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
		mBuilder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
		mBuilder.setContentTitle(getResources().getString(R.string.app_name) + ": "
				+ getApplicationContext().getString(R.string.import_) + "");
		mBuilder.setContentText(message);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setDefaults(0);
		mBuilder.setAutoCancel(true);
		mBuilder.setOngoing(true);
		notificationManager.notify(NOTIFICATION_ID_PROGRESS, mBuilder.build());
	}

}
