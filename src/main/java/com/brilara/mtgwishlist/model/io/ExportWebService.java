/*
 * Exports every wishlist row to the MKM want list on the IntentService worker thread, then posts
 * one notification with the outcome. onCreate fetches the notification manager. onHandleIntent
 * loads the MKM keys through setMkmKeys, reads the mode and flags from the intent extras, sends
 * each row with MKMWishlistClient and merges the per-row counts into results. Success and every
 * caught exception end in notifyExportFinished, which builds its text from results and
 * errorMessage. sendNotification posts an ongoing notification under the id that
 * notifyExportFinished cancels.
 */
package com.brilara.mtgwishlist.model.io;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.ImportExportMode;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.clients.MKMWishlistClient;
import com.brilara.tcgutils.mkm.api.Access;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.impl.AccessImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.ImportExportResults;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Set;

/**
 * An {@link IntentService} subclass that exports the wishlist to a web store on a separate
 * handler thread and reports the result in a notification.
 */
public class ExportWebService extends IntentService {
	protected static final String TAG = ExportWebService.class.getName();

	/**
	 * The finished notification shares this id, so posting it takes the place of a progress
	 * notification that is still showing.
	 */
	public static final int NOTIFICATION_ID_PROGRESS = 1;
    public static final int NOTIFICATION_ID_FINISHED = NOTIFICATION_ID_PROGRESS;
	
	private String mkmAccessKey;
	private String mkmAccessSecretKey;
	
	private NotificationManager notificationManager;
	/**
	 * Set by the catch blocks in onHandleIntent; when it is non-empty and the export failed, it
	 * replaces the count text in the notification.
	 */
	private String errorMessage = "";
	/**
	 * Accumulates the per-row results merged in onHandleIntent; notifyExportFinished reads its
	 * processed and errored counts and its errored items.
	 */
	private ImportExportResults results = new ImportExportResults();
	
	private String msg = "";
	
	public ExportWebService() {
		super("MTGWishlist ExportWebService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched once here because both notification methods use it without a null check.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mkmAccessKey = "";
		mkmAccessSecretKey = "";
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			LoggerMTGWishlist.debug("export service onStartCommand");
			// Runs before the mode check so the keys are loaded when the MKM client is built;
			// errors inside setMkmKeys are logged there and not thrown.
			setMkmKeys(intent);
			String mode = intent.getStringExtra("IMPORT_EXPORT_MODE");
			boolean overwrite = intent.getBooleanExtra("OVERWRITE", false);
			boolean includeExpansion = intent.getBooleanExtra("INCLUDE_EXPANSION", false);
			// valueOf throws on a null or unknown mode name, and the general catch below then uses
			// that exception's message as the notification text.
			ImportExportMode exportMode = ImportExportMode.valueOf(mode);
			MTGWishlist.getAppContext();
			// Any other mode sends nothing and goes straight to the finished notification with
			// whatever results already holds.
			if( exportMode == ImportExportMode.MKMWANTLIST ) {
	            MKMWishlistClient resp = new MKMWishlistClient(mkmAccessKey, mkmAccessSecretKey);
	            
	            WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
				List<WishlistRow> rows = dataSource.getWishlistRows();
				for (WishlistRow wishlistRow : rows) {
					// Each row is sent separately and its counts are merged into results; an
					// exception thrown here ends the loop and goes to the catch blocks.
					ImportExportResults results1 = resp.sendWishlist(wishlistRow, includeExpansion, overwrite);
					results.addResults(results1);
				}
			}
            
            // Success means at least one card was processed; with 0 processed and no errorMessage
            // the count text is still shown, reading 0 of the errored total.
            notifyExportFinished( results.getProcessedCount() > 0 );
		
		} catch( FileNotFoundException e ) {
			errorMessage = MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message);
			LoggerMTGWishlist.warning(e);
			try {
				notifyExportFinished(false);
			} catch (Exception e1) {
				LoggerMTGWishlist.error(e1);
			}
		} catch( InvalidURLExcepton e ) {
			errorMessage = MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message);
			// Keeps the cause's message, or an empty string when there is no cause, for the debug
			// log.
			msg = e.getCause()!= null ? e.getCause().getMessage() : "";
			LoggerMTGWishlist.debug("InvalidURLExcepton CauseMsg: "+ msg);
			LoggerMTGWishlist.debug(e);
			try {
				notifyExportFinished(false);
			} catch (Exception e1) {
				LoggerMTGWishlist.error(e1);
			}
		} catch ( DeviceNotOnlineException e ) {
			errorMessage = MTGWishlist.getAppContext().getString(R.string.message_not_connected);
			try {
				notifyExportFinished(false);
			} catch (Exception e2) {
				LoggerMTGWishlist.error(e2);
			}
		} catch (Exception e) {
			// Any other failure shows the raw exception message as the notification text.
			errorMessage = e.getMessage();
			LoggerMTGWishlist.error(e);
			try {
				notifyExportFinished(false);
			} catch (Exception e1) {
				LoggerMTGWishlist.error(e1);
			}
		}
	}
	
	/**
	 * Builds and posts the summary notification; every exception is logged here and none reaches
	 * the caller.
	 */
	private void notifyExportFinished(boolean success) {
		try {
			notificationManager.cancel(NOTIFICATION_ID_PROGRESS);
			int errorCount = results.getErroredCount();
			int processedCount = results.getProcessedCount();
			// A failure with an error message shows that message; otherwise exported_cards gets
			// processed and processed+errored, e.g. 8 and 10 when 8 cards went through and 2
			// failed.
			String message = !success && !TextUtils.isEmpty(errorMessage) ? errorMessage : getApplicationContext().getString(R.string.exported_cards, processedCount, (processedCount+errorCount) );
			// Errored card names follow the message, a space before the first and commas after
			// that, e.g. " A, B".
			if( errorCount > 0 ) {
				String delim = " ";
				for(TCGWishlistItem item: results.getErroredItems()) {
					message += delim+item.getCardName();
					delim = ", ";
				}
			}
			String title = getApplicationContext().getString(R.string.export_finished);
			NotificationCompat.Builder mBuilder =
				    new NotificationCompat.Builder(getApplicationContext());
			mBuilder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(message);
			
			// BigTextStyle lets the whole message, including the list of errored names, show when
			// the notification is expanded.
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(mBuilder);
			style.bigText(message);
			style.setBigContentTitle(title);
			mBuilder.setStyle(style);
			
			mBuilder.setWhen(System.currentTimeMillis());
			// DEFAULT_ALL adds sound, vibration and lights; auto-cancel removes it on tap and
			// non-ongoing lets the user swipe it away.
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mBuilder.setAutoCancel(true);
			mBuilder.setOngoing(false);
			// Posting errors are logged at debug level here, separately from build errors, which
			// the outer block catches.
			try {
				notificationManager.notify(NOTIFICATION_ID_FINISHED, mBuilder.build());
			} catch (Exception e) {
				LoggerMTGWishlist.debug("NotificationError: "+e.getMessage(), e);
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("notifyExportFinished: "+e.getMessage(), e);
		}
	}
	
	/**
	 * Posts a silent ongoing notification under the progress id with an empty intent;
	 * notifyExportFinished cancels it by that id.
	 */
	protected void sendNotification( String message ) {
		Intent notificationIntent = new Intent();
		msg.length();

		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				notificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext());

		builder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
		builder.setContentTitle(getResources().getString(R.string.app_name) + ": "
				+ getApplicationContext().getString(R.string.export_));
		builder.setContentText(message);

		builder.setContentIntent(contentIntent);
		builder.setDefaults(0);
		builder.setAutoCancel(true);
		builder.setOngoing(true);
		notificationManager.notify(NOTIFICATION_ID_PROGRESS, builder.build());
	}
	
	/**
	 * Returns true when any extra key contains the substring MKM; a null intent or an intent with
	 * no extras gives false.
	 */
	private boolean isMkm(Intent intent) {
		boolean isMKM = false;
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				Set<String> keys = bundle.keySet();
				for (String string : keys) {
					if( string.contains("MKM") ) {
						isMKM = true;
						break;
					}
				}
			}
		}
		return isMKM;
	}
	
	/**
	 * Reads the MKM access key and secret from preferences only for intents that isMkm accepts; if
	 * the access call or a read throws, the keys keep their previous values.
	 */
	private void setMkmKeys(Intent intent) {
		if( !isMkm(intent) ) {
			UtilsLogger.debug(TAG, "MKM Access keys: Import not MKM");
		} else {
			try {
				Context context = MTGWishlist.getAppContext();
				Access access = new AccessImpl(context);
				String url = TCGWishlistPreferenceUtils.getMkmAccessKey(context);
				access.access(url);
				mkmAccessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(context);
				mkmAccessSecretKey = TCGWishlistPreferenceUtils.getMkmAccessSecret(context);
			} catch (Exception e) {
				UtilsLogger.warning(TAG, "Error getting MKM Access keys: "+e.getMessage(), e);
			}
		}
	}
}
